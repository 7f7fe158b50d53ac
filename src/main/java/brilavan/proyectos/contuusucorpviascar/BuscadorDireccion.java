/*
 * Activity that turns text typed by the user into a pick list of geocoded places and returns the
 * chosen point to the map. Each text change, tap of the search or clear button, or keyboard search
 * action calls BuscarDirecciones. That method cancels the running ClaseBuscarDireccXTexto task and
 * starts a new one. The task merges four Geocoder queries in the background, then rebuilds the
 * table on the UI thread, listing only results with country code PE. Tapping a row looks its point
 * up in the shared addresses field by row id, may move the map camera, and closes the activity.
 * Two helpers fetch Google reverse-geocoding JSON and pull the route name out of it.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import brilavan.proyectos.contuusucorpviascar.Clases.ClasePoligZonas;
import brilavan.proyectos.contuusucorpviascar.Clases.TipoZona;
import brilavan.proyectos.contuusucorpviascar.Fragment.UbicGpsCliente;
import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscadorDireccion extends AppCompatActivity {

    public static final String TAG = "MyPreferences";
    /**
     * Opened in onCreate under the TAG name in private mode.
     */
    private static SharedPreferences mPrefs;

    private Funciones funciones = new Funciones();
    private ClasePoligZonas clasePoligZonas = new ClasePoligZonas();

    /**
     * Read from the launching intent; the row click handler only moves the camera when this is 0
     * and otherwise just closes the activity.
     */
    private int modo = 0;

    private View mLoadingView;

    private ScrollView scrollDirecciones;
    private TableLayout tl;
    /**
     * Inflated once in onCreate without being attached to tl, so it can be appended under the
     * empty-list message on every search; tl.removeAllViews() detaches it before it is added
     * again.
     */
    private ViewGroup ejemDirecc = null;

    private EditText editDirecc;
    private ImageButton butBuscar, butBorrar;

    /**
     * Holds the latest search task so the next search can cancel it before starting.
     */
    private ClaseBuscarDireccXTexto clasebuscar = null;
    /**
     * Results published by the last completed search; row ids index into this list, so it must not
     * change between building rows and a tap.
     */
    List<Address> addresses = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        setContentView(R.layout.buscadordireccion);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The activity must be started with extras; getInt yields 0 when the "modo" key is
        // missing, but getExtras() itself returns null when no extras were passed.
        modo = getIntent().getExtras().getInt( "modo" );

        mLoadingView = findViewById(R.id.loading_giro);

        tl = findViewById(R.id.tablaDirecciones);
        // attachToRoot is false, so the view gets tl's layout params without being added to it
        // yet.
        ejemDirecc = (ViewGroup) getLayoutInflater().inflate(R.layout.base_direcejemplo, tl, false);

        editDirecc = findViewById(R.id.editDirecc);
        butBuscar = findViewById(R.id.butBuscar);
        butBorrar = findViewById(R.id.butBorrar);

        scrollDirecciones = findViewById(R.id.scrollDirecciones);

        editDirecc.setOnEditorActionListener(mEdActListener);
        editDirecc.addTextChangedListener(textChange);

        butBuscar.setOnClickListener(mClicked);
        butBorrar.setOnClickListener(mClicked);
    }

    private View.OnClickListener mClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.butBuscar:
                    BuscarDirecciones();
                    break;
                case R.id.butBorrar:
                    // setText("") already fires the text watcher, which starts a search; the
                    // explicit call then cancels that task and starts another one for the same
                    // empty text.
                    editDirecc.setText("");
                    BuscarDirecciones();
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener mEdActListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
            switch (tv.getId()) {
                case R.id.editDirecc:
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        //Si se pulsa el botón Buscar del teclado
                        BuscarDirecciones();
                    }
                    break;
            }

            // Returning true consumes every editor action on this field, not only the search
            // action.
            return true;
        }
    };

    /**
     * Verifica cuando han cambiado
     */
    private TextWatcher textChange = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, including programmatic ones, so each keystroke replaces the
            // previous search.
            BuscarDirecciones();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void BuscarDirecciones() {
        // The list stays hidden and the spinner stays visible until some task's onPostExecute
        // runs; a cancelled task never reaches it.
        scrollDirecciones.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);

        // Cancelling keeps an older, slower search from overwriting the results of a newer one.
        if (clasebuscar != null)
            clasebuscar.cancel(true);
        clasebuscar = new ClaseBuscarDireccXTexto();
        // The thread pool lets the new task start at once instead of queuing behind a cancelled
        // one that may still be blocked inside the Geocoder.
        clasebuscar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clase para realizar la acción de demora en la App
     * principal con un hilo (thread), dado que la
     * conexión es más lenta que la ejecución de la app.
     */
    private class ClaseBuscarDireccXTexto extends AsyncTask<String, Integer, String> {

        Geocoder geocoder;
        /**
         * Field initializers run when the task is constructed in BuscarDirecciones on the UI
         * thread, so the search text is captured then and the background thread never reads the
         * EditText.
         */
        String TextBusqueda = editDirecc.getText().toString().trim();
        List<Address> addressesNombre = null;
        List<Address> addressesCalle = null;
        List<Address> addressesAve = null;
        List<Address> addressesPasaje = null;
        /**
         * This search's own result. Only onPostExecute publishes it, which a cancelled task never
         * reaches.
         */
        List<Address> encontradas = null;

        /**
         * Busca con el Geocoder las direcciones que coinciden con el texto
         */
        @Override
        protected String doInBackground(String... params) {

            encontradas = null;

            try {
                // Kept in a field because onPostExecute reuses it for reverse lookups; it is
                // non-null whenever encontradas is non-null.
                geocoder = new Geocoder(BuscadorDireccion.this, Locale.getDefault());

                // Each query asks for at most 10 matches, so the merged list holds at most 40
                // entries.
                addressesNombre = geocoder.getFromLocationName(TextBusqueda, 10);

                addressesCalle = geocoder.getFromLocationName("calle " + TextBusqueda, 10);
                addressesAve = geocoder.getFromLocationName("av " + TextBusqueda, 10);
                addressesPasaje = geocoder.getFromLocationName("pasaje " + TextBusqueda, 10);

                int t;
                int r;
                boolean esNuevo;

                // Appends each "calle" match unless an entry with exactly equal latitude and
                // longitude is already in addressesNombre. Because the inner loop re-reads the
                // size, entries appended earlier are compared too. For example, plain results
                // A(-12.05,-77.04) plus "calle" results at the same point and at B add only B.
                for( t =0; t < addressesCalle.size(); t++ )
                {
                    esNuevo = true;
                    for( r = 0; r < addressesNombre.size(); r++ )
                    {
                        if( addressesCalle.get(t).getLatitude() == addressesNombre.get(r).getLatitude() &&
                                addressesCalle.get(t).getLongitude() == addressesNombre.get(r).getLongitude() )
                        {
                            esNuevo = false;
                            break;
                        }
                    }

                    if( esNuevo )
                        addressesNombre.add( addressesCalle.get(t) );
                }

                // Same merge for the "av" results, checked against the plain and "calle" entries
                // already kept.
                for( t =0; t < addressesAve.size(); t++ )
                {
                    esNuevo = true;
                    for( r = 0; r < addressesNombre.size(); r++ )
                    {
                        if( addressesAve.get(t).getLatitude() == addressesNombre.get(r).getLatitude() &&
                                addressesAve.get(t).getLongitude() == addressesNombre.get(r).getLongitude() )
                        {
                            esNuevo = false;
                            break;
                        }
                    }

                    if( esNuevo )
                        addressesNombre.add( addressesAve.get(t) );
                }

                // Same merge for the "pasaje" results; equality is exact on doubles, so points
                // differing by any tiny amount are both kept.
                for( t =0; t < addressesPasaje.size(); t++ )
                {
                    esNuevo = true;
                    for( r = 0; r < addressesNombre.size(); r++ )
                    {
                        if( addressesPasaje.get(t).getLatitude() == addressesNombre.get(r).getLatitude() &&
                                addressesPasaje.get(t).getLongitude() == addressesNombre.get(r).getLongitude() )
                        {
                            esNuevo = false;
                            break;
                        }
                    }

                    if( esNuevo )
                        addressesNombre.add( addressesPasaje.get(t) );
                }

                // Only reached when all four queries and merges succeed; any exception leaves
                // encontradas null, and onPostExecute then shows the empty message.
                encontradas = addressesNombre;

            } catch (Exception e) {
                System.out.println("Error: " + e.getMessage());
            }

            // The result value is unused. The found addresses reach onPostExecute through
            // encontradas.
            return null;
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String strDireccion;
            String strDetalle;
            ViewGroup newView;
            TextView view;
            boolean esListado = false;

            // Publishes the list to the activity so the row click handler reads the same entries
            // the rows were built from.
            addresses = encontradas;

            // Clears rows from the previous search, including the example view and message row.
            tl.removeAllViews();

            try {
                if (addresses != null) {
                    if (addresses.size() > 0) {

                        int t;
                        for (t = 0; t < addresses.size(); t++) {
                            strDireccion = "";
                            strDetalle = "";

                            if (addresses.get(t).getCountryCode() != null) {
                                // Entries with another or no country code get no row, but t still
                                // advances, so row ids keep their position in addresses.
                                if (addresses.get(t).getCountryCode().compareTo("PE") == 0) {
                                    // One listed entry is enough to suppress the empty-list
                                    // message.
                                    esListado = true;

                                    if (addresses.get(t).getAdminArea() != null) {
                                        System.out.println("getAdminArea: " + addresses.get(t).getAdminArea());

                                        strDetalle = addresses.get(t).getAdminArea();
                                    }

                                    if (addresses.get(t).getCountryCode() != null)
                                        System.out.println("getCountryCode: " + addresses.get(t).getCountryCode());

                                    if (addresses.get(t).getCountryName() != null)
                                        System.out.println("getCountryName: " + addresses.get(t).getCountryName());

                                    if (addresses.get(t).getFeatureName() != null) {
                                        List<Address> addresses2 = null;

                                        try {
                                            // Reverse-geocodes the point for one result; its first
                                            // address line becomes the row title. On IOException
                                            // or an empty result the title stays "".
                                            addresses2 = geocoder.getFromLocation(
                                                    addresses.get(t).getLatitude(),
                                                    addresses.get(t).getLongitude(),
                                                    1);

                                        } catch (IOException e) {
                                            System.out.println("BuscarDireccion: " + e.getMessage());
                                            e.printStackTrace();
                                        }

                                        if (addresses2 != null) {
                                            if (addresses2.size() > 0) {
                                                Address address = addresses2.get(0);

                                                // getMaxAddressLineIndex() is -1 when the address
                                                // has no lines.
                                                if (address.getMaxAddressLineIndex() >= 0)
                                                    strDireccion = address.getAddressLine(0);
                                                else {


                                                    strDireccion = "";
                                                }
                                            }
                                        }

                                    }

                                    if (addresses.get(t).getLocality() != null) {
                                        System.out.println("getLocality: " + addresses.get(t).getLocality());

                                        // Joins parts with one space and no leading space: admin
                                        // area "Lima" and locality "Miraflores" give "Lima
                                        // Miraflores".
                                        strDetalle = (strDetalle.compareTo("") == 0 ? "" : strDetalle + " ") + addresses.get(t).getLocality();
                                    }

                                    if (addresses.get(t).getLocale() != null)
                                        System.out.println("getLocale: " + addresses.get(t).getLocale().toString());

                                    System.out.println(addresses.get(t).getLatitude());
                                    System.out.println(addresses.get(t).getLongitude());

                                    System.out.println("----------------------------------");


                                    newView = (ViewGroup)getLayoutInflater().inflate(R.layout.base_direccion, tl, false);
                                    // The 5000 offset is undone in mClickedListDirec to recover t.
                                    newView.setId(5000 + t);
                                    newView.setOnClickListener(mClickedListDirec);
                                    view = newView.findViewById(R.id.txtDireccion);
                                    view.setText(strDireccion);

                                    // Only a result above zero is used, as an index into the zone
                                    // table; the zone name then replaces the sub-admin area in the
                                    // detail text.
                                    int PosZona = clasePoligZonas.AnalizarPuntoPoligono( addresses.get(t).getLatitude(), addresses.get(t).getLongitude() );
                                    if( PosZona > 0 )
                                    {
                                        TipoZona tipoZona = MenuPrincipal.claseVariablesZonas.ArregloGenZonas[ PosZona ];
                                        strDetalle = (strDetalle.compareTo("") == 0 ? "" : strDetalle + " ") + tipoZona.Zona;
                                    }
                                    else
                                    {
                                        if (addresses.get(t).getSubAdminArea() != null) {
                                            System.out.println("getSubAdminArea: " + addresses.get(t).getSubAdminArea());

                                            strDetalle = (strDetalle.compareTo("") == 0 ? "" : strDetalle + " ") + addresses.get(t).getSubAdminArea();
                                        }
                                    }

                                    view = newView.findViewById(R.id.txtDetalle);
                                    view.setText(strDetalle);

                                    tl.addView(newView);
                                }
                            }
                        }

                    }
                }

            } catch (java.lang.IndexOutOfBoundsException ioobe) {
            }

            // True when no row was added: null or empty results, no PE entries, or an index error
            // before the first row.
            if( !esListado )
            {
                System.out.println("Lista vacia");

                TableRow tr = new TableRow(BuscadorDireccion.this);
                tr.setLayoutParams(new WindowManager.LayoutParams( WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT ));

                //Create a TextView to put in the TableRow
                // USE TextView(Context context, AttributeSet attrs, int defStyle)
                TextView labelSinDirecciones = new TextView(BuscadorDireccion.this, null, android.R.attr.textAppearanceLarge);
                // A message row is shown, followed by the example view inflated in onCreate.
                labelSinDirecciones.setText("No existen direcciones");

                TableRow.LayoutParams LabelViewParam = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT,
                        1);
                labelSinDirecciones.setLayoutParams(LabelViewParam);

                //Add it to the empty row
                tr.addView(labelSinDirecciones);


                tl.addView(tr, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));

                tl.addView(ejemDirecc);
            }

            // Restores the list that BuscarDirecciones hid.
            mLoadingView.setVisibility(View.GONE);

            scrollDirecciones.setVisibility(View.VISIBLE);

        }


    }

    /**
     * Handles taps on result rows built in onPostExecute.
     */
    private final View.OnClickListener mClickedListDirec = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String direc = editDirecc.getText().toString().trim();

            // Row id 5003 gives seleccion 3, the same index t used when the row was built.
            int seleccion = v.getId() - 5000;
            LatLng posicion = new LatLng( addresses.get(seleccion).getLatitude(), addresses.get(seleccion).getLongitude() );

            switch (modo) {
                case 0:
                    System.out.println("" + addresses.get(seleccion).getLatitude() + " ++ " + addresses.get(seleccion).getLongitude());

                    // Passes the chosen point to the map screen's static camera method before the
                    // activity closes.
                    UbicGpsCliente.UbicarCamaraZoomOrig( posicion );
                    break;
            }

            // Closes the activity for every modo value, including ones that take no action.
            finish();
        }
    };


    /**
     * Requests reverse-geocoding JSON for a "lat,lng" string and returns it parsed. If the request
     * fails or the status is not 200, the buffer stays empty, parsing throws, and an empty
     * JSONObject is returned.
     */
    protected JSONObject getLocationFormGoogle(String placesName) {
        StringBuffer stringBuilder = new StringBuffer();

        // placesName fills the latlng parameter, so it is expected as "lat,lng". The language
        // parameter is the language code of the default locale.
        String apiRequest = String.format(new Locale("es", "ES"),
                "http://maps.googleapis.com/maps/api/geocode/json?latlng=%s&sensor=true&language="
                        + Locale.getDefault().getLanguage(), placesName);

        URL url = null;
        HttpURLConnection c = null;
        try {
            url = new URL(apiRequest);
            c = (HttpURLConnection) url.openConnection();
            c.connect();

            if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // The reply is JSON in UTF-8, so it is read as characters, not as single bytes.
                InputStreamReader is = new InputStreamReader(new BufferedInputStream(c.getInputStream()), "UTF-8");
                int ch;
                // Reads one character at a time into the buffer until end of stream.
                while ((ch = is.read()) != -1)
                    stringBuilder.append((char) ch);
                is.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the connection is always released once opened.
            if (c != null) c.disconnect();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Returns the long_name of the first address component of the first result whose types include
     * "route". Returns null when "results" is missing or empty, no component has that type, or the
     * JSON does not have the expected shape.
     */
    protected String getCityAddress(JSONObject result) {
        if (result.has("results")) {
            try {
                JSONArray results = result.getJSONArray("results");

                if (results.length() > 0) {
                    JSONObject r = results.getJSONObject(0);
                    JSONArray typesA = r.getJSONArray("address_components");

                    for (int i = 0; i < typesA.length(); i++) {
                        JSONObject scope = typesA.getJSONObject(i);
                        JSONArray types = scope.getJSONArray("types");
                        for (int j = 0; j < types.length(); j++) {
                            if (types.getString(j).equals("route")) {
                                return scope.getString("long_name");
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rst;

        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes the activity the same way the back action
            // does.
            case android.R.id.home:
                finish();
                rst = true;
                break;
            default:
                rst = super.onOptionsItemSelected(item);
        }

        return rst;
    }
}
