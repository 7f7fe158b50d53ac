/*
 * Shows the service history for the client and user ids in the "MyPreferences" preferences as
 * striped rows, and tapping a row opens ViewServicio in modo "2". onCreate sets up the action bar
 * and calls actualizarLista at once. That method hides the list, shows the loading view and runs
 * ClaseCargarDatos. Its doInBackground fetches the data through cargardatos, and onPostExecute
 * hands the string to cargartabla, which builds the rows and shows the list again. Rows carry view
 * ids of 5000 plus their index, so the click listener can find the row's data in ArrayDatosServ.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;

public class ListaServHist extends AppCompatActivity {
    public static final String TAG="MyPreferences";
    /**
     * Static and shared by all instances, and assigned again in each onCreate.
     */
    private static SharedPreferences mPrefs;
    private View mContentView;
    private View mLoadingView;

    private Funciones functions=new Funciones();
    private FuncBaseDatos funcBaseDatos=new FuncBaseDatos(this);

    /**
     * Rows of fields from the last load. Field 0 is the service id, and fields 1 and 2 form the
     * date line. In mode 1, field 3 is the user and field 4 the address; in the other mode field 3
     * is the address.
     */
    private String[][] ArrayDatosServ=null;
    private View setlectViewAnt=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.histservicios);
        //nombre del archivo de preferencia
        mPrefs = getSharedPreferences(TAG,Context.MODE_PRIVATE);

        mContentView = findViewById(R.id.ViewList);
        mLoadingView = findViewById(R.id.loading_giro);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.action_histserv);

        // cargando datos historico
        actualizarLista();
    }

    public void actualizarLista(){
        // Activar el progressbar
        int mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The loading view stays up until cargartabla reverses these two calls after the task
        // ends.
        mContentView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);

        //cargar datos
        ClaseCargarDatos claseLista=new ClaseCargarDatos();
        claseLista.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * doInBackground returns null, and the loaded text reaches onPostExecute through the buffer
     * field.
     */
    private class ClaseCargarDatos extends AsyncTask<String, Integer,String> {
        private String buffer="";

        protected String doInBackground(String ... params)
        {
            buffer = cargardatos();
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Mostrar datos historico
            cargartabla(buffer);
        }
    }

    /**
     * Runs on the UI thread and replaces all rows. An empty string shows the base_nolistado view.
     */
    private void cargartabla(String buffer) {
        try {
            TableLayout layoutListServ = findViewById(R.id.tablalistservicios);
            layoutListServ.removeAllViews();

            if(buffer.compareTo("")!=0){
                //Procesamos el bufer en un arratString[n][n]
                ArrayDatosServ=functions.dblSplitString(buffer,"\\","|");

                int cantdatos=ArrayDatosServ.length;

                int current = 0;
                try {
                    // Stops at the end of the array or at the first row with an empty id. An
                    // exception inside the loop is swallowed, which leaves the rows added so far.
                    while (current < cantdatos && ArrayDatosServ[current][0].compareTo("")!=0){
                        ViewGroup newView;
                        if(MenuPrincipal.claseVariablesZonas.modo_contumov_default==1){
                            //Le asignamos a newView, base_list_historico_corp.xml que contendrá el servicio
                            newView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.base_list_historico_corp, layoutListServ, false);
                            ((TextView) newView.findViewById(R.id.txtFecha)).setText(ArrayDatosServ[current][1]+" "+ArrayDatosServ[current][2]);

                            ((TextView) newView.findViewById(R.id.txtUsuario)).setText(ArrayDatosServ[current][3]);
                            ((TextView) newView.findViewById(R.id.txtDireccion)).setText(ArrayDatosServ[current][4]);
                        } else {
                            //Le asignamos a newView, base_list_historico_cont.xml que contendrá el servicio
                            newView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.base_list_historico_cont, layoutListServ, false);
                            ((TextView) newView.findViewById(R.id.txtFecha)).setText(ArrayDatosServ[current][1]+" "+ArrayDatosServ[current][2]);

                            ((TextView) newView.findViewById(R.id.txtDireccion)).setText(ArrayDatosServ[current][3]);
                        }
                        // For example, row index 4 gets id 5004, and the listener subtracts 5000
                        // to get index 4 back.
                        newView.setId(5000+current);  //este identificador es para localizarlo luego
                        newView.setOnClickListener(mClickedListServ); //El onclick para ese layout (solo lo que refiere a ese layout)
                        //Asignarle color
                        if((current%2)==0) {
                            // Even indexes, such as 0 and 2, get historico1 and odd ones get
                            // historico2, which stripes the rows.
                            newView.setBackgroundResource(R.drawable.layout_row_historico1);
                        }else{
                            newView.setBackgroundResource(R.drawable.layout_row_historico2);
                        }
                        layoutListServ.addView(newView);
                        current++;
                    }
                }catch (Exception e){}
            }else{
                ViewGroup textVacio = (ViewGroup) getLayoutInflater().inflate(R.layout.base_nolistado, layoutListServ, false);
                layoutListServ.addView(textVacio);
            }

            try {
                mLoadingView.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
            } catch (Exception e){
                System.out.println("errror view "+ e.getMessage());
            }
        } catch (Exception e){
            System.out.println("ServicioHist: Error cargartabla -> " + e.getMessage());
        }
    }


    /**
     * Runs on the background thread. A missing id is sent as an empty string, and mode 1 also
     * passes the user id.
     */
    private String cargardatos(){
        String buffer = "";
        String idCliente= mPrefs.getString("idcliente", "");
        String idUsuario= mPrefs.getString("idusuario", "");

        //Recibir datos
        if(MenuPrincipal.claseVariablesZonas.modo_contumov_default==1){
            buffer=funcBaseDatos.DevolverHistoricoServUsuarioCorp(idCliente, idUsuario);
        } else {
            buffer=funcBaseDatos.DevolverHistoricoServClienteCont(idCliente);
        }
        return buffer;
    }

    // Usuario selecciona uno de los servicios del historial
    private final View.OnClickListener mClickedListServ = new View.OnClickListener() {
        public void onClick(View v) {  // al seleccionar una de la lista, ir al activity correspondiente, click en cada item
            // Maps the tapped row back to its index in ArrayDatosServ.
            int seleccion=v.getId()-5000;

            //Si se ha seleccionado un listado anterior lo deseleccionamos
            if(setlectViewAnt!=null)setlectViewAnt.setSelected(false);

            v.setSelected(true);    // seleccionamos la listado
            setlectViewAnt=v;

            String idServSelec=ArrayDatosServ[seleccion][0];
            Intent ViewServ = new Intent(ListaServHist.this, ViewServicio.class);
            // Every history row opens ViewServicio with modo "2" and no state code, unlike
            // ListaReservas, which uses "1".
            ViewServ.putExtra("modo","2");
            ViewServ.putExtra("idServicio", idServSelec);
            startActivity(ViewServ);
        }
    };

    @Override  // Manejo menu
    public boolean onOptionsItemSelected(MenuItem item) {
        // Actions
        boolean result = true;
        int id = item.getItemId();
        // Home closes the screen. Any other item goes to super, and its result is returned.
        if(id==android.R.id.home){
           finish();
        }else
            result = super.onOptionsItemSelected(item);

        return result;
    }

}
