package brilavan.proyectos.contuusucorpviascar.Dialog;

import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brilavan.proyectos.contuusucorpviascar.Login_dual;
import brilavan.proyectos.contuusucorpviascar.R;

import static org.junit.Assert.assertTrue;
import static brilavan.proyectos.contuusucorpviascar.PruebaApp.esperar;

/** J19: the waiting-for-confirmation dialog counts the seconds up to 25 and closes itself. */
@RunWith(RobolectricTestRunner.class)
public class DialogConfirmCondTest {

    @Test
    public void cuentaLosSegundosYSeCierraSola() {
        Login_dual host = Robolectric.buildActivity(Login_dual.class).setup().get();
        DialogConfirmCond dialogo = new DialogConfirmCond();
        Bundle datos = new Bundle();
        datos.putString("idServicio", "1001");
        dialogo.setArguments(datos);
        dialogo.show(host.getFragmentManager(), "confirmar");
        esperar(2000, () -> dialogo.getDialog() != null && dialogo.getDialog().isShowing());
        TextView contador = dialogo.getDialog().findViewById(R.id.labelContador);
        esperar(3000, () -> contador.getText().toString().equals("1"));
        long inicio = System.currentTimeMillis();
        esperar(40000, () -> dialogo.getDialog() == null || !dialogo.getDialog().isShowing());
        assertTrue(contador.getText().toString().equals("25"));
        assertTrue(System.currentTimeMillis() - inicio > 20000);
    }
}
