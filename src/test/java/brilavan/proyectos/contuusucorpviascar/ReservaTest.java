/*
 * Each test drives a booking screen through its views and dialogs, then reads the matching
 * Servicio record in servidor. desdeElMapa builds the intent for a new booking, as the map sends
 * it, and edicion builds one that opens a stored service for editing. To book, a test uses elegir
 * to pick list rows, fechaYHora to set tomorrow at 09:05 and confirmar to answer "Si" and read
 * back the code the app returns. The expected dates come from manana, so they follow the day the
 * tests run.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import servidor.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Booking, editing and cancelling services. */
@RunWith(RobolectricTestRunner.class)
public class ReservaTest extends PruebaApp {
    /**
     * This is the pattern buttonFecha shows and Servicio.fecha stores, with a two-digit day and
     * month.
     */
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private final LocalDate manana = LocalDate.now().plusDays(1);

    /** The intent that the map's "Solicitar aqui" gives. */
    private static Intent desdeElMapa(Class<?> pantalla) {
        // Mode "2" with an empty idServicio marks a new booking. Zones 1 and 2 here are the ones
        // the tests later find in idZonaIni and idZonaFin.
        return new Intent(RuntimeEnvironment.getApplication(), pantalla).putExtra("modo", "2").putExtra("idServicio", "")
                .putExtra("DireccIni", "Av. José Larco 1150, Miraflores").putExtra("idZonaIni", "1").putExtra("ZonaIni", "Miraflores")
                .putExtra("latitudini", "-12.126").putExtra("longitudini", "-77.029")
                .putExtra("DireccFin", "Calle Las Begonias 475, San Isidro").putExtra("idZonaFin", "2").putExtra("ZonaFin", "San Isidro")
                .putExtra("latitudfin", "-12.0965").putExtra("longitudfin", "-77.025");
    }

    private static Dialog dialogo() {
        // This waits until the latest dialog exists and is on screen, so a dismissed earlier
        // dialog is never returned.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a row of the list dialog (payment, vehicle or service type). */
    private static void elegir(String etiqueta) {
        // A lambda can only capture effectively final locals, so the lambda stores the table it
        // finds in this one-slot array.
        TableLayout[] tabla = new TableLayout[1];
        // The wait lasts until the table has rows, because the dialog can show before its rows are
        // filled in.
        esperar(() -> (tabla[0] = dialogo().findViewById(R.id.tabladetalle)) != null && tabla[0].getChildCount() > 0);
        for (int t = 0; t < tabla[0].getChildCount(); t++) {
            // The first row whose txtDetalle text equals the label exactly is clicked. With no
            // match, the test fails and names the label.
            if (texto(tabla[0].getChildAt(t), R.id.txtDetalle).equals(etiqueta)) {
                tabla[0].getChildAt(t).performClick();
                esperar(() -> true);
                return;
            }
        }
        fail(etiqueta);
    }

    /** Sets tomorrow at 09:05 through the date and time pickers. */
    private void fechaYHora(View pantalla) {
        pantalla.findViewById(R.id.layoutFecha).performClick();
        ((DatePickerDialog) dialogo()).updateDate(manana.getYear(), manana.getMonthValue() - 1, manana.getDayOfMonth());
        // button1 is the dialog's positive button. With 9 and 5 set, the time field must read
        // "09:05".
        pulsar(android.R.id.button1);
        pantalla.findViewById(R.id.layoutHora).performClick();
        ((TimePickerDialog) dialogo()).updateTime(9, 5);
        pulsar(android.R.id.button1);
        assertEquals(manana.format(FECHA) + " 09:05", texto(pantalla, R.id.buttonFecha) + " " + texto(pantalla, R.id.buttonHora));
    }

    /** "Si" on the confirmation, then the id of the "Cod. Separación" dialog. */
    private static String confirmar(String pregunta) {
        // The question must match exactly before "Si" is pressed, and then the wait lasts until
        // the code dialog replaces it.
        assertEquals(pregunta, mensajeDialogo());
        pulsar(android.R.id.button1);
        esperar(() -> mensajeDialogo() != null && mensajeDialogo().contains("Cod. Separación: "));
        // Everything after the first ": " is the id, so "Cod. Separación: 2010" gives "2010".
        return mensajeDialogo().substring(mensajeDialogo().indexOf(": ") + 2);
    }

    @Test
    public void reservaCorporativaEnDosPaginasQuedaEnElServidor() {
        sesionCorp("ana");
        abrirMenu();
        ManServContenedor reserva = Robolectric.buildActivity(ManServContenedor.class, desdeElMapa(ManServContenedor.class)).setup().get();
        // Fragment 0 of the container is the first page and fragment 1 the second, and the lookup
        // follows that order.
        View pagina1 = reserva.getSupportFragmentManager().getFragments().get(0).getView();
        // The fare shows only once the screen has loaded its data, so the test waits for it before
        // any taps.
        esperar(() -> texto(pagina1, R.id.labelTarifa).equals("S/ 12.5"));
        pagina1.findViewById(R.id.layoutTipPago).performClick();
        elegir("Contado");
        assertEquals("Contado", texto(pagina1, R.id.labelTipPago));
        pagina1.findViewById(R.id.buttonSiguiente).performClick();
        esperar(() -> true);

        View pagina2 = reserva.getSupportFragmentManager().getFragments().get(1).getView();
        // editCCostos is filled from the signed-in corporate user, which is why the test waits for
        // "CC-Ventas".
        esperar(() -> texto(pagina2, R.id.editCCostos).equals("CC-Ventas"));
        pagina2.findViewById(R.id.layoutTipVehiculo).performClick();
        elegir("Camioneta");
        pagina2.findViewById(R.id.layoutTipServicio).performClick();
        elegir("Ejecutivo");
        fechaYHora(pagina2);
        pagina2.findViewById(R.id.buttonSolicitar).performClick();
        String id = confirmar("Desea enviar la solicitud del servicio?");

        Servidor.Servicio s = servidor.servicios.get(id);
        // The booking must be stored as corporate, under user 100, with estado 1.
        assertEquals("true|100|Ana Torres|CC-Ventas|1", s.corporativo + "|" + s.idUsuario + "|" + s.usuario + "|" + s.ccostos + "|" + s.estado);
        assertEquals(manana.format(FECHA) + " 09:05|1|2|2|2|12.5", s.fecha + " " + s.hora + "|" + s.idZonaIni + "|" + s.idZonaFin
                + "|" + s.idTipVehiculo + "|" + s.idTipServicio + "|" + s.montoContado);
        // After the booking, the wait lasts until user 100 on the server has a non-empty regid.
        esperar(() -> !servidor.usuarios.get("100").regid.isEmpty());

        // button3 is the neutral button of the code dialog, and pressing it closes the screen and
        // resets the map's origin label.
        pulsar(android.R.id.button3);
        assertTrue(reserva.isFinishing());
        assertEquals("Origen - Seleccionar", textoMenu(R.id.labelOrigen));
    }

    @Test
    public void trasRecrearseLaPantallaLaReservaCorporativaSeEnvia() {
        sesionCorp("ana");
        // recreate() destroys the activity and builds a new one, so the test must use
        // pantalla.get() afterwards and not any reference taken before.
        ActivityController<ManServContenedor> pantalla = Robolectric.buildActivity(ManServContenedor.class, desdeElMapa(ManServContenedor.class)).setup();
        pantalla.recreate();
        ManServContenedor reserva = pantalla.get();
        View pagina2 = reserva.getSupportFragmentManager().getFragments().get(1).getView();
        esperar(() -> texto(pagina2, R.id.editCCostos).equals("CC-Ventas"));
        pagina2.findViewById(R.id.buttonSolicitar).performClick();
        // The confirmation belongs to the screen on view, not to the destroyed one.
        Context c = dialogo().getContext();
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        // Dialog contexts are usually wrappers, so the loop unwraps them until it reaches an
        // Activity. That Activity must be the recreated one.
        assertSame(reserva, c);
        Servidor.Servicio s = servidor.servicios.get(confirmar("Desea enviar la solicitud del servicio?"));
        assertEquals("Ana Torres|CC-Ventas|1", s.usuario + "|" + s.ccostos + "|" + s.idZonaIni);
    }

    @Test
    public void reservaAlContadoQuedaEnElServidor() {
        sesionCont("rosa@correo.pe", "clave456");
        abrirMenu();
        ManServicioCont reserva = Robolectric.buildActivity(ManServicioCont.class, desdeElMapa(ManServicioCont.class)).setup().get();
        // The decor view spans the whole window, so the helpers can find any view of this plain
        // activity.
        View pantalla = reserva.getWindow().getDecorView();
        esperar(() -> texto(pantalla, R.id.labelTarifa).equals("S/ 12.5"));
        pantalla.findViewById(R.id.layoutTipServicio).performClick();
        elegir("Ejecutivo");
        assertEquals("Ejecutivo", texto(pantalla, R.id.labelTipServicio));
        fechaYHora(pantalla);
        pantalla.findViewById(R.id.buttonSolicitar).performClick();
        String id = confirmar("Desea enviar la solicitud del servicio?");

        Servidor.Servicio s = servidor.servicios.get(id);
        // A cash booking is stored as not corporate, under client 2, with the origin address from
        // the intent.
        assertEquals("false|2|Av. José Larco 1150, Miraflores|2|12.5", s.corporativo + "|" + s.idCliente + "|" + s.direccIni
                + "|" + s.idZonaFin + "|" + s.montoContado);
        esperar(() -> !servidor.clientes.get("2").regid.isEmpty());
        pulsar(android.R.id.button3);
        assertTrue(reserva.isFinishing());
    }

    private static Intent edicion(Class<?> pantalla, String idServicio) {
        return new Intent(RuntimeEnvironment.getApplication(), pantalla).putExtra("modo", "1").putExtra("idServicio", idServicio);
    }

    @Test
    public void reservaCorporativaSeModificaYSeAnula() {
        sesionCorp("ana");
        // Service 2005 is expected to load as Ana Torres's booking, and in edit mode the submit
        // button reads "Guardar".
        ManServicioCorp editar = Robolectric.buildActivity(ManServicioCorp.class, edicion(ManServicioCorp.class, "2005")).setup().get();
        View pantalla = editar.getWindow().getDecorView();
        esperar(() -> texto(pantalla, R.id.textCodSep).equals("2005"));
        assertEquals("Ana Torres|San Isidro|S/. 15.0|" + manana.format(FECHA) + "|09:30|Guardar", texto(pantalla, R.id.editUsuario) + "|"
                + texto(pantalla, R.id.textZonaIni) + "|" + texto(pantalla, R.id.labelTarifa) + "|" + texto(pantalla, R.id.buttonFecha)
                + "|" + texto(pantalla, R.id.buttonHora) + "|" + texto(pantalla, R.id.buttonSolicitar));
        ((EditText) pantalla.findViewById(R.id.editObserv)).setText("Llevar factura y recibo");
        pantalla.findViewById(R.id.buttonSolicitar).performClick();
        assertEquals("En realidad desea modificar los datos del servicio?", mensajeDialogo());
        pulsar(android.R.id.button1);
        esperar(editar::isFinishing);
        assertEquals("Llevar factura y recibo", servidor.servicios.get("2005").observ);

        ManServicioCorp anular = Robolectric.buildActivity(ManServicioCorp.class, edicion(ManServicioCorp.class, "2006")).setup().get();
        esperar(() -> texto(anular.getWindow().getDecorView(), R.id.textCodSep).equals("2006"));
        anular.findViewById(R.id.buttonAnular).performClick();
        assertEquals("En realidad desea anular el servicio (Si/No)?", mensajeDialogo());
        pulsar(android.R.id.button1);
        esperar(anular::isFinishing);
        // After the cancel is confirmed, the server must hold estado 4 for service 2006.
        assertEquals(4, servidor.servicios.get("2006").estado);
    }

    @Test
    public void dentroDeLaVentanaDeAnulacionSeOcultanLosBotonesYUnaAsignadaNoSeAnula() {
        sesionCont("juan@correo.pe", "clave123");
        LocalDateTime pronto = LocalDateTime.now().plusMinutes(10);
        // The service is booked straight through FuncBaseDatos to start ten minutes from now. The
        // reply without its first two characters is the new service id.
        String respuesta = new FuncBaseDatos(RuntimeEnvironment.getApplication()).IngresarServicioCont("0", "0", "1",
                pronto.format(FECHA), pronto.format(DateTimeFormatter.ofPattern("HH:mm")), "Calle%20Berlin", "", "1", "", "", "", "", "", "", "0", "");
        ManServicioCont cerca = Robolectric.buildActivity(ManServicioCont.class, edicion(ManServicioCont.class, respuesta.substring(2))).setup().get();
        esperar(() -> texto(cerca.getWindow().getDecorView(), R.id.textCodSep).equals(respuesta.substring(2)));
        // For a service starting that soon, both Save and Cancel are hidden.
        assertEquals(View.GONE, cerca.findViewById(R.id.buttonSolicitar).getVisibility());
        assertEquals(View.GONE, cerca.findViewById(R.id.buttonAnular).getVisibility());

        ManServicioCont asignada = Robolectric.buildActivity(ManServicioCont.class, edicion(ManServicioCont.class, "1005")).setup().get();
        esperar(() -> texto(asignada.getWindow().getDecorView(), R.id.textCodSep).equals("1005"));
        assertEquals(View.VISIBLE, asignada.findViewById(R.id.buttonAnular).getVisibility());
        // The state changes on the server only after the screen has loaded, so Cancel is still
        // shown, but the server refuses, a toast appears and the screen stays open.
        servidor.servicios.get("1005").estado = 7;
        asignada.findViewById(R.id.buttonAnular).performClick();
        pulsar(android.R.id.button1);
        esperar(() -> "El servicio ya no puede anularse".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(asignada.isFinishing());
    }

    @Test
    public void buscaUsuariosDeLaEmpresaPorNombre() {
        sesionCorp("ana");
        ManServicioCorp editar = Robolectric.buildActivity(ManServicioCorp.class, edicion(ManServicioCorp.class, "2005")).setup().get();
        EditText usuario = editar.findViewById(R.id.editUsuario);
        esperar(() -> usuario.getText().toString().equals("Ana Torres"));
        usuario.setText("ana");
        // The search action on the keyboard starts the user search. The query "ana" must give two
        // matches, with "Ana María Ruiz" at position 1.
        usuario.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        esperar(() -> dialogo() instanceof AlertDialog && ((AlertDialog) dialogo()).getListView() != null);
        ListView lista = ((AlertDialog) dialogo()).getListView();
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Ana María Ruiz", lista.getAdapter().getItem(1).toString());
        // A click on position 1 must copy that name into the user field.
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
        assertEquals("Ana María Ruiz", usuario.getText().toString());

        // With '&' in the name and the query in lower case, the search must still find this user.
        servidor.usuarios.get("101").nombre = "Luis Gómez & Cía";
        usuario.setText("& cía");
        usuario.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait lasts until a new list replaces the first dialog's list, which must then hold
        // one match.
        esperar(() -> dialogo() instanceof AlertDialog && ((AlertDialog) dialogo()).getListView() != lista);
        assertEquals(1, ((AlertDialog) dialogo()).getListView().getAdapter().getCount());
    }
}
