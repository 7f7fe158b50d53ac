package brilavan.proyectos.contuusucorpviascar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import servidor.Servidor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the screen tests: the server stand-in on a free port, the prefs pointing at it, the
 * app's static state as a fresh start leaves it, and waiting for the background tasks.
 */
public abstract class PruebaApp {
    protected Servidor servidor;
    protected SharedPreferences prefs;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = new Servidor();
        int puerto = servidor.iniciar(0);
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        prefs.edit().putString("host", "127.0.0.1:" + puerto).putString("urlaplicativo", "/").commit();
        MenuPrincipal.claseVariablesZonas.ArregloGenZonas = new brilavan.proyectos.contuusucorpviascar.Clases.TipoZona[0];
        MenuPrincipal.claseVariablesZonas.ArregloTipServicio = null;
        MenuPrincipal.claseVariablesZonas.ArregloTipVehiculo = null;
        MenuPrincipal.claseVariablesZonas.modo_contumov_default = 0;
        MenuPrincipal.claseVariablesCorp.codErrorIni = 2;
        MenuPrincipal.claseVariablesCont.codErrorIni = 2;
    }

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    /** Runs the main looper and lets background tasks work until the condition holds (10 s at most). */
    protected static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            assertTrue("tiempo agotado", System.currentTimeMillis() < limite);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Intent siguienteActividad() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The message of the newest dialog shown, or null. */
    protected static String mensajeDialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    protected static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }
}
