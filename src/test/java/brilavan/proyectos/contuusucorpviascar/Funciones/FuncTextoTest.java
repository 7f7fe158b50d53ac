/*
 * Checks that FuncTexto.ReplaceToAnsi turns null into an empty string, repairs accented letters
 * read in the wrong encoding and leaves plain text unchanged, and that decodeHTMLEntities replaces
 * the named entities it knows.
 */
package brilavan.proyectos.contuusucorpviascar.Funciones;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Repairing text read in the wrong encoding and decoding HTML entities. */
public class FuncTextoTest {

    @Test
    public void replaceToAnsiReparaUtf8LeidoComoWindows1252() {
        FuncTexto t = new FuncTexto();
        assertEquals("", t.ReplaceToAnsi(null));
        assertEquals("José Núñez ¿Señor?", t.ReplaceToAnsi("JosÃ© NÃºÃ±ez Â¿SeÃ±or?"));
        assertEquals("Larco", t.ReplaceToAnsi("Larco"));
    }

    @Test
    public void decodeHTMLEntitiesDecodificaEnSuOrden() {
        assertEquals("\"Caña\" & <b>", FuncTexto.decodeHTMLEntities("&quot;Ca&ntilde;a&quot; &amp; &lt;b&gt;"));
        // "&amp;lt;" gives "&lt;", so an ampersand that comes from decoding is not decoded again
        // in the same call.
        assertEquals("&lt;", FuncTexto.decodeHTMLEntities("&amp;lt;"));
        // &shy; is removed and &nbsp; becomes a plain space.
        assertEquals("a b", FuncTexto.decodeHTMLEntities("a&shy;&nbsp;b"));
        // An entity it does not know stays as written.
        assertEquals("&Unknown;", FuncTexto.decodeHTMLEntities("&Unknown;"));
    }
}
