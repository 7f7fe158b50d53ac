/*
 * Groups stateless helpers that share no fields: a fixed selection-to-code lookup, array and
 * string splitting, column extraction and joining, array resizing, and checks and escapes for
 * text. splitString is the core of the splitting path. Both dblSplitString overloads split once on
 * an outer separator and again on an inner one. In its growable mode splitString enlarges its
 * result through resize, one slot at a time. The remaining methods stand alone and can be called
 * in any order.
 */
package brilavan.proyectos.contuusucorpviascar.Funciones;

public class Funciones {

    /**
     * Maps selections 0 to 7 onto fixed codes, e.g. 2 gives 7; any other selection, including
     * negatives, falls through the switch and returns 0.
     */
    public int RetCodEstUidad( int Seleccion ){
        int codEstUnidad = 0;
        switch (Seleccion){
            case 0:
                codEstUnidad = 4;
                break;
            case 1:
                codEstUnidad = 10;
                break;
            case 2:
                codEstUnidad = 7;
                break;
            case 3:
                codEstUnidad = 9;
                break;
            case 4:
                codEstUnidad = 3;
                break;
            case 5:
                codEstUnidad = 6;
                break;
            case 6:
                codEstUnidad = 11;
                break;
            case 7:
                codEstUnidad = 8;
                break;
        }
        return codEstUnidad;
    }

    /**
     * Copies one column of every row, putting "" where a cell is null, so the result never holds
     * nulls. Every row must be at least columna+1 long or indexing throws; an empty outer array
     * gives an empty result.
     */
    public String[] DevolColArray(String[][] ArregloBi, int columna){
        int numfilas = ArregloBi.length;
        String[] auxArray = new String[numfilas];
        for( int i = 0; i < numfilas; i++) {
            if( ArregloBi[i][columna] != null )
                auxArray[i] = ArregloBi[i][columna];
            else
                auxArray[i] = "";
        }

        return auxArray;
    }

    /**
     * Joins the column of the first numfilas rows with commas, with no comma after the last. A
     * null cell adds nothing but its comma stays, so rows "a", null, "c" give "a,,c". A numfilas
     * of 0 or less gives "", and a numfilas above the row count throws.
     */
    public String DevolColArrayToString(String[][] ArregloBi, int columna, int numfilas){
        String auxCadena = "";
        for( int i = 0; i < numfilas; i++) {
            if( ArregloBi[i][columna] != null )
                auxCadena += ArregloBi[i][columna];

            if( i < numfilas-1 )
                auxCadena += ",";
        }

        return auxCadena;
    }

    /**
     * Fixed-size form: splits into at most dimen1 outer pieces, each into at most dimen2 inner
     * pieces. Cells that get no piece stay null; with an empty cadena every row keeps its initial
     * dimen2 nulls.
     */
    public String[][] dblSplitString( String cadena, int dimen1, int dimen2, String firstcar, String secondcar ){
        String[][] bufferRet = new String[dimen1][dimen2];
        if( cadena.length() > 0 ) {
            String[] Lista = splitString(cadena, dimen1, firstcar);
            for (int t = 0; t < Lista.length; t++) {
                bufferRet[t] = splitString(Lista[t], dimen2, secondcar);
            }
        }

        return bufferRet;
    }

    /**
     * Growable form: returns null for an empty cadena. The first row's piece count sizes the
     * allocation, but each row is then replaced by its own array, so rows can differ in length:
     * "a;b|c" split on "|" then ";" gives {{"a","b"},{"c"}}.
     */
    public String[][] dblSplitString( String cadena, String firstcar, String secondcar ){
        String[][] bufferRet = null;
        if( cadena.length() > 0 ) {
            String[] Lista = splitString(cadena, 0, firstcar);
            for (int t = 0; t < Lista.length; t++) {
                String[] Lista2 = splitString(Lista[t], 0, secondcar);
                if(bufferRet == null)
                    bufferRet = new String[Lista.length][Lista2.length];

                bufferRet[t] = Lista2;
            }
        }

        return bufferRet;
    }

    /**
     * Uses the growable mode, so every separator found produces a piece.
     */
    public String[] splitString( String cadena, String caracter ){
        return splitString( cadena, 0, caracter );
    }

    /**
     * Splits on a single-character separator by comparing each one-character substring, so a
     * caracter longer than one character never matches and the whole text becomes one piece.
     * Adjacent separators give empty pieces: "a,,b" gives {"a","","b"}, and a trailing separator
     * gives a trailing "".
     */
    public String[] splitString( String cadena, int dimension, String caracter ){

        String[] bufferRet;
        String auxcad = "";

        int contseccion = 0;

        // A dimension of 0 selects growable mode, where the array starts empty and gains a slot
        // per separator; otherwise the size is fixed and unused slots stay null.
        if( dimension == 0 )
            bufferRet  = new String[0];
        else
            bufferRet  = new String[dimension];

        if( cadena != null )
            if( cadena.length() > 0 ) {
                for(int t=0; t < cadena.length(); t++) {
                    if (cadena.substring(t, t+1).compareTo(caracter) == 0) {
                        if( dimension == 0 ) {
                            bufferRet = resize(bufferRet, contseccion + 1);
                            bufferRet[contseccion] = auxcad;
                            auxcad = "";
                            contseccion++;
                        } else {
                            // In fixed mode the last slot takes the text up to the next separator
                            // and everything after it is dropped: "a,b,c" with dimension 2 stops
                            // at the second comma and gives {"a","b"}.
                            if( contseccion >= dimension -1 )
                                break;

                            bufferRet[contseccion] = auxcad;
                            auxcad = "";
                            contseccion++;
                        }
                    } else
                        auxcad = auxcad + cadena.substring(t, t + 1);

                }
            }

        // This final resize adds the slot for the text after the last separator, so growable mode
        // always returns at least one element; null or empty input gives {""}.
        if( dimension == 0 )
            bufferRet = resize( bufferRet, contseccion+1);

        // In fixed mode the break above keeps contseccion below dimension, so this store stays in
        // bounds; a null cadena leaves slot 0 as "".
        bufferRet[contseccion] = auxcad;

        return  bufferRet;
    }

    //Funcion para redimensionar una tabla ya dimensionada
    public String[] resize(String[] array, int size) {

        // Copies the first min(size, array.length) elements; new slots are null, so shrinking
        // drops the tail and growing pads with nulls. A negative size throws
        // NegativeArraySizeException.
        String[] newArray = new String[size];
        if (array.length > 0) {
            int sizetrasl =0;
            if (size < array.length) {
                sizetrasl = size;
            } else {
                sizetrasl = array.length;
            }
            for (int i = 0; i < sizetrasl; i++)
                newArray[i] = array[i];
        }

        return newArray;
    }

    /**
     * Resizes each row in place, so the caller's array is changed and the same object is returned.
     */
    public String[][] resize(String[][] array, int size) {

        for( int t=0; t<array.length; t++)
            array[t] = resize( array[t], size );

        return array;
    }

    public double[] resize(double[] array, int size) {

        // Same copy rule as the String version, but new slots hold 0.0.
        double[] newArray = new double[size];
        if (array.length > 0) {
            int sizetrasl =0;
            if (size < array.length) {
                sizetrasl = size;
            } else {
                sizetrasl = array.length;
            }
            for (int i = 0; i < sizetrasl; i++)
                newArray[i] = array[i];
        }

        return newArray;
    }


    public String replaceString( String Cadena, String caracter, String newcaracter ){

        // String.replace swaps every literal occurrence; the arguments are not treated as regular
        // expressions.
        return Cadena.replace( caracter, newcaracter );
    }

    public boolean AnalizarNumeralDireccion( String TextBusqueda ){
        //Seccion para cuando se busque por direccion, por si se pasa el numeral
        //de la direccion y no el nombre de la direccion
        boolean respuesta = false;
        int pos = 0;
        // Scans back from the end to the last space; pos ends at the first character after it, or
        // 0 when there is no space. If the text ends in a space the loop stops at once and pos
        // stays 0, so the whole text is parsed and fails.
        for( int i=TextBusqueda.length()-1; i>=0; i--) {

            if (TextBusqueda.substring(i, i + 1).compareTo(" ") == 0) {
                break;
            }

            pos = i;
        }

        try {
            // "Calle 45" parses "45" and returns true. "Calle 0" or a negative number gives false.
            // Non-digits, an empty string or a value past int range throw, and the ignored
            // exception leaves false.
            int Valores = Integer.parseInt( TextBusqueda.substring(pos,TextBusqueda.length()) );
            if( Valores > 0 )
                respuesta = true;

        } catch (Exception e) {

        }

        return respuesta;
    }

    public boolean validaremail(String texto){

        boolean mailres= true;
        String cadena = "abcdefghijklmnñopqrstuvwxyzABCDEFGHIJKLMNÑOPQRSTUVWXYZ1234567890@._-";
        // arroba holds the position of "@" only when it appears exactly once; a missing or
        // repeated "@" leaves -1, which fails the final check.
        int arroba = texto.indexOf("@",0);

        if( texto.lastIndexOf("@") != arroba )
            arroba = -1;

        int punto = texto.lastIndexOf(".");

        int contador =0;
        // Every character must be in the allowed set, which includes ñ and Ñ; any other character,
        // such as a space, rejects the address.
        while( contador<texto.length() ){

            if( cadena.indexOf(texto.substring(contador,contador+1),0) == -1 ){
                mailres = false;
                break;
            }
            contador++;
        }

        if( arroba > 0 && (arroba+1)<punto && (punto+1)<texto.length() && mailres ) {
            mailres = texto.indexOf("..")==-1;
        } else {
            mailres = false;
        }
        return mailres;
    }

    /**
     * Each listed character becomes one %xx escape, and unlisted characters pass through: "a b"
     * gives "a%20b". "%" is escaped first, and the outputs contain only "%", digits and letters
     * that no later rule matches, so no escape is encoded twice.
     */
    public String ReplaceStrURL(String cadena) {
        return cadena.replace("%", "%25" ).replace(" ", "%20" ).replace("!", "%21" ).replace("\"", "%22" ).replace("#", "%23" ).replace("$", "%24" ).replace("&", "%26" ).replace("'", "%27" )
                .replace("(", "%28" ).replace(")", "%29" ).replace("*", "%2a" ).replace("+", "%2b" ).replace(",", "%2c" ).replace("-", "%2d" )
                .replace(".", "%2e" ).replace("/", "%2f").replace(":", "%3a" ).replace(";", "%3b" ).replace("<", "%3c" ).replace("=", "%3d" )
                .replace(">", "%3e" ).replace("?", "%3f" ).replace("@", "%40" ).replace("[", "%5b" ).replace("\\", "%5c" ).replace("]", "%5d" )
                .replace("^", "%5e" ).replace("_", "%5f").replace("`", "%60" ).replace("|", "%7c" ).replace("~", "%7e" )

                .replace("€", "%80" ).replace("‚", "%82" ).replace("ƒ", "%83" ).replace("„", "%84" ).replace("…", "%85" ).replace("†", "%86" )
                .replace("‡", "%87" ).replace("ˆ", "%88").replace("‰", "%89" ).replace("Š", "%8a" ).replace("‹", "%8b" ).replace("Œ", "%8c" )
                .replace("Ž", "%8e" ).replace("‘", "%91" ).replace("’", "%92" ).replace("“", "%93" ).replace("”", "%94" ).replace("•", "%95" )
                .replace("–", "%96").replace("—", "%97" ).replace("˜", "%98" ).replace("™", "%99" ).replace("š", "%9a" ).replace("›", "%9b" )
                .replace("œ", "%9c").replace("ž", "%9e" ).replace("Ÿ", "%9f" )

                .replace("¡", "%a1" ).replace("¢", "%a2" ).replace("£", "%a3" ).replace("¥", "%a5" ).replace("¦", "%a6" ).replace("§", "%a7" )
                .replace("¨", "%a8").replace("©", "%a9" ).replace("ª", "%aa" ).replace("«", "%ab" ).replace("¬", "%ac" ).replace("\u00ad", "%ad" )
                .replace("®", "%ae" ).replace("¯", "%af").replace("°", "%b0" ).replace("±", "%b1" ).replace("²", "%b2" ).replace("³", "%b3" )
                .replace("´", "%b4" ).replace("µ", "%b5").replace("¶", "%b6" ).replace("·", "%b7" ).replace("¸", "%b8" ).replace("¹", "%b9" )
                .replace("º", "%ba" ).replace("»", "%bb").replace("¼", "%bc" ).replace("½", "%bd" ).replace("¾", "%be" ).replace("¿", "%bf" )
                .replace("À", "%c0" ).replace("Á", "%c1").replace("Â", "%c2" ).replace("Ã", "%c3" ).replace("Ä", "%c4" ).replace("Å", "%c5" )
                .replace("Æ", "%c6" ).replace("Ç", "%c7").replace("È", "%c8" ).replace("É", "%c9" ).replace("Ê", "%ca" ).replace("Ë", "%cb" )
                .replace("Ì", "%cc" ).replace("Í", "%cd").replace("Î", "%ce" ).replace("Ï", "%cf" ).replace("Ð", "%d0" ).replace("Ñ", "%d1" )
                .replace("Ò", "%d2" ).replace("Ó", "%d3").replace("Ô", "%d4" ).replace("Õ", "%d5" ).replace("Ö", "%d6" ).replace("Ø", "%d8" )
                .replace("Ù", "%d9" ).replace("Ú", "%da").replace("Û", "%db" ).replace("Ü", "%dc" ).replace("Ý", "%dd" ).replace("Þ", "%de" )
                .replace("ß", "%df" ).replace("à", "%e0").replace("á", "%e1" ).replace("â", "%e2" ).replace("ã", "%e3" ).replace("ä", "%e4" )
                .replace("å", "%e5" ).replace("æ", "%e6").replace("ç", "%e7" ).replace("è", "%e8" ).replace("é", "%e9" ).replace("ê", "%ea" )
                .replace("ë", "%eb" ).replace("ì", "%ec").replace("í", "%ed" ).replace("î", "%ee" ).replace("ï", "%ef" ).replace("ð", "%f0" )
                .replace("ñ", "%f1" ).replace("ò", "%f2").replace("ó", "%f3" ).replace("ô", "%f4" ).replace("õ", "%f5" ).replace("ö", "%f6" )
                .replace("÷", "%f7" ).replace("ø", "%f8").replace("ù", "%f9" ).replace("ú", "%fa" ).replace("û", "%fb" ).replace("ü", "%fc" )
                .replace("ý", "%fd" ).replace("þ", "%fe").replace("ÿ", "%ff" );
    }

}
