/*
 * Each test fills the four fields of RegUsuario, taps register and then checks the result. A
 * successful registration closes the screen, and servidor must then hold the same values as a
 * Cliente keyed by the idcliente saved in prefs. Input that fails every check gives one dialog
 * listing every error, and an email already on the server gives a toast while the screen stays
 * open.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Registering a cash client. */
@RunWith(RobolectricTestRunner.class)
public class RegUsuarioTest extends PruebaApp {

    private RegUsuario registrar(String nombre, String email, String telefono, String clave) {
        RegUsuario reg = Robolectric.buildActivity(RegUsuario.class).setup().get();
        ((EditText) reg.findViewById(R.id.textUsuario)).setText(nombre);
        ((EditText) reg.findViewById(R.id.textEmail)).setText(email);
        ((EditText) reg.findViewById(R.id.textTelefono)).setText(telefono);
        ((EditText) reg.findViewById(R.id.textPassword)).setText(clave);
        // The click only starts the registration, so callers wait for isFinishing or a toast
        // before they check anything.
        reg.findViewById(R.id.buttRegistrar).performClick();
        return reg;
    }

    @Test
    public void registraAlClienteEnElServidorYCierra() {
        RegUsuario reg = registrar("Martín Núñez", "martin.nunez@correo.pe", "987000111", "secreta1");
        esperar(reg::isFinishing);
        // The id that the app saves under "idcliente" is the key of the new record in
        // servidor.clientes.
        String id = prefs.getString("idcliente", "");
        servidor.Servidor.Cliente c = servidor.clientes.get(id);
        assertEquals("Martín Núñez|martin.nunez@correo.pe|987000111|secreta1", c.nombre + "|" + c.email + "|" + c.telefono + "|" + c.clave);
        assertEquals("Martín Núñez", prefs.getString("cliente", ""));
        assertEquals("987000111", prefs.getString("telefono", ""));
    }

    @Test
    public void losSignosDeLosDatosLleganIgualAlServidor() {
        // The '&' and '%' in the name and password must reach the server unchanged, not split or
        // decoded on the way.
        RegUsuario reg = registrar("Pérez & Hijos", "perez.hijos@correo.pe", "987000222", "100%clave");
        esperar(reg::isFinishing);
        servidor.Servidor.Cliente c = servidor.clientes.get(prefs.getString("idcliente", ""));
        assertEquals("Pérez & Hijos|100%clave", c.nombre + "|" + c.clave);
    }

    @Test
    public void revisaLosDatosYMuestraElEmailYaRegistrado() {
        // Each value breaks one rule: "Ana" as the name, "ana@" as the email, five digits as the
        // phone and three characters as the password, against a minimum of more than five. The
        // errors come in field order, and each ends with a newline.
        RegUsuario reg = registrar("Ana", "ana@", "98765", "123");
        assertEquals("Debe ingresar un nombre válido\nDebe ingresar un email válido\n"
                + "Debe ingresar un numero de celular válido\nDebe ingresar una contraseña mayor a 5 dígitos\n", mensajeDialogo());

        reg = registrar("Juan Pérez", "juan@correo.pe", "987654321", "clave123");
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("El email juan@correo.pe ya se encuentra registrado", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        // The count is still 2 after both tries, so neither one added a client.
        assertEquals(2, servidor.clientes.size());
    }
}
