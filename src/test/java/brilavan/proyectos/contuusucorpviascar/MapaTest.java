/*
 * Exercises the map screen MenuPrincipal: picking pickup and destination by moving the camera,
 * following the vehicle of a service under way, calling the driver, logging out and the double
 * back press. Addresses come from GeocoderPrueba results queued before the screen opens, and
 * vehicle positions come from the local server's services. Geocoding and tracking run in the
 * background, so after each camera move or lifecycle step the tests wait with esperar for the
 * address text, markers or camera target to change.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The map screen. */
@RunWith(RobolectricTestRunner.class)
public class MapaTest extends PruebaApp {

    @Test
    public void recojoYDestinoDesdeElMapaAbrenLaReservaConAmbos() {
        sesionCorp("luis");
        // Queued in the order the camera moves below should get them: Miraflores first, then San
        // Isidro.
        GeocoderPrueba.direcciones.add(GeocoderPrueba.direccion("Av. José Larco 1150, Miraflores", -12.1260, -77.0290, "PE"));
        GeocoderPrueba.direcciones.add(GeocoderPrueba.direccion("Calle Las Begonias 475, San Isidro", -12.0965, -77.0250, "PE"));
        abrirMenu();

        // Slightly off the geocoded point, so the reservation carries the camera center -12.1258,
        // -77.0291 and not the address's own coordinates.
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-12.1258, -77.0291), 16));
        esperar(() -> textoMenu(R.id.butDirecc).equals("Av. José Larco 1150, Miraflores"));
        // Switches the screen to choosing the destination, as the label then shows.
        menu.get().findViewById(R.id.butDestino).performClick();
        assertEquals("Destino - Seleccionar", textoMenu(R.id.labelOrigen));
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-12.0967, -77.0252), 16));
        // The request button must be enabled once the destination address has arrived.
        esperar(() -> textoMenu(R.id.butDirecc).equals("Calle Las Begonias 475, San Isidro")
                && menu.get().findViewById(R.id.butSolicitarServ).isEnabled());
        menu.get().findViewById(R.id.butSolicitarServ).performClick();

        Intent reserva = siguienteActividad();
        assertEquals(ManServContenedor.class.getName(), reserva.getComponent().getClassName());
        assertEquals("2", reserva.getStringExtra("modo"));
        // Each end carries address, zone id, zone name and the camera coordinates; Miraflores
        // resolves to zone 1 and San Isidro to zone 2.
        assertEquals("Av. José Larco 1150, Miraflores|1|Miraflores|-12.1258|-77.0291", reserva.getStringExtra("DireccIni") + "|"
                + reserva.getStringExtra("idZonaIni") + "|" + reserva.getStringExtra("ZonaIni") + "|"
                + reserva.getStringExtra("latitudini") + "|" + reserva.getStringExtra("longitudini"));
        assertEquals("Calle Las Begonias 475, San Isidro|2|San Isidro|-12.0967|-77.0252", reserva.getStringExtra("DireccFin") + "|"
                + reserva.getStringExtra("idZonaFin") + "|" + reserva.getStringExtra("ZonaFin") + "|"
                + reserva.getStringExtra("latitudfin") + "|" + reserva.getStringExtra("longitudfin"));
    }

    @Test
    public void servicioAceptadoSigueAlVehiculoYLlamaAlConductor() {
        sesionCont("juan@correo.pe", "clave123");
        abrirMenu();
        // The client's service 1001 is under way; its driver and plate fill the panel.
        esperar(() -> textoMenu(R.id.labServConductor).equals("Carlos Ruiz"));
        assertEquals("ABC-123", textoMenu(R.id.labServPlaca));
        assertEquals("1001", prefs.getString("idServSolicit", ""));

        LatLng recojo = new LatLng(-12.1260, -77.0290);
        // The route runs from the vehicle at point 0 to pickup at point 1, so the marker at point
        // 0 is the vehicle.
        esperar(() -> mapa.getPolylines().size() == 1);
        Polyline ruta = mapa.getPolylines().get(0);
        assertEquals(recojo, ruta.getPoints().get(1));
        Marker movil = null;
        for (Marker m : mapa.getMarkers()) if (m.getPosition().equals(ruta.getPoints().get(0))) movil = m;
        assertNotNull(movil);
        LatLng antes = movil.getPosition();
        Marker vehiculo = movil;
        // Tracking keeps polling the server, so the marker must move, and it must end up nearer
        // the pickup than before.
        esperar(() -> !vehiculo.getPosition().equals(antes));
        assertTrue(distancia(vehiculo.getPosition(), recojo) < distancia(antes, recojo));

        // Calling starts ACTION_CALL to the driver's number.
        menu.get().findViewById(R.id.buttonLlamar).performClick();
        Intent llamada = siguienteActividad();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:999888777", llamada.getDataString());
    }

    @Test
    public void unaDireccionLentaYaReemplazadaNoCambiaElRecojo() {
        sesionCorp("luis");
        // The first answer is delayed 1500 ms; by then the camera has moved again, and this late
        // answer must not replace the newer address.
        GeocoderPrueba.direcciones.add(GeocoderPrueba.lenta(GeocoderPrueba.direccion("Calle Las Begonias 475, San Isidro", -12.0965, -77.0250, "PE"), 1500));
        GeocoderPrueba.direcciones.add(GeocoderPrueba.direccion("Av. José Larco 1150, Miraflores", -12.1260, -77.0290, "PE"));
        abrirMenu();
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-12.0967, -77.0252), 16));
        // While an address is pending, the request button is disabled.
        esperar(() -> !menu.get().findViewById(R.id.butSolicitarServ).isEnabled());
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-12.1258, -77.0291), 16));
        // Waiting beyond 2000 ms makes sure the 1500 ms answer has arrived before checking that
        // Miraflores is still shown.
        long fin = System.currentTimeMillis() + 2000;
        esperar(() -> System.currentTimeMillis() > fin && textoMenu(R.id.butDirecc).equals("Av. José Larco 1150, Miraflores"));
        menu.get().findViewById(R.id.butSolicitarServ).performClick();
        // Pickup latitude is the one from the second camera move.
        assertEquals("-12.1258", siguienteActividad().getStringExtra("latitudini"));
    }

    @Test
    public void unServicioTerminadoConRecojoSoloPorZonaCentraElVehiculo() {
        sesionCont("juan@correo.pe", "clave123");
        // With no pickup latitude the pickup is known only by zone, and the camera must then
        // center on the vehicle at -12.1000, -77.0300.
        servidor.servicios.get("1006").latIni = "";
        servidor.servicios.get("2004").estado = 3; // so that vehicle 51 stays still
        prefs.edit().putString("idServSolicit", "1006").commit();
        abrirMenu();
        esperar(() -> textoMenu(R.id.labServConductor).equals("Pedro Salas"));
        menu.pause().resume(); // the tracking polls the vehicle again
        esperar(() -> new LatLng(-12.1000, -77.0300).equals(mapa.getCameraPosition().target));
    }

    @Test
    public void trasUnaPausaBreveElVehiculoEnElPuntoSigueEnElMapa() {
        sesionCont("juan@correo.pe", "clave123");
        servidor.servicios.get("2002").estado = 3; // so that vehicle 52 stays at the point
        prefs.edit().putString("idServSolicit", "1003").commit();
        abrirMenu();
        // Where vehicle 52 waits at the point.
        LatLng vehiculo = new LatLng(-12.1400, -77.0250);
        esperar(() -> hayMarcador(vehiculo));
        menu.pause().resume();
        // 5500 ms lets several tracking rounds run after the resume; the vehicle marker must
        // survive them.
        long fin = System.currentTimeMillis() + 5500;
        esperar(() -> System.currentTimeMillis() > fin);
        assertTrue(hayMarcador(vehiculo));
    }

    private boolean hayMarcador(LatLng posicion) {
        // Uses exact LatLng equality, so a marker counts only at exactly that position.
        for (Marker m : mapa.getMarkers()) if (m.getPosition().equals(posicion)) return true;
        return false;
    }

    private static double distancia(LatLng a, LatLng b) {
        // A plain difference in degrees, enough to tell which of two nearby points is closer.
        return Math.hypot(a.latitude - b.latitude, a.longitude - b.longitude);
    }

    @Test
    public void cerrarSesionDesdeElMenuLateralTrasConfirmar() {
        sesionCorp("luis");
        // Session keys saved so that their removal by logout can be seen.
        prefs.edit().putString("idusuario", "101").putString("modo_contumov_default", "1").commit();
        abrirMenu();
        // Position 2 of the drawer logs out and first asks for confirmation.
        seccionMenu(2);
        assertEquals("En realidad desea cerrar la sesión?", mensajeDialogo());
        // The negative button keeps both the session and the screen.
        pulsar(android.R.id.button2);
        assertTrue(prefs.contains("idusuario") && !menu.get().isFinishing());

        seccionMenu(2);
        pulsar(android.R.id.button1);
        // Confirming removes the client, user and mode keys and finishes the screen.
        assertFalse(prefs.contains("idcliente") || prefs.contains("idusuario") || prefs.contains("modo_contumov_default"));
        assertTrue(menu.get().isFinishing());
    }

    @Test
    public void regresarDosVecesSaleYUnaSoloAvisa() {
        sesionCorp("luis");
        MenuPrincipal m = abrirMenu();
        KeyEvent atras = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns by toast; the second, with the same event, finishes the
        // screen.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, atras);
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Presione nuevamente REGRESAR para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        m.onKeyDown(KeyEvent.KEYCODE_BACK, atras);
        assertTrue(m.isFinishing());
    }
}
