/*
 * Shows the pending reservations of the client and user whose ids are stored in the
 * "MyPreferences" preferences, as a table of tappable rows coloured by service state. The first
 * load starts in onCreateOptionsMenu. actualizarLista runs ClaseCargarDatos: its constructor
 * starts the spinner, doInBackground fetches a delimited string through cargardatos, and
 * onPostExecute builds the rows in cargartabla and then stops the spinner. Each row gets the view
 * id 5000 plus its index, so the click listener can find the row's data in ArrayDatosServ and open
 * either ViewServicio or an edit screen. onResume reloads the list when another screen has set the
 * "escargarreserv" preference.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseMensaje;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;

public class ListaReservas extends AppCompatActivity{
    public static final String TAG="MyPreferences";
    /**
     * Static, so every instance shares it, and each onCreate assigns it again with the same
     * preferences file.
     */
    private static SharedPreferences mPrefs;

    /**
     * Static, and overwritten by cargardatos on the background thread at each load.
     */
    private static String idCliente="", idUsuario="";
    private View mContentView;
    private View mLoadingView;

    private final String ACTION_ACTRESERVA = "brilavan.proyectos.ACTION_ACTRESERVA";

    private Funciones functions=new Funciones();
    private FuncBaseDatos funcBaseDatos=new FuncBaseDatos(this);

    /**
     * Rows of fields from the last load, indexed as [row][field]. Field 0 is the service id, and
     * fields 1 and 2 are joined for txtFecha. In mode 1 the fields go on as user, address and
     * state code (3, 4, 5); in the other mode they are address and state code (3, 4). The click
     * listener reads it after cargartabla has filled it.
     */
    private String[][] ArrayDatosServ=null;
    /**
     * The row tapped last, kept so its selected state can be cleared when another row is tapped.
     */
    private View setlectViewAnt=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listareservas);
        //nombre del archivo de preferencia
        mPrefs = getSharedPreferences(TAG,Context.MODE_PRIVATE);

        mContentView = findViewById(R.id.ViewList);
        mLoadingView = findViewById(R.id.loading_giro);
    }

    /**
     * ClaseCargarDatos' constructor calls activarAnimacion, which uses refreshItem, so this must
     * not run before onCreateOptionsMenu has set it. The thread pool executor lets the task run
     * alongside other AsyncTasks instead of waiting on the serial default executor.
     */
    public void actualizarLista(){
        ClaseCargarDatos claseLista=new ClaseCargarDatos();
        claseLista.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the UI thread from onPostExecute. It replaces all rows in the table, and an empty
     * string shows the base_nolistado view instead.
     */
    private void cargartabla(String Datos) {
        try {
            TableLayout layoutListServ = findViewById(R.id.tablalistservicios);
            layoutListServ.removeAllViews();

            if(Datos.compareTo("")!=0){
                // A row with an empty state field falls back to 1, which shows as "Programado".
                int idEstServ = 1;   // Auxiliar de estado de servicio
                // Kept in the field and not in a local, because mClickedListServ indexes into it
                // when a row is tapped.
                ArrayDatosServ=functions.dblSplitString(Datos,"\\","|");
                int cantdatos=ArrayDatosServ.length;
                ViewGroup newView=null;

                int current = 0;
                try {
                    // A row whose id field is empty ends the list, so later rows are not shown
                    // even if the array has more.
                    while (current < cantdatos && ArrayDatosServ[current][0].compareTo("")!=0){
                        if(MenuPrincipal.claseVariablesZonas.modo_contumov_default==1){
                            //Le asignamos a newView, base_list_reserva_corp.xml que contendrá la reserva
                            newView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.base_list_reserva_corp, layoutListServ, false);

                            ((TextView) newView.findViewById(R.id.txtFecha)).setText(ArrayDatosServ[current][1]+" "+ArrayDatosServ[current][2]);
                            ((TextView) newView.findViewById(R.id.txtUsuario)).setText(ArrayDatosServ[current][3]);
                            ((TextView) newView.findViewById(R.id.txtDireccion)).setText(ArrayDatosServ[current][4]);

                            // A state field that is not a number makes parseInt throw. The empty
                            // catch below swallows it, so the loop stops and only the rows added
                            // so far remain.
                            if(ArrayDatosServ[current][5].compareTo("") != 0)
                                idEstServ = Integer.parseInt(ArrayDatosServ[current][5]);
                            else
                                idEstServ = 1;
                        }else {
                            //Le asignamos a newView, base_list_reserva_cont.xml que contendrá la reserva
                            newView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.base_list_reserva_cont, layoutListServ, false);

                            ((TextView) newView.findViewById(R.id.txtFecha)).setText(ArrayDatosServ[current][1]+" "+ArrayDatosServ[current][2]);
                            ((TextView) newView.findViewById(R.id.txtDireccion)).setText(ArrayDatosServ[current][3]);

                            if(ArrayDatosServ[current][4].compareTo("") != 0)
                                idEstServ = Integer.parseInt(ArrayDatosServ[current][4]);
                            else
                                idEstServ = 1;
                        }
                        // For example, the third row has current 2 and gets id 5002, and the click
                        // listener subtracts 5000 to get back to index 2.
                        newView.setId(5000+current);  //este identificador es para localizarlo luego
                        newView.setOnClickListener(mClickedListServ); //El onclick para ese layout (solo lo que refiere a ese layout)
                        //Asignarle color
                        String Estado = "";
                        // Codes 3 and 10 both show as Finalizado, and 7 and 18 both show as
                        // Asignado. Any other code, such as 1 or 5, shows the reservation
                        // background and "Programado".
                        switch (idEstServ){
                            case 2:
                                newView.setBackgroundResource(R.drawable.layout_row_proceso);
                                Estado = "En proceso";
                                break;
                            case 3:
                            case 10:
                                newView.setBackgroundResource(R.drawable.layout_row_finalizado);
                                Estado = "Finalizado";
                                break;
                            case 4:
                                newView.setBackgroundResource(R.drawable.layout_row_anulado);
                                Estado = "Anulado";
                                break;
                            case 7:
                            case 18:
                                newView.setBackgroundResource(R.drawable.layout_row_asignado);
                                Estado = "Asignado";
                                break;
                            case 8:
                                newView.setBackgroundResource(R.drawable.layout_row_aceptado);
                                Estado = "Aceptado";
                                break;
                            case 15:
                                newView.setBackgroundResource(R.drawable.layout_row_enpunto);
                                Estado = "En el punto";
                                break;
                            default:
                                newView.setBackgroundResource(R.drawable.layout_row_reserva);
                                Estado = "Programado";
                                break;
                        }
                        ((TextView) newView.findViewById(R.id.txtEstado)).setText(Estado);
                        layoutListServ.addView(newView);
                        current++;
                    }
                }catch (Exception e){}

                // Reached only when the data was not empty, even if the loop stopped on an
                // exception. With an empty result the flag keeps its value, so onResume loads
                // again on the next return.
                mPrefs.edit().putBoolean("escargarreserv", false).commit(); // Actualizó ya la lista de reservas
            }else {
                ViewGroup textVacio = (ViewGroup) getLayoutInflater().inflate(R.layout.base_nolistado, layoutListServ, false);
                layoutListServ.addView(textVacio);
            }

            // detenerAnimacion sets the same visibility after this method returns. This covers the
            // table as soon as it is built.
            try {
                mLoadingView.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
            } catch (Exception e){
                System.out.println("error view "+ e.getMessage());
            }
        } catch (Exception e){
            System.out.println("ListaServicios: Error cargartabla -> " + e.getMessage());
        }
    }

    private final View.OnClickListener mClickedListServ = new View.OnClickListener() {
        public void onClick(View v) {
            // Turns the row id back into its index in ArrayDatosServ, as set in cargartabla.
            int seleccion=v.getId()-5000;
            // An empty state reads as 1 ("Programado"), as in cargartabla.
            int idEstServ = 1;
            // Reads the state from the same field that cargartabla used for this mode.
            if(MenuPrincipal.claseVariablesZonas.modo_contumov_default==1){
                if(ArrayDatosServ[seleccion][5].compareTo("") != 0)
                    idEstServ=Integer.parseInt(ArrayDatosServ[seleccion][5]);
            } else {
                if(ArrayDatosServ[seleccion][4].compareTo("") != 0)
                    idEstServ=Integer.parseInt(ArrayDatosServ[seleccion][4]);
            }

            //Si se ha seleccionado un listado anterior lo deseleccionamos
            if(setlectViewAnt!=null)setlectViewAnt.setSelected(false);

            v.setSelected(true);    // seleccionamos la listado
            setlectViewAnt=v;

            // A tapped row whose id equals the stored "idServSolicit" only shows a message. Any
            // other row opens its service.
            String idServSolicit= mPrefs.getString("idServSolicit", "");
            if(idServSolicit.compareTo(ArrayDatosServ[seleccion][0]) == 0){
                ClaseMensaje mensaje = new ClaseMensaje(ListaReservas.this);
                mensaje.Displayar("El servicio seleccionado se visualiza en la pantala principal");
            } else {
                String idServSelec = ArrayDatosServ[seleccion][0];
                MostrarServicio(idServSelec, idEstServ);
            }
        }
    };

    // Abre la vista del servicio seleccionado segun su estado
    private void MostrarServicio(String idServicio, int idEstServ){
        // These states open the ViewServicio screen with modo "1". Every other code opens the edit
        // screen that matches the current mode.
        switch (idEstServ){
            // These are the same eight codes that get a non-default colour in cargartabla. Only
            // rows shown as "Programado" reach the default branch.
            case 2:  /* "En Proceso": */
            case 3:  /* "Finalizado": */
            case 4:  /* "Anulado": */
            case 7:  /* "Asignado": */
            case 8:  /* "Aceptado": */
            case 10: /* "Finalizado": */
            case 15: /* "En el punto": */
            case 18: /* "Asignado": */

                Intent ViewServ = new Intent(this, ViewServicio.class);
                ViewServ.putExtra("modo","1");
                ViewServ.putExtra("idServicio", idServicio);
                // Only ViewServicio gets the state code. The edit screens get only the mode and
                // the id.
                ViewServ.putExtra("idEstServ", idEstServ);
                startActivity(ViewServ);

                break;
            default:

                Intent ManServ;
                // The edit screen is chosen by the current mode and not by the state.
                if (MenuPrincipal.claseVariablesZonas.modo_contumov_default == 1) //corporativo
                    ManServ = new Intent(this, ManServicioCorp.class);
                else //particular
                    ManServ = new Intent(this, ManServicioCont.class);

                ManServ.putExtra("modo","1");
                ManServ.putExtra("idServicio", idServicio);
                startActivity(ManServ);
                break;
        }
    }

    /**
     * Runs on the background thread from doInBackground. A missing id preference is sent as an
     * empty string, and the method returns whatever the database call gives, possibly an empty
     * string.
     */
    private String cargardatos(){
        String Datos="";
        idCliente= mPrefs.getString("idcliente", "");
        idUsuario= mPrefs.getString("idusuario", "");

        //Recibir datos
        if(MenuPrincipal.claseVariablesZonas.modo_contumov_default==1){
            Datos=funcBaseDatos.DevolverServProgramUsuCorp(idCliente, idUsuario);
        } else {
            Datos=funcBaseDatos.DevolverServProgClienteCont(idCliente);
        }

        return Datos;
    }

    /**
     * The loaded string is passed to onPostExecute through the Datos field and not through the
     * result parameter, which doInBackground leaves null.
     */
    private class ClaseCargarDatos extends AsyncTask<String, Integer,String> {
        String Datos = "";

        /**
         * The constructor runs on the thread that creates the task, here the UI thread in
         * actualizarLista. That lets the spinner start before any background work.
         */
        private ClaseCargarDatos() { activarAnimacion(); }

        protected String doInBackground(String ... params)
        {
            Datos = cargardatos();
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Mostrar datos de reservas
            cargartabla(Datos);
            // Runs after cargartabla, so the spinner stops only once the rows are in place.
            detenerAnimacion();
        }
    }


    /**
     * Home closes the screen. The refresh item sets "cargarservicio", reloads the list, and still
     * returns super's result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if(id==android.R.id.home){
          finish();
        }else{
            if(id==R.id.action_actualizar){
                mPrefs.edit().putBoolean("cargarservicio", true).commit();
                actualizarLista();
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Called from onCreateOptionsMenu, so the title and back arrow are set each time the menu is
     * built.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true); // nombre de la aplicacion
        actionBar.setDisplayHomeAsUpEnabled(true);  // agregar flecha hacia atras para regresar
        actionBar.setTitle(R.string.action_servpend);
    }

    /**
     * Stays null until onCreateOptionsMenu runs. onResume and detenerAnimacion check it before
     * use.
     */
    MenuItem refreshItem=null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuactiv1, menu);
        restoreActionBar();

        refreshItem = menu.findItem(R.id.action_actualizar);

        // The load waits until here because the spinner needs refreshItem. It runs again each time
        // the menu is created.
        actualizarLista();   // carga la lista apenas se haya creado la activity
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Replaces the refresh item's icon with an ImageView that rotates without end, then hides the
     * list and shows the loading view. refreshItem must not be null.
     */
    public void activarAnimacion(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView iv = (ImageView)inflater.inflate(R.layout.refresh_loading_view, null);

        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.clockwise_reload);
        rotation.setRepeatCount(Animation.INFINITE);
        iv.startAnimation(rotation);
        refreshItem.setActionView(iv);

        mLoadingView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
    }

    /**
     * Removes the rotating action view so the normal icon comes back, and shows the list again.
     * When refreshItem is null it does nothing, not even the visibility change.
     */
    public void detenerAnimacion(){
        if (refreshItem != null) {
            try{
                if(refreshItem.getActionView()!=null)
                    refreshItem.getActionView().clearAnimation();
            }catch (Exception e){
                System.out.println("paso error "+ e.getMessage().toString());
            }
            refreshItem.setActionView(null);

            mLoadingView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A reservation saved or cancelled in another screen sets "escargarreserv", so the list is
     * loaded again on return. The first load waits for the menu, in onCreateOptionsMenu.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (refreshItem != null && mPrefs.getBoolean("escargarreserv", false)) actualizarLista();
    }

    // cada ves que se abandona el activity
    @Override
    protected void onPause() {
        super.onPause();
        // Stops only the spinner. A running load still finishes, and its onPostExecute rebuilds
        // the table and calls this method again.
        detenerAnimacion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
