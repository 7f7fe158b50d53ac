/*
 * Checks where the start activity Main sends the user, depending on the session saved in prefs: no
 * session goes to Login_dual, an accepted corporate session to MenuPrincipal and a rejected cash
 * session back to Login_dual. iniciar builds Main, waits for it to finish after its background
 * checks and returns the intent it started.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Starting the app. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends PruebaApp {

    private Intent iniciar() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // Main finishes only once it has decided, so this wait also covers any server check.
        esperar(() -> main.get().isFinishing());
        return siguienteActividad();
    }

    @Test
    public void sinSesionGuardadaAbreElLoginDual() {
        // Without a saved host, Main must store the default from the string resources.
        prefs.edit().remove("host").commit();
        assertEquals(Login_dual.class.getName(), iniciar().getComponent().getClassName());
        assertEquals(getStringHost(), prefs.getString("host", ""));
    }

    private String getStringHost() {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.host);
    }

    @Test
    public void sesionCorporativaAceptadaAbreElMenu() {
        prefs.edit().putString("modo_contumov_default", "1").putString("codClienteWeb", "demo")
                .putString("codUsuarioWeb", "ana").putString("PasswordWeb", "clave123").commit();
        assertEquals(MenuPrincipal.class.getName(), iniciar().getComponent().getClassName());
        // Corporate user "ana" of client "demo" is stored with id 100 once validated.
        assertEquals("100", prefs.getString("idusuario", ""));
    }

    @Test
    public void unaConsultaFallidaDeLaDireccionDelServidorConservaLaGuardada() {
        // With esipfijo false and essolicitarnuevaip "1", a failed address lookup must leave the
        // saved host in place, and the login must still reach MenuPrincipal.
        prefs.edit().putBoolean("esipfijo", false).putString("essolicitarnuevaip", "1").putString("modo_contumov_default", "1")
                .putString("codClienteWeb", "demo").putString("codUsuarioWeb", "ana").putString("PasswordWeb", "clave123").commit();
        String host = prefs.getString("host", "");
        assertEquals(MenuPrincipal.class.getName(), iniciar().getComponent().getClassName());
        assertEquals(host, prefs.getString("host", ""));
    }

    @Test
    public void sesionContadoRechazadaAbreElLogin() {
        prefs.edit().putString("modo_contumov_default", "2").putString("EmailWeb", "juan@correo.pe")
                .putString("PasswordWeb", "otra").commit();
        assertEquals(Login_dual.class.getName(), iniciar().getComponent().getClassName());
        // codErrorIni starts each test at 2; 1 here records the rejected cash session.
        assertTrue(MenuPrincipal.claseVariablesCont.codErrorIni == 1);
    }
}
