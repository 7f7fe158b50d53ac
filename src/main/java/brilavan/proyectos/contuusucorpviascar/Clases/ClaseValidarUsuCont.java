/*
 * Validates a login in the background and then keeps the zone data in step with the server.
 * doInBackground sends three parameters to FuncBaseDatos.ValidarClienteCont and hands the reply to
 * MenuPrincipal.claseVariablesCont.AsignarDatos. On success it saves idcliente and, if errorIni is
 * empty, publishes progress so that the UI thread starts ClaseCargarAdicionales. onPostExecute
 * then calls ValidarUsuarioCont on the starting activity, which modo selects.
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

public class ClaseValidarUsuCont extends AsyncTask<String, Integer, String> {

    /**
     * The same preferences file name is used by ClaseValidarUsuCorp and ViewServicio, so keys
     * written here are visible to them.
     */
    public static final String TAG = "MyPreferences";
    private Context context = null;
    private SharedPreferences mPrefs;
    private ClaseMensaje classmessage = null;
    private FuncBaseDatos funcBaseDatos = null;
    /**
     * 0, 1 and 2 select Login_contenedor, Main and Login_dual as the caller, and any other value
     * skips the callback; the context must be an instance of the chosen class or the cast in
     * onPostExecute throws.
     */
    private int modo = 0;
    boolean respuesta = false;

    public ClaseValidarUsuCont(Context context, int _modo){
        this.context = context;
        this.modo = _modo;

        mPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        classmessage = new ClaseMensaje(context);
        funcBaseDatos = new FuncBaseDatos(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // Needs at least three params, which are passed through in order.
        String buffer = this.funcBaseDatos.ValidarClienteCont(params[0], params[1], params[2]);
        this.respuesta = MenuPrincipal.claseVariablesCont.AsignarDatos(buffer);
        if(this.respuesta) {
            mPrefs.edit().putString("idcliente", MenuPrincipal.claseVariablesCont.idCliente).commit();
            String ErrorIni = MenuPrincipal.claseVariablesCont.errorIni;
            System.out.println("ErrorIni:" + ErrorIni);
            if (ErrorIni.compareTo("") == 0) {
                // publishProgress is used only to reach the UI thread, where onProgressUpdate
                // starts the zone task; when errorIni is not empty, no zone load happens.
                this.publishProgress();
            }
        }else{
            this.classmessage.Displayar("No se puede conectar con el servidor");
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        ClaseCargarAdicionales cargarAdicionales = new ClaseCargarAdicionales();
        // Runs on the thread pool independently of this task, so neither onPostExecute nor the
        // caller's ValidarUsuarioCont waits for the zones to load.
        cargarAdicionales.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        switch (this.modo){
            case 0:
                ((Login_contenedor)context).ValidarUsuarioCont();
                break;
            case 1:
                ((Main)context).ValidarUsuarioCont();
                break;
            case 2:
                ((Login_dual)context).ValidarUsuarioCont();
                break;
        }
    }

    public class ClaseCargarAdicionales extends AsyncTask<String, Integer, String> {

        String bufferZonas = "", bufferPoligonos = "";
        boolean esCargaZona = false;

        @Override
        protected String doInBackground(String... params) {

            // A missing idCargaZona forces a download. Otherwise the stored value is parsed as an
            // int and compared with the current one: stored "7" against 8 reloads, while 8 against
            // 8 reuses the cache. A non-numeric stored value throws NumberFormatException.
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
                // Saving the id together with the buffers lets the next login skip the download
                // while the id is unchanged.
                mPrefs.edit().putString("idCargaZona", String.valueOf(MenuPrincipal.claseVariablesZonas.idCargaZona)).commit();
                mPrefs.edit().putString("bufferZonas", bufferZonas).commit();
                mPrefs.edit().putString("bufferPoligZonas", bufferPoligonos).commit();
            }

            // Parsing always reads back from the preferences, so one path serves both freshly
            // downloaded and cached buffers.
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
