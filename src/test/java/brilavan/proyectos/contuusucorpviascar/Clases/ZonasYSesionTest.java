/*
 * Loads a fixed set of zones into the shared MenuPrincipal.claseVariablesZonas before each test
 * and checks how zones are joined to their polygons, which zone a point falls in, and how the cash
 * and corporate login replies are read. Rows are split by a backslash and fields by a pipe. The
 * login parsers also write into the shared zones object, so idCargaZona and modo_contumov_default
 * are read from zonas after each call.
 */
package brilavan.proyectos.contuusucorpviascar.Clases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brilavan.proyectos.contuusucorpviascar.MenuPrincipal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Zones from the server's replies, the point-in-zone rule, and the login replies. */
@RunWith(RobolectricTestRunner.class)
public class ZonasYSesionTest {
    private final ClaseVariablesZonas zonas = MenuPrincipal.claseVariablesZonas;

    @Before
    public void cargarZonas() {
        // A zone row is id, name, latitude, longitude; zone 2's row point is what
        // DevCGPoligonolByidZona returns further down.
        zonas.procesarZonas("0|General|-12.0|-77.0\\1|Cuadrado|-12.5|-77.5\\2|Ele|-11.5|-76.5\\3|Sin poligono|-10|-70");
        // Zone 2 is an L: the square from -12 to -11, -77 to -76 without its corner above -11.5, -76.5.
        zonas.procesarPoligonoZonas("1|1|-13|-78\\1|2|-13|-77\\1|3|-12|-77\\1|4|-12|-78\\2|1|-12|-77\\2|2|-12|-76\\2|3|-11,5|-76"
                + "\\2|4|-11,5|-76,5\\2|5|-11|-76,5\\2|6|-11|-77\\9|1|-1|-1\\9|2|-2|-2");
    }

    @Test
    public void zonasYPoligonosSeUnenPorId() {
        assertEquals(4, zonas.ArregloGenZonas.length);
        assertEquals(4, zonas.DevPoligonalByidZona("1").length);
        // Vertex coordinates written with a comma, such as "-11,5", are read as -11.5, so both
        // decimal separators work.
        assertEquals(-11.5, zonas.DevPoligonalByidZona("2")[2][0], 0);
        assertEquals(-76.5, zonas.DevPoligonalByidZona("2")[3][1], 0);
        // Zones 0 and 3 have no vertex rows, so their polygon is null; the rows for 9 have no
        // matching zone, and zone 9 is not found.
        assertNull(zonas.DevPoligonalByidZona("0"));
        assertNull(zonas.DevPoligonalByidZona("3"));
        assertNull(zonas.DevTipoZonasByidZona("9"));
        assertEquals(-11.5, zonas.DevCGPoligonolByidZona("2").latitude, 0);
    }

    @Test
    public void puntoEnZonaDaSuIndiceYFueraDeTodasElCero() {
        ClasePoligZonas poligonos = new ClasePoligZonas();
        // The point -12.5, -77.5 is the centre of zone 1's square, which spans -13 to -12 and -78
        // to -77, so the answer is index 1.
        assertEquals(1, poligonos.AnalizarPuntoPoligono(-12.5, -77.5));
        assertEquals(2, poligonos.AnalizarPuntoPoligono(-11.75, -76.25));
        assertEquals(2, poligonos.AnalizarPuntoPoligono(-11.25, -76.75));
        // This point lies in the corner cut out of the L, so it falls in no zone and gives 0; the
        // two points above lie in its two arms.
        assertEquals(0, poligonos.AnalizarPuntoPoligono(-11.25, -76.25));
        assertEquals(0, poligonos.AnalizarPuntoPoligono(-5, -70));
    }

    @Test
    public void respuestaDeLoginContado() {
        ClaseVariablesCont cont = new ClaseVariablesCont();
        // A reply that starts with 0 is a success: idCliente 7 and the name come from the second
        // and third fields, idCargaZona 5 from the last one, and modo_contumov_default becomes 2.
        assertTrue(cont.AsignarDatos("0|7|Juan Pérez|juan@correo.pe|987654321|5"));
        assertEquals("7|Juan Pérez|0|5|2", cont.idCliente + "|" + cont.Cliente + "|" + cont.codErrorIni + "|"
                + zonas.idCargaZona + "|" + zonas.modo_contumov_default);
        // A reply that starts with 1 still returns true: its second field becomes errorIni, and
        // with no second field a fixed message is used.
        assertTrue(cont.AsignarDatos("1|Email o contraseña incorrectos"));
        assertEquals("1|Email o contraseña incorrectos", cont.codErrorIni + "|" + cont.errorIni);
        assertTrue(cont.AsignarDatos("1"));
        assertEquals("Datos no validos, intente nuevamente", cont.errorIni);
        // A short success reply or an empty one returns false and sets codErrorIni to 2.
        assertFalse(cont.AsignarDatos("0|7|Juan"));
        assertEquals(2, cont.codErrorIni);
        assertFalse(cont.AsignarDatos(""));
        assertEquals(2, cont.codErrorIni);
    }

    @Test
    public void respuestaDeLoginCorporativo() {
        ClaseVariablesCorp corp = new ClaseVariablesCorp();
        // The corporate success reply gives idCliente 10, idUsuario 100, the user name and
        // NumMinAnticip 45; idCargaZona reads 0 and modo_contumov_default becomes 1.
        assertTrue(corp.AsignarDatos("0|10|Empresa|100|Ana|45|1|1|0|1|0|"));
        assertEquals("10|100|Ana|45|0|0|1", corp.idCliente + "|" + corp.idUsuario + "|" + corp.Usuario + "|"
                + corp.NumMinAnticip + "|" + corp.codErrorIni + "|" + zonas.idCargaZona + "|" + zonas.modo_contumov_default);
        assertTrue(corp.AsignarDatos("1|Usuario bloqueado"));
        assertEquals("1|Usuario bloqueado", corp.codErrorIni + "|" + corp.errorIni);
        // The same reply with an empty sixth field is rejected with code 2.
        assertFalse(corp.AsignarDatos("0|10|Empresa|100|Ana||1|1|0|1|0|3"));
        assertEquals(2, corp.codErrorIni);
        assertFalse(corp.AsignarDatos(""));
    }
}
