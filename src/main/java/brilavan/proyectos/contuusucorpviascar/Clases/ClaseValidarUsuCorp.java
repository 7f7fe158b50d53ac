/*
 * Runs a user validation off the UI thread and then refreshes the zone cache.
 * FuncBaseDatos.ValidarUsuarioCorp receives the three params, and its reply goes to
 * MenuPrincipal.claseVariablesCorp.AsignarDatos. Success stores both idcliente and idusuario, and
 * an empty errorIni makes onProgressUpdate launch ClaseCargarAdicionales. A failure shows a Toast
 * through ClaseMensaje. Finally, onPostExecute calls ValidarUsuarioCorp on the activity picked by
 * modo.
 */
package brilavan.proyectos.contuusucorpviascar.Clases;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Login_contenedor;
import brilavan.proyectos.contuusucorpviascar.Login_dual;
import brilavan.proyectos.contuusucorpviascar.Main;
import brilavan.proyectos.contuusucorpviascar.MenuPrincipal;

public class ClaseValidarUsuCorp extends AsyncTask<String, Integer, String> {

    public static final String TAG = "MyPreferences";
    private Context context = null;
    private SharedPreferences mPrefs;
    private ClaseMensaje classmessage = null;
    private FuncBaseDatos funcBaseDatos = null;
    /**
     * modo 0 calls back Login_contenedor, 1 calls Main and 2 calls Login_dual; any other value
     * calls nothing, and a context of another class makes the cast throw ClassCastException.
     */
    private int modo = 0;
    boolean respuesta = false;

    public ClaseValidarUsuCorp(Context context, int _modo){
        this.context = context;
        this.modo = _modo;

        mPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        classmessage = new ClaseMensaje(context);
        funcBaseDatos = new FuncBaseDatos(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] to params[2] are all required; fewer params throw
        // ArrayIndexOutOfBoundsException.
        String buffer = this.funcBaseDatos.ValidarUsuarioCorp(params[0], params[1], params[2]);
        this.respuesta = MenuPrincipal.claseVariablesCorp.AsignarDatos(buffer);
        if(this.respuesta){
            // commit blocks until the value is written, and here that happens on the worker thread
            // rather than the UI thread.
            mPrefs.edit().putString("idcliente", MenuPrincipal.claseVariablesCorp.idCliente).commit();
            mPrefs.edit().putString("idusuario", MenuPrincipal.claseVariablesCorp.idUsuario).commit();
            String ErrorIni = MenuPrincipal.claseVariablesCorp.errorIni;
            System.out.println("ErrorIni:" + ErrorIni);
            if(ErrorIni.compareTo("") == 0) {
                // The progress call carries no values; it only moves control to onProgressUpdate
                // on the UI thread, the thread that AsyncTask expects tasks to be started from.
                this.publishProgress();
            }
        }else{
            // Shown when AsignarDatos returns false; onPostExecute still runs and calls the
            // activity back.
            this.classmessage.Displayar("No se puede conectar con el servidor");
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        ClaseCargarAdicionales cargarAdicionales = new ClaseCargarAdicionales();
        // The zone task runs in parallel, so the callback in onPostExecute can happen before the
        // zones are parsed.
        cargarAdicionales.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        switch (this.modo){
            case 0:
                ((Login_contenedor)context).ValidarUsuarioCorp();
                break;
            case 1:
                ((Main)context).ValidarUsuarioCorp();
                break;
            case 2:
                ((Login_dual)context).ValidarUsuarioCorp();
                break;
        }
    }

    public class ClaseCargarAdicionales extends AsyncTask<String, Integer, String> {

        String bufferZonas = "", bufferPoligonos = "";
        boolean esCargaZona = false;

        @Override
        protected String doInBackground(String... params) {

            // An empty stored id, as on a first run, means download; a stored id that differs from
            // claseVariablesZonas.idCargaZona, say "3" against 4, also means download. Equal ids
            // keep the cached buffers.
            if(mPrefs.getString("idCargaZona", "").compareTo("") == 0){
                esCargaZona = true;
            }else{
                if(Integer.parseInt(mPrefs.getString("idCargaZona", ""))
                        != MenuPrincipal.claseVariablesZonas.idCargaZona){
                    esCargaZona = true;
                }
            }

            if (esCargaZona) {
                System.out.println(".................Cargando adicionales");
                bufferZonas = funcBaseDatos.DevolverZonasLatLng();
                bufferPoligonos = funcBaseDatos.DevolverPoligZonas();
            }

            if (esCargaZona) {
                // The id and both buffers are saved together, so a later run can compare the id
                // and reuse the buffers.
                mPrefs.edit().putString("idCargaZona", String.valueOf(MenuPrincipal.claseVariablesZonas.idCargaZona)).commit();
                mPrefs.edit().putString("bufferZonas", bufferZonas).commit();
                mPrefs.edit().putString("bufferPoligZonas", bufferPoligonos).commit();
            }

            // Parsing always reads back from the preferences; an empty default is passed on when
            // nothing was ever stored.
            MenuPrincipal.claseVariablesZonas.procesarZonas(mPrefs.getString("bufferZonas", ""));
            MenuPrincipal.claseVariablesZonas.procesarPoligonoZonas(mPrefs.getString("bufferPoligZonas", ""));

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

}
