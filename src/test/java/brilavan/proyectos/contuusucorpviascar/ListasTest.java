/*
 * Exercises the reservation list and the service history opened from the map screen's drawer,
 * along with the service detail screen they open. Each test logs in through PruebaApp's helpers
 * against the local server and builds the list activity. It then waits with esperar until the
 * table rows arrive from background loading, clicks rows and inspects the intent the app started,
 * read through siguienteActividad. The expected counts, states and ids depend on the data the
 * server holds for each account. MapaTarde holds back the map callback so a route can be checked
 * when the map becomes ready only after the details are in.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The reservation and history lists from the drawer, and the service detail. */
@RunWith(RobolectricTestRunner.class)
public class ListasTest extends PruebaApp {

    /**
     * Picks a drawer entry by position, checks that the started intent targets the expected
     * activity, then builds that activity from the same intent so its extras reach it; in these
     * tests position 0 leads to ListaReservas and position 1 to ListaServHist.
     */
    private <T extends android.app.Activity> T abrirSeccion(int posicion, Class<T> pantalla) {
        seccionMenu(posicion);
        Intent i = siguienteActividad();
        assertEquals(pantalla.getName(), i.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the list starts loading
        // at once.
        return Robolectric.buildActivity(pantalla, i).setup().get();
    }

    /**
     * Collects one text field from every row in table order, so comparing with a list checks both
     * the values and their order.
     */
    private static List<String> columna(TableLayout tabla, int id) {
        List<String> valores = new ArrayList<>();
        for (int t = 0; t < tabla.getChildCount(); t++) valores.add(texto(tabla.getChildAt(t), id));
        return valores;
    }

    private static ViewServicio abrirDetalle(Intent i, String modo, String idServicio) {
        assertEquals(ViewServicio.class.getName(), i.getComponent().getClassName());
        // Joining both extras with a pipe lets one assertion report mode and id together; a
        // missing extra shows up as "null" in the failure message.
        assertEquals(modo + "|" + idServicio, i.getStringExtra("modo") + "|" + i.getStringExtra("idServicio"));
        ViewServicio vs = Robolectric.buildActivity(ViewServicio.class, i).setup().get();
        // The detail fills in asynchronously; waiting until its code field shows idServicio
        // ensures the later text checks read loaded data rather than the bare layout.
        esperar(() -> texto(vs.getWindow().getDecorView(), R.id.textCodSep).equals(idServicio));
        return vs;
    }

    @Test
    public void reservasPorEstadoAbrenEdicionODetalleYSeActualizan() {
        sesionCont("juan@correo.pe", "clave123");
        abrirMenu();
        // The map screen records the service under way in prefs; waiting for "1001" makes sure
        // that search is done before the drawer is used.
        esperar(() -> "1001".equals(prefs.getString("idServSolicit", "")));
        ListaReservas lista = abrirSeccion(0, ListaReservas.class);
        TableLayout tabla = lista.findViewById(R.id.tablalistservicios);
        // Seven rows, each in a different state, and the assertion below fixes their order.
        esperar(() -> tabla.getChildCount() == 7);
        assertEquals(List.of("Finalizado", "En proceso", "Aceptado", "Asignado", "En el punto", "Anulado", "Programado"),
                columna(tabla, R.id.txtEstado));
        // Row 2, the "Aceptado" one, has its own background; the check reads which drawable
        // resource it was created from.
        assertEquals(R.drawable.layout_row_aceptado, shadowOf(tabla.getChildAt(2).getBackground()).getCreatedFromResId());

        // The accepted service opens nothing: the list only shows a toast, which is why no started
        // activity is expected.
        tabla.getChildAt(2).performClick();
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("El servicio seleccionado se visualiza en la pantala principal", ShadowToast.getTextOfLatestToast());
        assertNull(siguienteActividad());

        // The "Programado" row opens ManServicioCont with modo 1 and its id, 1005.
        tabla.getChildAt(6).performClick();
        Intent edicion = siguienteActividad();
        assertEquals(ManServicioCont.class.getName(), edicion.getComponent().getClassName());
        assertEquals("1|1005", edicion.getStringExtra("modo") + "|" + edicion.getStringExtra("idServicio"));

        // The "Asignado" row opens ViewServicio instead, also with modo 1.
        tabla.getChildAt(3).performClick();
        View detalle = abrirDetalle(siguienteActividad(), "1", "1002").getWindow().getDecorView();
        assertEquals("Pedro Salas|BCD-234", texto(detalle, R.id.textConductor) + "|" + texto(detalle, R.id.textNumPlaca));

        // Changing service 1005's state on the server and pressing refresh must reload the table:
        // still seven rows, with row 6 now showing state 7 as "Asignado".
        servidor.servicios.get("1005").estado = 7;
        shadowOf(lista).clickMenuItem(R.id.action_actualizar);
        esperar(() -> tabla.getChildCount() == 7 && texto(tabla.getChildAt(6), R.id.txtEstado).equals("Asignado"));
    }

    @Test
    public void alVolverDeAnularUnaReservaLaListaSeRecarga() {
        sesionCont("rosa@correo.pe", "clave456");
        abrirMenu();
        org.robolectric.android.controller.ActivityController<ListaReservas> lista =
                Robolectric.buildActivity(ListaReservas.class).setup();
        TableLayout tabla = lista.get().findViewById(R.id.tablalistservicios);
        esperar(() -> tabla.getChildCount() == 1);
        tabla.getChildAt(0).performClick();
        // Pausing before the next screen opens is what lets the later resume() trigger the reload
        // being checked.
        lista.pause();
        ManServicioCont anular = Robolectric.buildActivity(ManServicioCont.class, siguienteActividad()).setup().get();
        esperar(() -> texto(anular.getWindow().getDecorView(), R.id.textCodSep).equals("1010"));
        anular.findViewById(R.id.buttonAnular).performClick();
        pulsar(android.R.id.button1);
        esperar(anular::isFinishing);
        lista.resume();
        // The single row now reads "Anulado" with no refresh pressed, so the list reloaded on
        // resume.
        esperar(() -> tabla.getChildCount() == 1 && texto(tabla.getChildAt(0), R.id.txtEstado).equals("Anulado"));
    }

    @Test
    public void sinServiciosLasListasLoDicen() {
        sesionCorp("amaria");
        for (Class<? extends android.app.Activity> pantalla : List.of(ListaReservas.class, ListaServHist.class)) {
            TableLayout tabla = Robolectric.buildActivity(pantalla).setup().get().findViewById(R.id.tablalistservicios);
            esperar(() -> tabla.getChildCount() == 1);
            // With no services the table still holds one row, but it has no date field, so it is
            // not a service row.
            assertNull(tabla.getChildAt(0).findViewById(R.id.txtFecha));
        }
    }

    @Test
    public void historialAbreElDetalleConLaRutaEnElMapa() {
        sesionCorp("ana");
        abrirMenu();
        ListaServHist historial = abrirSeccion(1, ListaServHist.class);
        TableLayout tabla = historial.findViewById(R.id.tablalistservicios);
        esperar(() -> tabla.getChildCount() == 1);
        assertEquals("Ana Torres", texto(tabla.getChildAt(0), R.id.txtUsuario));
        tabla.getChildAt(0).performClick();

        // Kept so the same intent can start MapaTarde afterwards.
        Intent pedido = siguienteActividad();
        ViewServicio vs = abrirDetalle(pedido, "2", "2009");
        View detalle = vs.getWindow().getDecorView();
        assertEquals("Ana Torres|S/. 15.0|Carlos Ruiz", texto(detalle, R.id.editUsuario) + "|"
                + texto(detalle, R.id.labelTarifa) + "|" + texto(detalle, R.id.textConductor));
        GoogleMap mapaRuta = mapaDe((SupportMapFragment) vs.getSupportFragmentManager().findFragmentById(R.id.map));
        esperar(() -> mapaRuta.getPolylines().size() == 1);
        assertEquals(3, mapaRuta.getPolylines().get(0).getPoints().size());
        // The first marker sits at -12.0965, -77.0250 and the second at -12.1490, -77.0210.
        assertEquals(new LatLng(-12.0965, -77.0250), mapaRuta.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(-12.1490, -77.0210), mapaRuta.getMarkers().get(1).getPosition());

        // Opened with the same intent, MapaTarde lets the details load while the map is held back;
        // soltar then hands the map over, and the route and both markers must still be drawn.
        MapaTarde tarde = Robolectric.buildActivity(MapaTarde.class, pedido).setup().get();
        esperar(() -> texto(tarde.getWindow().getDecorView(), R.id.textCodSep).equals("2009"));
        tarde.soltar();
        GoogleMap mapaTarde = mapaDe((SupportMapFragment) tarde.getSupportFragmentManager().findFragmentById(R.id.map));
        esperar(() -> mapaTarde.getPolylines().size() == 1 && mapaTarde.getMarkers().size() == 2);
    }

    /** The detail screen whose map gets ready only after its details are in. */
    public static class MapaTarde extends ViewServicio {
        /**
         * The map given to onMapReady, held until soltar passes it to ViewServicio's own handler.
         */
        private GoogleMap listo;

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // No call to super here, so the parent gets no map until soltar.
            listo = googleMap;
        }

        /**
         * Must run after onMapReady has stored the map, otherwise the parent receives null.
         */
        void soltar() {
            super.onMapReady(listo);
        }
    }

    @Test
    public void unaReservaSinEstadoSeVeYSeAbreComoProgramada() throws Exception {
        // A second HTTP server on a free port answers every path with one fixed body; it replaces
        // the shared server for this test only.
        HttpServer otro = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        otro.createContext("/", h -> {
            // Records are split by a backslash and fields by pipes; the second record's last field
            // is empty, and the list must still show it as "Programado".
            byte[] r = "1004|10/10/2030|10:00|Av. Arequipa 100|4\\1005|11/10/2030|09:00|Av. Brasil 200|".getBytes();
            // Sending the exact length before the body lets the client know where the response
            // ends.
            h.sendResponseHeaders(200, r.length);
            h.getResponseBody().write(r);
            h.close();
        });
        otro.start();
        // Only screens built after this commit read the new host.
        prefs.edit().putString("host", "127.0.0.1:" + otro.getAddress().getPort()).commit();
        TableLayout tabla = Robolectric.buildActivity(ListaReservas.class).setup().get().findViewById(R.id.tablalistservicios);
        esperar(() -> tabla.getChildCount() == 2);
        assertEquals(List.of("Anulado", "Programado"), columna(tabla, R.id.txtEstado));
        // The row without a state must open the editing screen like a scheduled one.
        tabla.getChildAt(1).performClick();
        assertEquals(ManServicioCont.class.getName(), siguienteActividad().getComponent().getClassName());
        otro.stop(0);
    }
}
