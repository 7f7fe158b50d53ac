/*
 * Shows one service's details and its recorded route on a map. onCreate reads modo and idServicio
 * from the intent, clears the trip keys in the shared preferences and starts ClaseCargarDatos.
 * That task fetches a '|'-separated record, splits it into ArrayDatoServ and fills the views and
 * preference keys through LlenarLista. The route load, ClaseCargarRutaGPS, needs both
 * codSeparacion from that record and the map from onMapReady, so it starts from whichever of the
 * two arrives last. It then places start and end markers, fits the camera and hands the rows to
 * ClaseFuncGPS.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseFuncGPS;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;

public class ViewServicio extends AppCompatActivity implements OnMapReadyCallback {

    public static final String TAG = "MyPreferences";
    /**
     * Static and reassigned in each onCreate; it points at the same "MyPreferences" file that the
     * validation tasks write.
     */
    private static SharedPreferences mPrefs;

    private LinearLayout contentmapa;
    private ProgressDialog pd = null;
    /**
     * modo comes from the intent and is sent with the id to DevolvDatServicio; codSeparacion is
     * filled from field 0 in LlenarLista and keys the route request.
     */
    private String modo = "0", codSeparacion = "";
    private String idServicio;
    private Funciones funciones = new Funciones();
    private FuncBaseDatos funcBaseDatos = new FuncBaseDatos(this);
    private GoogleMap mapa;
    private boolean esDatosCargados = false;
    String buffer = "";
    /**
     * Its length, 32, is the field count passed to splitString; the array is then replaced by the
     * split result.
     */
    private String[] ArrayDatoServ = new String[32];
    private int numMultDest = 0;

    private TextView textCliente, textUsuario, textCodSep, textFecha, textHora, labelTarifa, textConductor, textNumPlaca, textVehiculo, textTelefono;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        setContentView(R.layout.viewservicio);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        contentmapa = findViewById(R.id.contentmap);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map callback and the detail load can finish in either order, which onMapReady and
        // ClaseCargarDatos both account for.
        mapFragment.getMapAsync(this);

        Bundle bundle = getIntent().getExtras();
        // Both extras are required; getExtras returns null when the intent carries none, and this
        // line would then fail.
        modo = bundle.getString("modo");
        idServicio = bundle.getString("idServicio");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.action_servguard);

        // Must come before the next line, because it binds textUsuario; it also clears the
        // preference keys that LlenarLista will write for this service.
        inicializar();
        this.textUsuario.setText(mPrefs.getString("usuario", ""));
        ClaseCargarDatos HiloCargarDatos = new ClaseCargarDatos(idServicio);
        HiloCargarDatos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // This callback and onPostExecute both run on the main thread, so whichever runs second
        // sees the other's state, and exactly one of them starts ClaseCargarRutaGPS.
        this.mapa = googleMap;
        UiSettings settings = mapa.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(true);
        // Details that came in before the map left their route load for now.
        if (esDatosCargados) new ClaseCargarRutaGPS().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codSeparacion);
    }

    /**
     * Called from ClaseCargarDatos.doInBackground, so the network request runs on the worker
     * thread while parsing and view updates are posted to the main thread.
     */
    private void SolicitarDatosServ(String idServReq){
        this.buffer = this.funcBaseDatos.DevolvDatServicio(modo, idServReq);
        System.out.println("ManServicio: Datos del servicio: " + this.buffer);
        try {
            // This Runnable is queued on the main thread before doInBackground returns, so it runs
            // ahead of onPostExecute and codSeparacion is set before the route is requested.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (buffer.compareTo("") != 0) {
                        ArrayDatoServ = funciones.splitString(buffer, ArrayDatoServ.length,"|");
                        if(ArrayDatoServ.length > 0){
                            // For example, field 19 "3" with a non-empty field 5 gives numMultDest
                            // 3; an empty field 19 leaves it at 0.
                            if(ArrayDatoServ[5].compareTo("") != 0 && ArrayDatoServ[19].compareTo("") != 0){
                                numMultDest = Integer.parseInt(ArrayDatoServ[19]);
                            }
                            LlenarLista();
                        }else{
                            // An empty split result closes the activity, as does an empty reply.
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Copies fields by fixed position: 0 to 2 and 4 go into the header views, 10 and 13 are stored
     * as zone ids, 17 and 18 as amounts, 20 to 23 as start and end coordinates, and 24 to 27 go
     * into the driver and vehicle views. Nothing happens when field 0 is null.
     */
    public void LlenarLista(){
        double cantcont, cantcred, totalmonto;
        if(this.ArrayDatoServ[0] != null){
            this.codSeparacion = this.ArrayDatoServ[0];
            this.textCodSep.setText(this.ArrayDatoServ[0]);
            this.textFecha.setText(this.ArrayDatoServ[1]);
            this.textHora.setText(this.ArrayDatoServ[2]);
            this.textUsuario.setText(this.ArrayDatoServ[4]);

            mPrefs.edit().putString("idzonaini", this.ArrayDatoServ[10]).commit();
            mPrefs.edit().putString("idzonafin", this.ArrayDatoServ[13]).commit();

            cantcont = Double.parseDouble(this.ArrayDatoServ[17]);
            cantcred = Double.parseDouble(this.ArrayDatoServ[18]);
            // Fields 17 and 18 must parse as doubles; for example, "10" and "5" give 15.0, shown
            // as "S/. 15.0". A total of 0 or less leaves the label unchanged and tarifa empty.
            totalmonto = cantcont + cantcred;

            if(totalmonto > 0){
                this.labelTarifa.setText("S/. " + String.valueOf(totalmonto));
                mPrefs.edit().putString("tarifa", String.valueOf(totalmonto)).commit();
            }
            mPrefs.edit().putString("latitudini", this.ArrayDatoServ[20]).commit();
            mPrefs.edit().putString("longitudini", this.ArrayDatoServ[21]).commit();
            mPrefs.edit().putString("latitudfin", this.ArrayDatoServ[22]).commit();
            mPrefs.edit().putString("longitudfin", this.ArrayDatoServ[23]).commit();

            this.textConductor.setText(this.ArrayDatoServ[24]);
            this.textNumPlaca.setText(this.ArrayDatoServ[25]);
            this.textVehiculo.setText(this.ArrayDatoServ[26]);
            this.textTelefono.setText(this.ArrayDatoServ[27]);
        }
    }

    public void inicializar(){
        // Clears the trip keys each time the screen opens, so values from an earlier service do
        // not remain when this service leaves them unset; modolat is set to "1".
        mPrefs.edit().putString("modolat", "1").commit();
        mPrefs.edit().putString("direccini", "").commit();
        mPrefs.edit().putString("direccfin", "").commit();
        mPrefs.edit().putString("latitudini", "").commit();
        mPrefs.edit().putString("latitudfin", "").commit();
        mPrefs.edit().putString("longitudini", "").commit();
        mPrefs.edit().putString("longitudfin", "").commit();
        mPrefs.edit().putString("idzonaini", "").commit();
        mPrefs.edit().putString("idzonafin", "").commit();
        mPrefs.edit().putString("tarifa", "").commit();

        this.textCodSep = this.findViewById(R.id.textCodSep);
        this.textCliente = this.findViewById(R.id.textCliente);
        this.textUsuario = this.findViewById(R.id.editUsuario);
        this.textFecha = this.findViewById(R.id.textFecha);
        this.textHora = this.findViewById(R.id.textHora);
        this.labelTarifa = this.findViewById(R.id.labelTarifa);
        this.textConductor = this.findViewById(R.id.textConductor);
        this.textNumPlaca = this.findViewById(R.id.textNumPlaca);
        this.textVehiculo = this.findViewById(R.id.textVehiculo);
        this.textTelefono = this.findViewById(R.id.textTelefono);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean res = false;
        switch (menuItem.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, closes the activity.
            case android.R.id.home:
                finish();
                res = true ;
                break;
            default:
                res = super.onOptionsItemSelected(menuItem);
                break;
        }
        return res;
    }

    /**
     * Loads the service details and then starts the route load, or leaves it to onMapReady when the
     * map is not ready yet. The dialog is created only if none is currently showing.
     */
    private class ClaseCargarDatos extends AsyncTask<String, Integer, String> {
        String idServicio = "";

        /**
         * Built in onCreate on the main thread, so the dialog appears before the background load
         * starts.
         */
        private ClaseCargarDatos(String _idServicio){
            idServicio = _idServicio;
            try {
                if (pd == null || !pd.isShowing()) {
                    pd = new ProgressDialog(ViewServicio.this);
                    pd.setTitle("Procesando...");
                    pd.setMessage("Espere por favor...");
                    pd.setCancelable(false);
                    pd.setIndeterminate(true);
                    pd.show();
                }
            }catch (Exception e){
                System.out.println("ManServicio: Error ClaseCargarDatos -> " + e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            SolicitarDatosServ(idServicio);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ClaseCargarRutaGPS rutaGPS = new ClaseCargarRutaGPS();
            // The route is requested only after the details are in, because it is keyed by
            // codSeparacion from field 0. It draws on the map, so it also waits for onMapReady.
            esDatosCargados = true;
            if (mapa != null) rutaGPS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codSeparacion);

            // Dismissed after the route load is handed off, whether or not the map was ready.
            if (pd != null && pd.isShowing()) pd.dismiss();
        }
    }

    /**
     * Fetches the recorded positions for codSeparacion. If any come back, it shows the map, marks
     * the first and last points, fits the camera to them and passes all rows to ClaseFuncGPS.
     */
    private class ClaseCargarRutaGPS extends AsyncTask<String, Integer, String> {

        String[][] ArrayRutas;
        /**
         * Captures mapa when the task object is built; both start sites run the task only when
         * mapa is non-null.
         */
        ClaseFuncGPS clasegps = new ClaseFuncGPS(mapa, ViewServicio.this);

        @Override
        protected String doInBackground(String... params) {
            return funcBaseDatos.DevolverPostHistServ(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result.compareTo("") != 0){
                contentmapa.setVisibility(View.VISIBLE);
                // Split with a backslash between rows and '|' between columns; each row's [0] and
                // [1] are read as latitude and longitude.
                ArrayRutas = funciones.dblSplitString(result,"\\","|");
                int cantpos = ArrayRutas.length;

                MarkerOptions markIni = new MarkerOptions();
                LatLng posicionIni = new LatLng(Double.parseDouble(ArrayRutas[0][0]), Double.parseDouble(ArrayRutas[0][1]));
                markIni.position(posicionIni);
                markIni.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pos_orig));
                MarkerOptions markFin = new MarkerOptions();
                // With a single row, the start and end markers share one position.
                LatLng posicionFin = new LatLng(Double.parseDouble(ArrayRutas[cantpos-1][0]), Double.parseDouble(ArrayRutas[cantpos-1][1]));
                markFin.position(posicionFin);
                markFin.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pos_dest));
                mapa.addMarker(markIni);
                mapa.addMarker(markFin);
                LatLngBounds.Builder b = new LatLngBounds.Builder();
                b.include(posicionIni);
                b.include(posicionFin);
                LatLngBounds bounds = b.build();
                try{
                    // Padding is 100 pixels; newLatLngBounds throws IllegalStateException if the
                    // map has not been laid out yet, and the catch then leaves the camera where it
                    // was.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                    mapa.moveCamera(cu);
                }catch (IllegalStateException e){}

                clasegps.MostarRutaServicio(ArrayRutas);
            }else{
                // An empty reply hides the map area.
                contentmapa.setVisibility(View.GONE);
            }
        }
    }
}
