/*
 * Shows DialogConfirmCond on a Login_dual with an idServicio argument and follows its counter
 * label through a recreate and a move to the background. It checks that the back key does not
 * close the dialog, that the count reaches 25, and that the dialog goes away more than 20 seconds
 * after the stop rather than at once. esperar, which polls with a time limit, comes from
 * PruebaApp.
 */
package brilavan.proyectos.contuusucorpviascar.Dialog;

import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import brilavan.proyectos.contuusucorpviascar.Login_dual;
import brilavan.proyectos.contuusucorpviascar.R;

import static org.junit.Assert.assertTrue;
import static brilavan.proyectos.contuusucorpviascar.PruebaApp.esperar;

/** The waiting-for-confirmation dialog counts the seconds up to 25 and closes itself, even in the background. */
@RunWith(RobolectricTestRunner.class)
public class DialogConfirmCondTest {

    @Test
    public void cuentaLosSegundosYSeCierraSola() {
        ActivityController<Login_dual> controlador = Robolectric.buildActivity(Login_dual.class).setup();
        Login_dual host = controlador.get();
        DialogConfirmCond dialogo = new DialogConfirmCond();
        Bundle datos = new Bundle();
        datos.putString("idServicio", "1001");
        dialogo.setArguments(datos);
        dialogo.show(host.getFragmentManager(), "confirmar");
        esperar(2000, () -> dialogo.getDialog() != null && dialogo.getDialog().isShowing());
        // The back key is ignored, so only the end of the count closes the dialog.
        dialogo.getDialog().onBackPressed();
        assertTrue(dialogo.getDialog().isShowing());
        TextView contador = dialogo.getDialog().findViewById(R.id.labelContador);
        esperar(3000, () -> contador.getText().toString().equals("1"));
        // The screen turns, so the dialog is rebuilt and counts again; then the app goes to the background.
        controlador.recreate();
        DialogConfirmCond nuevo = (DialogConfirmCond) controlador.get().getFragmentManager().findFragmentByTag("confirmar");
        // Pause, stop and a saved state put the activity in the background as the system would,
        // before the long wait.
        controlador.pause().stop().saveInstanceState(new Bundle());
        long inicio = System.currentTimeMillis();
        esperar(40000, () -> !nuevo.isAdded());
        // The label checked here is the one found before the recreate, and it still ends at 25.
        assertTrue(contador.getText().toString().equals("25"));
        assertTrue(System.currentTimeMillis() - inicio > 20000);
    }
}
