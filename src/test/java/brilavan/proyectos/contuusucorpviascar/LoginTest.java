/*
 * Drives both login forms of Login_dual, the cash-client tab and the corporate tab, against the
 * local server. Each test starts from a freshly built login screen, types into the fragment views
 * and presses the form's button. It then either waits for the screen to finish and checks the
 * started MenuPrincipal intent and the saved prefs, or reads the validation dialog or toast. The
 * promotion-code and password-reminder dialogs are answered through responderDialogo. A successful
 * login also loads the zones, which esperarZonas waits for.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screens of Login_dual. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PruebaApp {
    /**
     * Rebuilt before each test by abrir; claveConEspacioYSignos rebuilds it mid-test for a second
     * login.
     */
    private Login_dual login;

    @Before
    public void abrir() {
        login = Robolectric.buildActivity(Login_dual.class).setup().get();
    }

    private View contado() {
        // Reads login on every call, so a rebuilt screen is picked up.
        return login.fragLogContado.getView();
    }

    private View corporativo() {
        return login.fragLogCredito.getView();
    }

    private static void escribir(View raiz, int id, String valor) {
        ((EditText) raiz.findViewById(id)).setText(valor);
    }

    private static String toast() {
        // Waits because the toast may come from a background task's result.
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types in the dialog's field and presses its button. */
    private static void responderDialogo(int idCampo, String valor) {
        // The dialog opens through the main looper, so waiting also runs pending work before its
        // field is looked up.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(idCampo)).setText(valor);
        pulsar(android.R.id.button1);
    }

    @Test
    public void loginContadoGuardaSesionCargaZonasYAbreElMenu() {
        escribir(contado(), R.id.textEmail, "juan@correo.pe");
        escribir(contado(), R.id.textPassword, "clave123");
        contado().findViewById(R.id.buttRegistrar).performClick();
        // Success finishes the login screen; until then the server round trip is still running.
        esperar(() -> login.isFinishing());
        assertEquals(MenuPrincipal.class.getName(), siguienteActividad().getComponent().getClassName());
        // "2" marks a cash-client session, while the corporate login below stores "1".
        assertEquals("2", prefs.getString("modo_contumov_default", ""));
        assertEquals("juan@correo.pe", prefs.getString("EmailWeb", ""));
        assertEquals("1", prefs.getString("idcliente", ""));
        // Zones load after the login; index 3 is the last of the four zones esperarZonas waits
        // for.
        esperarZonas();
        assertEquals("3", prefs.getString("idCargaZona", ""));
        assertEquals("Barranco", MenuPrincipal.claseVariablesZonas.ArregloGenZonas[3].Zona);
    }

    @Test
    public void loginContadoRevisaDatosYMuestraElRechazoDelServidor() {
        escribir(contado(), R.id.textEmail, "juan@correo");
        escribir(contado(), R.id.textPassword, "12345");
        contado().findViewById(R.id.buttRegistrar).performClick();
        // Local checks stop the request: "juan@correo" fails the email rule and "12345", with
        // exactly five characters, fails the more-than-five rule, each adding one line.
        assertEquals("Debe ingresar un email válido\nDebe ingresar una contraseña mayor a 5 dígitos\n", mensajeDialogo());

        escribir(contado(), R.id.textEmail, "juan@correo.pe");
        escribir(contado(), R.id.textPassword, "clave999");
        contado().findViewById(R.id.buttRegistrar).performClick();
        // With a well-formed email and a wrong password the server rejects the login, the screen
        // stays open and no mode is saved.
        assertEquals("Email o contraseña incorrectos", toast());
        assertTrue(!login.isFinishing() && !prefs.contains("modo_contumov_default"));
    }

    @Test
    public void loginCorporativoGuardaSesionYAbreElMenu() {
        escribir(corporativo(), R.id.textCliente, "abc");
        escribir(corporativo(), R.id.textUsuario, "ana");
        escribir(corporativo(), R.id.textPassword, "cla");
        corporativo().findViewById(R.id.buttonRegistrar).performClick();
        // Each corporate field needs more than three characters; "abc", "ana" and "cla" have three
        // each, so all three lines appear.
        assertEquals("Debe ingresar un Cliente válido mayor a 3 dígitos\nDebe ingresar un Usuario válido mayor a 3 dígitos\n"
                + "Debe ingresar una contraseña mayor a 3 dígitos\n", mensajeDialogo());

        escribir(corporativo(), R.id.textCliente, "demo");
        escribir(corporativo(), R.id.textUsuario, "luis");
        escribir(corporativo(), R.id.textPassword, "clave123");
        corporativo().findViewById(R.id.buttonRegistrar).performClick();
        esperar(() -> login.isFinishing());
        assertEquals(MenuPrincipal.class.getName(), siguienteActividad().getComponent().getClassName());
        assertEquals("1", prefs.getString("modo_contumov_default", ""));
        // User "luis" of client "demo" is stored with id 101, the same user whose password
        // claveConEspacioYSignos changes.
        assertEquals("101", prefs.getString("idusuario", ""));
        assertEquals("Empresa Demo SAC", MenuPrincipal.claseVariablesCorp.Cliente);
        esperarZonas();
    }

    @Test
    public void codigoDePromocionVacioSeRechazaYElDesconocidoLoRechazaElServidor() {
        contado().findViewById(R.id.buttPromocion).performClick();
        // An empty code is rejected on the device with a toast.
        responderDialogo(R.id.txtCodPromocion, "");
        assertEquals("Debe ingresar un código de promoción", toast());

        contado().findViewById(R.id.buttPromocion).performClick();
        responderDialogo(R.id.txtCodPromocion, "NOEXISTE");
        // An unknown code is not checked yet; it only replaces the button text until the login
        // sends it.
        assertEquals("NOEXISTE", ((TextView) contado().findViewById(R.id.buttPromocion)).getText().toString());
        escribir(contado(), R.id.textEmail, "juan@correo.pe");
        escribir(contado(), R.id.textPassword, "clave123");
        contado().findViewById(R.id.buttRegistrar).performClick();
        // The login fails on the code, so the screen stays open.
        esperar(() -> "El código de promoción NOEXISTE no es válido".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void recordarContrasenaConEmailVacioSeRechaza() {
        // The remember label opens an email dialog; empty input is rejected on the device.
        contado().findViewById(R.id.labelRemeber).performClick();
        responderDialogo(R.id.txtEmail, "");
        assertEquals("Debe ingresar un correo valido", toast());
    }

    @Test
    public void pestanaMueveLaPaginaYCambiaElFondo() {
        // Tab and pager stay in step both ways, and the background follows the page: intro for
        // page 0, intro2 for page 1.
        android.support.design.widget.TabLayout tabs = login.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        assertEquals(1, ((android.support.v4.view.ViewPager) login.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(R.drawable.intro2, shadowOf(login.findViewById(R.id.layout_fondo).getBackground()).getCreatedFromResId());
        tabs.getTabAt(0).select();
        assertEquals(0, ((android.support.v4.view.ViewPager) login.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(R.drawable.intro, shadowOf(login.findViewById(R.id.layout_fondo).getBackground()).getCreatedFromResId());
        ((android.support.v4.view.ViewPager) login.findViewById(R.id.pager)).setCurrentItem(1);
        // Moving the pager directly must also select the matching tab.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(R.drawable.intro2, shadowOf(login.findViewById(R.id.layout_fondo).getBackground()).getCreatedFromResId());
    }

    @Test
    public void trasRecrearseLaPantallaAtiendeElCodigoYElLogin() {
        // recreate() rebuilds the activity as on a configuration change; the fragment is found by
        // type among the manager's fragments, and its handlers must still work.
        login = Robolectric.buildActivity(Login_dual.class).setup().recreate().get();
        View pagina = login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof brilavan.proyectos.contuusucorpviascar.Fragment.Login_cont).findFirst().get().getView();
        pagina.findViewById(R.id.buttPromocion).performClick();
        responderDialogo(R.id.txtCodPromocion, "TAXI2026");
        // An accepted code replaces the button text.
        assertEquals("TAXI2026", texto(pagina, R.id.buttPromocion));
        escribir(pagina, R.id.textEmail, "juan@correo.pe");
        escribir(pagina, R.id.textPassword, "clave123");
        pagina.findViewById(R.id.buttRegistrar).performClick();
        esperar(() -> login.isFinishing());
    }

    @Test
    public void claveConEspacioYSignosLlegaIgualAlServidor() {
        // A password with a space, an ampersand and a hash must still log in to both kinds of
        // account, so the server must receive exactly these characters; the server's stored
        // passwords are changed to match.
        servidor.clientes.get("1").clave = "mi clave&1#";
        escribir(contado(), R.id.textEmail, "juan@correo.pe");
        escribir(contado(), R.id.textPassword, "mi clave&1#");
        contado().findViewById(R.id.buttRegistrar).performClick();
        esperar(() -> login.isFinishing());

        servidor.usuarios.get("101").clave = "mi clave&1#";
        // A new login screen for the corporate attempt, since the first one has finished.
        login = Robolectric.buildActivity(Login_dual.class).setup().get();
        escribir(corporativo(), R.id.textCliente, "demo");
        escribir(corporativo(), R.id.textUsuario, "luis");
        escribir(corporativo(), R.id.textPassword, "mi clave&1#");
        corporativo().findViewById(R.id.buttonRegistrar).performClick();
        esperar(() -> login.isFinishing());
    }
}
