/*
 * Drives the address search screen, opened from the menu, against a shadow geocoder whose answers
 * each test loads into GeocoderPrueba before logging in. The first test follows a search that
 * finds nothing, a search that finds one address, and a tap that closes the screen and moves the
 * menu's map. The second test checks that a slow reply to older text does not replace the result
 * for newer text. sesionCorp, abrirMenu, siguienteActividad, esperar, menu and mapa come from
 * PruebaApp.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The address search opened from the map. */
@RunWith(RobolectricTestRunner.class)
public class BuscadorDireccionTest extends PruebaApp {

    @Test
    public void listaLasDireccionesDelPeruConSuZonaYAlElegirMueveElMapa() {
        android.location.Address larco = GeocoderPrueba.direccion("Av. José Larco 1150, Miraflores", -12.1260, -77.0290, "PE");
        GeocoderPrueba.direcciones.add(larco);
        GeocoderPrueba.porNombre.put("Larco", List.of(larco));
        GeocoderPrueba.porNombre.put("av Larco", List.of(larco,
                GeocoderPrueba.direccion("Av. Larco 10, Buenos Aires", -34.60, -58.38, "AR")));
        sesionCorp("luis");
        abrirMenu();
        menu.get().findViewById(R.id.butDirecc).performClick();
        Intent i = siguienteActividad();
        assertEquals(BuscadorDireccion.class.getName(), i.getComponent().getClassName());
        BuscadorDireccion buscador = Robolectric.buildActivity(BuscadorDireccion.class, i).setup().get();
        TableLayout tabla = buscador.findViewById(R.id.tablaDirecciones);

        EditText texto = buscador.findViewById(R.id.editDirecc);
        // Typing alone starts a search, and "zzz" has no entry, so the geocoder returns an empty
        // list; the table then holds two children, the first a TableRow carrying the message.
        texto.setText("zzz");
        esperar(() -> tabla.getChildCount() == 2 && tabla.getChildAt(0) instanceof TableRow);
        assertEquals("No existen direcciones", ((TextView) ((TableRow) tabla.getChildAt(0)).getChildAt(0)).getText().toString());

        texto.setText("Larco");
        buscador.findViewById(R.id.butBuscar).performClick();
        // One result is shown as a single child that is not a TableRow, and the test reads its
        // txtDireccion and txtDetalle views.
        esperar(() -> tabla.getChildCount() == 1 && !(tabla.getChildAt(0) instanceof TableRow));
        assertEquals("Av. José Larco 1150, Miraflores", texto(tabla.getChildAt(0), R.id.txtDireccion));
        // The detail begins with the admin area "Lima" that GeocoderPrueba.direccion gives every
        // address.
        assertEquals("Lima Miraflores", texto(tabla.getChildAt(0), R.id.txtDetalle));

        // Picking the result finishes the search screen; the menu's button then shows the address
        // line and its map centres on the address's coordinates.
        tabla.getChildAt(0).performClick();
        assertTrue(buscador.isFinishing());
        esperar(() -> textoMenu(R.id.butDirecc).equals("Av. José Larco 1150, Miraflores"));
        assertEquals(new LatLng(-12.1260, -77.0290), mapa.getCameraPosition().target);
    }

    @Test
    public void unaBusquedaLentaYaReemplazadaNoCambiaLaDireccionElegida() {
        // GeocoderPrueba.lenta holds the Larco answer back for 1500 ms, so it arrives after the
        // fast answer for "Berlin", which is typed straight after.
        GeocoderPrueba.porNombre.put("Larco", List.of(GeocoderPrueba.lenta(
                GeocoderPrueba.direccion("Av. José Larco 1150, Miraflores", -12.1260, -77.0290, "PE"), 1500)));
        GeocoderPrueba.porNombre.put("Berlin", List.of(GeocoderPrueba.direccion("Calle Berlín 250, Miraflores", -12.1195, -77.0335, "PE")));
        sesionCorp("luis");
        abrirMenu();
        Intent i = new Intent(menu.get(), BuscadorDireccion.class).putExtra("modo", 0);
        BuscadorDireccion buscador = Robolectric.buildActivity(BuscadorDireccion.class, i).setup().get();
        TableLayout tabla = buscador.findViewById(R.id.tablaDirecciones);
        EditText texto = buscador.findViewById(R.id.editDirecc);
        texto.setText("Larco");
        texto.setText("Berlin");
        // Waiting past 2000 ms lets the late Larco reply arrive first, so if it replaced the table
        // the tap below would land on Larco.
        long fin = System.currentTimeMillis() + 2000;
        esperar(() -> System.currentTimeMillis() > fin && tabla.getChildCount() == 1 && !(tabla.getChildAt(0) instanceof TableRow));
        tabla.getChildAt(0).performClick();
        // The map goes to Calle Berlín, which shows that the row shown and tapped comes from the
        // latest text.
        assertEquals(new LatLng(-12.1195, -77.0335), mapa.getCameraPosition().target);
    }
}
