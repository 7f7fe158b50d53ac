/*
 * Checks the Funciones helpers that server replies and user input pass through: splitting text
 * into fields and rows, the email check, the house-number check on an address, and URL escaping.
 */
package brilavan.proyectos.contuusucorpviascar.Funciones;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The reply parsing, checks and escaping that every screen rests on. */
public class FuncionesTest {
    private final Funciones f = new Funciones();

    @Test
    public void splitStringSinTamanoGuardaCadaPiezaYConTamanoCorta() {
        // Without a size, every piece is kept, including empty and trailing ones, and null gives
        // one empty piece; with a size the array has exactly that many slots, with extra pieces
        // dropped and missing ones null.
        assertArrayEquals(new String[]{"a", "", "b"}, f.splitString("a||b", "|"));
        assertArrayEquals(new String[]{"a", ""}, f.splitString("a|", "|"));
        assertArrayEquals(new String[]{""}, f.splitString(null, "|"));
        assertArrayEquals(new String[]{"0", "15"}, f.splitString("0|15|sobra|mas", 2, "|"));
        assertArrayEquals(new String[]{"1", "Error", null}, f.splitString("1|Error", 3, "|"));
    }

    @Test
    public void dblSplitStringSeparaFilasYCampos() {
        // Rows are split on the backslash and fields on the pipe, each row keeping its own length,
        // and empty text gives null; the fixed form below is 3 rows of 2, padding missing fields
        // with null and an absent row with an empty first field.
        String[][] filas = f.dblSplitString("1|Auto\\2|Camioneta\\3", "\\", "|");
        assertEquals(3, filas.length);
        assertArrayEquals(new String[]{"2", "Camioneta"}, filas[1]);
        assertArrayEquals(new String[]{"3"}, filas[2]);
        assertNull(f.dblSplitString("", "\\", "|"));
        String[][] fijo = f.dblSplitString("a|b|c\\d", 3, 2, "\\", "|");
        assertArrayEquals(new String[]{"a", "b"}, fijo[0]);
        assertArrayEquals(new String[]{"d", null}, fijo[1]);
        assertArrayEquals(new String[]{"", null}, fijo[2]);
    }

    @Test
    public void validaremailExigeArrobaUnicaPuntoYCaracteresValidos() {
        assertTrue(f.validaremail("juan@correo.pe"));
        assertTrue(f.validaremail("ab@c.pe"));
        assertTrue(f.validaremail("a@correo.pe"));
        // Rejected: two @ signs, two dots in a row, a trailing dot, a space, or no dot after the
        // @.
        assertFalse(f.validaremail("juan@@correo.pe"));
        assertFalse(f.validaremail("juan@correo..pe"));
        assertFalse(f.validaremail("juan@correo."));
        assertFalse(f.validaremail("juan perez@correo.pe"));
        assertFalse(f.validaremail("juan@correo"));
    }

    @Test
    public void analizarNumeralDireccionMiraLaUltimaPalabra() {
        // Only the last word counts: 742 passes, while 0, a leading number or empty text fail.
        assertTrue(f.AnalizarNumeralDireccion("Av Siempre 742"));
        assertFalse(f.AnalizarNumeralDireccion("Calle 0"));
        assertFalse(f.AnalizarNumeralDireccion("742 Larco"));
        assertFalse(f.AnalizarNumeralDireccion(""));
    }

    @Test
    public void replaceStrURLEscapaEnLatin1() {
        // Every character other than a letter or digit becomes % and two lowercase hex digits of
        // its Latin-1 code, so a space is %20 and ñ is %f1.
        assertEquals("Av%2e%20Larco%201150%2c%20Miraflores", f.ReplaceStrURL("Av. Larco 1150, Miraflores"));
        assertEquals("N%fa%f1ez%40correo%2epe", f.ReplaceStrURL("Núñez@correo.pe"));
        assertEquals("%3f%3d%2b", f.ReplaceStrURL("?=+"));
    }
}
