/*
 * Drives the first page of a service form: the origin and destination addresses and zones, the
 * fare, the payment type and the notes. onCreateView chooses its work from the static
 * ManServContenedor.modo. On "0" it starts a location client for a single fix, which it turns into
 * a street address. On "1" it shows a stored service. On "2" it restores the zones and addresses
 * and looks up the fare. The page reads and writes ManServContenedor's static fields (DireccIni,
 * tarifa, latitudini, longitudini), which carry the state shared with the other pages. The origin
 * and destination rows hand control to MenuPrincipal and finish the activity, and the next button
 * moves the container to page 1.
 */
package brilavan.proyectos.contuusucorpviascar.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseFuncGPS;
import brilavan.proyectos.contuusucorpviascar.Dialog.DialogListaDetalle;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncTexto;
import brilavan.proyectos.contuusucorpviascar.ManServContenedor;
import brilavan.proyectos.contuusucorpviascar.MenuPrincipal;
import brilavan.proyectos.contuusucorpviascar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManServicio1 extends Fragment {

    /**
     * Static, so every instance and the inner tasks share one context and one database helper,
     * whichever was set last by newInstance or onCreate.
     */
    private static Context context;
    private static FuncBaseDatos funcBaseDatos;
    private ProgressDialog pd = null;
    /**
     * Used as the name of the SharedPreferences file opened in newInstance.
     */
    public static final String TAG = "MyPreferences";
    private static SharedPreferences mPrefs;
    private LinearLayout layoutOrigen;
    private LinearLayout layoutDestino;
    private LinearLayout layoutTarifa;
    private LinearLayout layoutTipPago;
    public EditText editObserv;
    private TextView editDireccFin;
    private TextView editDireccIni;
    /**
     * Static, so it holds the label from the most recently created view. Each onCreateView
     * replaces it for all instances.
     */
    public static TextView labelTipPago;
    private TextView labelTarifa;
    private TextView textZonaIni, textZonaFin;
    private Button buttonSiguiente;

    private View rootView=null;
    /**
     * Stays null unless modo is "0". onDestroyView checks for null before releasing the client.
     */
    private UbicGpsMovil ubiGPS=null;
    private TextView textCodSep;
    private LinearLayout LayoutCodSep;

    /**
     * Stores the context, preferences and database helper in static fields shared by every
     * instance. onCreate sets the context and helper again from the fragment's own activity, which
     * is the one a fragment recreated without this call has. ClaseBuscarTarifa and UbicGpsMovil
     * read them, and each call replaces them for all instances.
     */
    public static ManServicio1 newInstance(Context _context) {
        context=_context;
        mPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        funcBaseDatos = new FuncBaseDatos(context);
        return new ManServicio1();
    }

    /**
     * These hold real values only after onCreateView runs with modo "2". In that case idZonaIni
     * and idZonaFin are the keys ClaseBuscarTarifa passes to the fare lookup.
     */
    private String idZonaIni="", idZonaFin="";
    private String ZonaIni="", ZonaFin="";
    private String DireccIni="", DireccFin="";
    private String tarifa="";

     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared static context to this fragment's own activity, overriding whatever
        // newInstance stored.
        context=getActivity();
        funcBaseDatos = new FuncBaseDatos(context);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.manserviciocorp1, container, false);

        LayoutCodSep=rootView.findViewById(R.id.LayoutCodSep);
        layoutOrigen=rootView.findViewById(R.id.layoutOrigen);
        layoutDestino=rootView.findViewById(R.id.layoutDestino);
        layoutTarifa=rootView.findViewById(R.id.layoutTarifa);
        layoutTipPago=rootView.findViewById(R.id.layoutTipPago);

        textCodSep=rootView.findViewById(R.id.textCodSep);
        editDireccIni=rootView.findViewById(R.id.editDireccIni);
        editDireccFin=rootView.findViewById(R.id.editDireccFin);
        textZonaIni=rootView.findViewById(R.id.textZonaIni);
        textZonaFin=rootView.findViewById(R.id.textZonaFin);
        labelTarifa=rootView.findViewById(R.id.labelTarifa);
        labelTipPago =rootView.findViewById(R.id.labelTipPago);

        editObserv = rootView.findViewById(R.id.editObserv);
        buttonSiguiente=rootView.findViewById(R.id.buttonSiguiente);

        layoutOrigen.setOnClickListener(mClicked);
        layoutDestino.setOnClickListener(mClicked);
        buttonSiguiente.setOnClickListener(mClicked);
        layoutTipPago.setOnClickListener(mClicked);

        // The config string is parsed as an int, so a non-numeric resource throws
        // NumberFormatException while the view is created. The value 1 hides the notes field, and
        // any other number leaves it shown.
        if(Integer.parseInt(getString(R.string.conf_txtobserv))==1){
            editObserv.setVisibility(View.GONE);
        }


        // The same rule applies to the fare row: 1 hides it.
        if(Integer.parseInt(getString(R.string.conf_tiptarif))==1){
            layoutTarifa.setVisibility(View.GONE);
        }

        // The task first runs 5000 ms after scheduling and posts a cancel of the timer to the UI
        // thread, so the timer stops after its first run. If the fragment is detached by then,
        // getActivity() returns null, the call throws, and the catch cancels the timer directly.
        if (ManServContenedor.modo.compareTo("0")==0){
            final Timer timerbutdireccini =new Timer();
            TimerTask doAny = new TimerTask() {
                @Override
                public void run() {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timerbutdireccini.cancel();
                            }
                        });
                    } catch (Exception e){ timerbutdireccini.cancel(); }
                }
            };
            timerbutdireccini.schedule(doAny, 5000, 5000);
            // The constructor connects at once, so the location callbacks may arrive before or
            // after this method returns.
            ubiGPS=new UbicGpsMovil(context);
        }

        // These are separate ifs, not else-ifs. Since modo is compared by exact string, at most
        // one of "0", "1" or "2" matches, and any other value leaves the view as inflated.
        if (ManServContenedor.modo.compareTo("0")==0){
            LayoutCodSep.setVisibility(View.GONE);
        }

        if (ManServContenedor.modo.compareTo("1")==0){
            LayoutCodSep.setVisibility(View.VISIBLE);
            CargarDatosServicio();
        }
        if (ManServContenedor.modo.compareTo("2")==0) {
            ZonaIni=ManServContenedor.ZonaIni;
            idZonaIni=ManServContenedor.idZonaIni;
            DireccIni=ManServContenedor.DireccIni;
            ZonaFin=ManServContenedor.ZonaFin;
            idZonaFin=ManServContenedor.idZonaFin;
            DireccFin=ManServContenedor.DireccFin;
            editDireccIni.setText(DireccIni);
            editDireccFin.setText(DireccFin);
            textZonaIni.setText(ZonaIni);
            textZonaFin.setText(ZonaFin);

            // The fare is looked up only when a destination zone is known. An empty ZonaFin leaves
            // labelTarifa with its layout text.
            if (ZonaFin.compareTo("")!=0){
                ClaseBuscarTarifa claseBuscarTarifa =new ClaseBuscarTarifa();
                claseBuscarTarifa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        return rootView;
    }

    /**
     * Copies the stored service from the container's static fields into the views. The fare is
     * shown with the "S/ " prefix, so a tarifa of "12.50" displays as "S/ 12.50".
     */
    private void CargarDatosServicio() {
        textCodSep.setText(ManServContenedor.codSeparacion);
        textZonaIni.setText(ManServContenedor.ZonaIni);
        editDireccIni.setText(ManServContenedor.DireccIni);
        textZonaFin.setText(ManServContenedor.ZonaFin);
        editDireccFin.setText(ManServContenedor.DireccFin);
        editObserv.setText(ManServContenedor.Observ);
        labelTarifa.setText("S/ "+ManServContenedor.tarifa);
    }

    /**
     * One listener serves all four clickable views and dispatches on the view id.
     */
    View.OnClickListener  mClicked = new View.OnClickListener(){

        AlertDialog.Builder butalert;
        // The bundle and the dialog fragment are created once per listener, so every tap on the
        // payment row reuses the same instances.
        Bundle bundle = new Bundle();
        DialogListaDetalle listaDetalle = new DialogListaDetalle();

        @Override
        public void onClick(View v) {
            System.out.println("button is clicked: " + v.getId());
            switch (v.getId()) {
                case R.id.layoutOrigen:
                    // The origin row passes 2 and the destination row passes 3 to MenuPrincipal.
                    // Both then finish this activity, which ends the form.
                    MenuPrincipal.ProcesarMostrarUnidades(2);
                    getActivity().finish();
                    break;
                case R.id.layoutDestino:
                    MenuPrincipal.ProcesarMostrarUnidades(3);
                    getActivity().finish();
                    break;
                case R.id.layoutTipPago:
                    // The dialog receives modo 1 and codmanserv 2. It is shown with the platform
                    // fragment manager rather than the support one.
                    bundle.putInt("modo", 1);
                    bundle.putInt("codmanserv", 2);
                    listaDetalle.setArguments(bundle);
                    listaDetalle.show(getActivity().getFragmentManager(), "Fragment mostrar lista");
                    break;
                case R.id.buttonSiguiente:
                    // The cast requires the host activity to be ManServContenedor; any other host
                    // throws ClassCastException here.
                    ManServContenedor manServContenedor=(ManServContenedor)getActivity();
                    manServContenedor.MoverPagina(1);
                    break;
            }
        }};

    /**
     * Runs the fare lookup on the thread pool and publishes the result on the UI thread. Its own
     * tarifa field shadows the outer one, so the result reaches the screen only through
     * onPostExecute.
     */
    private class ClaseBuscarTarifa extends AsyncTask<String, Integer, String> {
        String tarifa="";
        @Override
        protected String doInBackground(String... strings) {

            // The first argument is an empty string. The zone ids come from the outer fragment's
            // fields, which were set in mode "2" before this task started.
            tarifa= funcBaseDatos.DevolverTarifaCliZona("", idZonaIni, idZonaFin);

            // The result travels through the tarifa field rather than the return value, so
            // onPostExecute ignores its parameter.
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Writing the container field as well as the label lets the later pages read the fare.
            ManServContenedor.tarifa=tarifa;
            labelTarifa.setText("S/ "+tarifa);
        }
    }

    /**
     * Wraps a GoogleApiClient for the fused location provider. It exists to get one location,
     * store its coordinates in ManServContenedor, and fill editDireccIni with the matching
     * address.
     */
    public class UbicGpsMovil implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, LocationListener {

        protected  GoogleApiClient mGoogleApiClient;
        protected LocationRequest mLocationRequest;
        Context context;
        private static final int MILLISECONDS_PER_SECOND = 1000;
        public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
        /**
         * 1000 * 5 gives a requested interval of 5000 ms, and the fastest interval below works out
         * to 1000 * 1 = 1000 ms.
         */
        private static final long UPDATE_INTERVAL =
                MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
        private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
        private static final long FASTEST_INTERVAL =
                MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

        /**
         * Builds the location request before the client, because onConnected uses mLocationRequest
         * as soon as the connection completes.
         */
        UbicGpsMovil(Context _context) {

            context =_context;
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

            buildGoogleApiClient();

        }

        /**
         * If building or connecting throws, the error is only printed. No callbacks then arrive,
         * and mGoogleApiClient may remain null.
         */
        protected synchronized void buildGoogleApiClient() {
            try {
                mGoogleApiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();

                mGoogleApiClient.connect();

            } catch (Exception e) {
                System.out.println("SERVGPS: Error - " + e.getMessage());
            }

        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            // Updates are requested before the last known location is read. A cached fix is
            // handled at once, and AnalizarUbicacion then removes the updates. With no cached fix,
            // the settings alert is shown and the pending updates deliver the first fix to
            // onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            try {
                Location LocatAnterior = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (LocatAnterior != null) {
                    AnalizarUbicacion(LocatAnterior);
                } else {
                    showSettingsAlert();
                }

            } catch (Exception e) {
                System.out.println("SERVGPS: Error onConnected " + e.getMessage());
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Reconnecting makes onConnected run again, which requests updates anew.
            mGoogleApiClient.connect();
        }

        @Override
        public void onLocationChanged(Location location) {
            AnalizarUbicacion(location);
        }

        /**
         * Each fix overwrites the container's start coordinates, then resolves the address on the
         * thread pool.
         */
        private void AnalizarUbicacion(Location location) {
            String latitud = String.valueOf(location.getLatitude());
            String longitud = String.valueOf(location.getLongitude());
            ManServContenedor.latitudini = String.valueOf(location.getLatitude());
            ManServContenedor.longitudini= String.valueOf(location.getLongitude());

            ClaseGetAddressGeocoder claseGetAddress= new ClaseGetAddressGeocoder();
            claseGetAddress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);

            // A single fix is enough: stop updates once a location is received
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
        }

        /**
         * Calls the Google geocoding web service with "lat,lng" as placesName, for example
         * "-12.05,-77.04". The body is read only on HTTP 200. On any other status or an
         * IOException the buffer stays empty, new JSONObject("") throws a JSONException, and the
         * caught exception leaves the empty object to be returned. The result is therefore never
         * null.
         */
        protected JSONObject getLocationFormGoogle(String placesName) {

            HttpURLConnection c = null;
            URL u = null;
            InputStreamReader is = null;
            StringBuffer stringBuilder =new StringBuffer();

            String apiRequest = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+placesName+"&ka&sensor=false";

            try {
                u = new URL(apiRequest);
                c = (HttpURLConnection) u.openConnection();
                c.connect();
                switch (c.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        is = new InputStreamReader(new BufferedInputStream(c.getInputStream()), "UTF-8");
                        int ch ;

                        // The reply is UTF-8, so each char read is a whole decoded character.
                        while ((ch = is.read()) != -1 )
                        {
                            stringBuilder.append((char) ch);
                        }
                        is.close();
                        break;
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                // The connection is released whether the read succeeded, failed, or never started.
                if (c != null) c.disconnect();
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return  jsonObject;
        }

        /**
         * Looks only at the first entry of "results" and scans its address components in order. It
         * returns the long_name of the first component whose types include "route". It returns
         * null for an empty object (as from a failed fetch), an empty results array, no route
         * component, or a JSON error.
         */
        protected  String getCityAddress(JSONObject result){
            JSONArray jsonArray = null;
            if (result.has("results")) {
                try {
                    jsonArray = result.getJSONArray("results");
                    if (jsonArray.length() > 0) {
                        JSONObject main_object = jsonArray.getJSONObject(0);
                        JSONArray address_components = main_object
                                .getJSONArray("address_components");
                        for (int i = 0; i < address_components.length(); i++) {
                            JSONObject component = address_components
                                    .getJSONObject(i);

                            JSONArray mtypes = component.getJSONArray("types");
                            for (int j = 0; j < mtypes.length(); j++) {
                                String mtype = mtypes.getString(j);
                                if (mtype.equals("route")) {
                                    return component.getString("long_name");
                                }
                            }

                        }
                    }
                } catch (JSONException e) {
                e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Shared by both address tasks. It is written on a background thread in doInBackground and
         * read on the UI thread in onPostExecute.
         */
        String addressText="";

        /**
         * Tries the platform Geocoder first and falls back to the web service when it yields no
         * address.
         */
        private class ClaseGetAddressGeocoder extends AsyncTask<Location, Void, String>{

            @Override
            protected String doInBackground(Location... params) {
                Location location =params[0];
                // Uses the device's default locale and asks for at most one result.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                List<Address> addresses = null;
                System.out.println("Coordenadas:" + String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));

                try {
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                }catch (IOException e) {
                    System.out.println("ManServicio: " + e.getMessage());
                    e.printStackTrace();
                } catch (IllegalArgumentException e2) {
                    // Catch invalid latitude or longitude values.
                    System.out.println("Illegal arguments " + Double.toString(location.getLatitude()) +
                            "," + Double.toString(location.getLongitude()) + " passed to address service");
                    e2.printStackTrace();
                }

                // Both an exception, which leaves addresses null, and an empty list lead to the
                // web-service fallback.
                if (addresses != null && addresses.size() > 0) {

                    Address address = addresses.get(0);

                    // getMaxAddressLineIndex returns -1 when the address has no lines, which
                    // yields an empty string instead of an out-of-range read.
                    addressText = (address.getMaxAddressLineIndex() >= 0) ?
                            address.getAddressLine(0) : "";

                } else {

                    // Fall back to the Google geocoding web service
                    final JSONObject result = getLocationFormGoogle(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
                    FuncTexto funcTexto = new FuncTexto();

                    // The route name from the web service is passed through
                    // FuncTexto.ReplaceToAnsi before display. The Geocoder branch above skips that
                    // step.
                    addressText=funcTexto.ReplaceToAnsi(getCityAddress(result));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the UI thread, so the shared container field and the view are updated
                // together.
                ManServContenedor.DireccIni=addressText;
                editDireccIni.setText(addressText);
            }
        }

        /**
         * Like ClaseGetAddressGeocoder, but it uses only the web service and stores the route name
         * without ReplaceToAnsi.
         */
        private class ClaseGetAddressHttp extends AsyncTask<Location, Void, String>{

            @Override
            protected String doInBackground(Location... params) {
                Location location =params[0];
                final JSONObject result = getLocationFormGoogle(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
                addressText=getCityAddress(result);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                ManServContenedor.DireccIni=addressText;
                editDireccIni.setText(addressText);
            }
        }

        public void showSettingsAlert(){
            // Built with the context given to the constructor and the DialogStyleMini style.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.DialogStyleMini);

            // Setting Dialog Title
            alertDialog.setTitle("GPS configuración");

            // Setting Dialog Message
            alertDialog.setMessage("GPS desactivado. Debe ingresar a configuración y activarlo");

            // On pressing Settings button
            alertDialog.setPositiveButton("Configurar", new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // UbicGpsMovil is an inner class, so this is the fragment's startActivity. It
                    // requires the fragment to still be attached when the button is pressed.
                    startActivity(intent);
                }
            });
            // on pressing cancel button
            alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // Showing Alert Message
            alertDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A location client still connecting or waiting for its first fix is released with the view
     * that started it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only modo "0" creates ubiGPS, so the other modes have nothing to release.
        if (ubiGPS != null)
            ClaseFuncGPS.LiberarClienteGps(ubiGPS.mGoogleApiClient, ubiGPS);
    }

}
