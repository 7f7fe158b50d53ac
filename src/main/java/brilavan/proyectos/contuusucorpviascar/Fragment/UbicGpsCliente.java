/*
 * Lets the user pick a pickup and a destination on a Google map by panning it, turns each camera
 * centre into an address, and starts a service-request activity with the chosen points; when a
 * pending service exists it loads it, draws its points and follows the driver's position. The map
 * arrives in onMapReady, which sets up the location request and the GoogleApiClient; onConnected
 * takes a single GPS fix that recentres the camera. Each camera stop in modes 0 to 3 runs a
 * reverse-geocode task whose result replaces PuntoRecojo or PuntoDestino. modoSeleccion is the
 * shared state read by the button handler, the camera listener and the geocode result. newInstance
 * must run first, because the context and preferences it stores are static fields used throughout.
 */
package brilavan.proyectos.contuusucorpviascar.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import brilavan.proyectos.contuusucorpviascar.BuscadorDireccion;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseFuncGPS;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseGCM;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseMensaje;
import brilavan.proyectos.contuusucorpviascar.Clases.ClasePoligZonas;
import brilavan.proyectos.contuusucorpviascar.Clases.TipoDireccion;
import brilavan.proyectos.contuusucorpviascar.Clases.TipoMovilCond;
import brilavan.proyectos.contuusucorpviascar.Clases.TipoZona;
import brilavan.proyectos.contuusucorpviascar.Dialog.DialogListCalificador;
import brilavan.proyectos.contuusucorpviascar.Dialog.DialogUnidPunto;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;
import brilavan.proyectos.contuusucorpviascar.ManServContenedor;
import brilavan.proyectos.contuusucorpviascar.ManServicioCont;
import brilavan.proyectos.contuusucorpviascar.MenuPrincipal;
import brilavan.proyectos.contuusucorpviascar.R;

import org.json.JSONObject;

public class UbicGpsCliente extends Fragment implements
        OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnMarkerClickListener {

    /**
     * Static and written only by newInstance, so every instance shares the context from the latest
     * call; the info window views, the GoogleApiClient builder and the polygon fill colours all
     * read it.
     */
    private static Context context = null;
    private static SharedPreferences mPrefs;
    public static final String TAG = "MyPreferences";

    /**
     * The same action string is the filter registered in onCreate and the value receiverMensajeria
     * compares against.
     */
    private final String ACTION_REVSERVICIO = "brilavan.proyectos.ACTION_REVSERVICIO";

    /**
     * Update intervals in milliseconds: 1000 * 10 = 10000 for the normal interval and 1000 * 1 =
     * 1000 for the fastest; both are fixed when the class initialises, so a later change to
     * UPDATE_INTERVAL_IN_SECONDS does not reach UPDATE_INTERVAL.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;
    public static int UPDATE_INTERVAL_IN_SECONDS = 10;
    private static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    private static final long FASTEST_INTERVAL =
            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    /**
     * The request code passed to startResolutionForResult in callbackgps.
     */
    private static final int REQUEST_CODE_LOCATION = 1;
    private ProgressDialog pd = null;

    /*
    * Define un objeto request que es usado con el servicio de ubicacion
    * para poder realizar operaciones de ubicacion
    * */
    private LocationRequest mLocationRequest;

    private SupportMapFragment mapFragment = null;
    /**
     * Stays null until onMapReady, so marker, polygon and camera helpers that use it depend on the
     * map having loaded.
     */
    private GoogleMap mapa = null;
    private UiSettings settingsmap;

    //GPS
    private static ClaseFuncGPS funcionGps = null;
    /**
     * Built inside onMapReady, so connecting and location updates begin only once the map is
     * ready; onDestroy disconnects it.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * esClikMap is set by a map touch (setTouchEvent or the click listener) and cleared by the
     * my-location button; esCameraChange is set when the camera moves after such a touch.
     */
    private boolean esCameraChange = false;
    private boolean esClikMap = false;
    /**
     * Overwritten with every GPS fix received in onLocationChanged.
     */
    private LatLng ultimaPosicion = null;
    /**
     * Zoom level seen at the last camera change, starting at 15; UbicarCamara reuses it, so
     * recentring on a point keeps the zoom the user chose.
     */
    private float ZoomActual = 15;

    /**
     * Current pickup and destination. Each geocode result replaces the whole object rather than
     * editing it, which is what lets the two saved references below keep earlier points.
     */
    private TipoDireccion PuntoRecojo = new TipoDireccion();
    private TipoDireccion PuntoDestino = new TipoDireccion();
    /**
     * References to the points as they were when a selection mode was entered;
     * SolicitarServicio(true) puts them back, and mode 0 resets them to empty objects.
     */
    private TipoDireccion PuntoOrigAnterior = new TipoDireccion();
    private TipoDireccion PuntoDestAnterior = new TipoDireccion();

    private Marker MarkMovil = null;

    /**
     * Zone holding the latest camera centre, set by ProcesarZona; its id and name are copied into
     * every geocode result, and it becomes an empty TipoZona when the point lies in no zone.
     */
    private TipoZona PoligonZonaPosGPS = new TipoZona();
    private List<TipoZona> ArrayPoligServVSCond = new ArrayList<>();
    private List<TipoDireccion> ArrayOrigDestServicio = new ArrayList<>();
    private List<TipoMovilCond> ArrayVehiculosDisponibles = new ArrayList<>();

    private Funciones functions = new Funciones();
    /**
     * Vehicle and driver of the pending service: CargarDatosMovil fills the descriptive fields,
     * polling updates latlng, and Marcador holds its map marker.
     */
    private TipoMovilCond MovilRastreo = new TipoMovilCond();
    private ClasePoligZonas clasePoligonos = new ClasePoligZonas();
    private ClaseMensaje classmessage = null;
    private FuncBaseDatos funcBaseDatos = null;
    /**
     * The loop treated as current; a finished loop clears the vehicle marker only while it is
     * still the one stored here.
     */
    private DemonioSeguimientoCond demonioSeguimientoCond = null;
    /**
     * Latest reverse-geocode task, kept so the next camera change can cancel it before starting
     * another.
     */
    private ClaseBuscarDireccLatLon direccposicion = null;

    /**
     * Screen mode: 0 and 2 choose the pickup, 1 and 3 choose the destination, 4 only records the
     * value, and 5 follows a loaded service; camera changes geocode only in modes 0 to 3.
     */
    private int modoSeleccion = 0;
    private ClaseGCM claseGCM = null;
    /**
     * Driver id whose photo was last requested; it starts empty, so the first loaded driver always
     * triggers a fetch.
     */
    private String idConductorAnt = "";
    private int estadoejecutar = 0;
    private String idZonaActual = "";

    //Views
    private View rootView = null;

    private LinearLayout layoutOrigenDestino;
    private ImageButton butCancelServ;
    private LinearLayout layoutSolicitarServ;
    private LinearLayout layoutMovilServicio;
    private LinearLayout layoutSubSolicitServ;
    private Button butDirecc;
    private Button butSolicitarServ;
    private Button butDestino;
    private TextView labOrigen;
    private ImageView puntBusqGPS;

    private TextView txtOrigenSolicit;
    private TextView txtDestinoSolicit;

    //Datos movil
    private TextView labServConductor;
    private TextView labServPlaca;
    private ImageButton buttonLlamar;
    private ImageView imageConductor;

    private TextView labDistCond;
    private TextView labDuracCond;

    /*Crea el fragmento guardando el contexto y las preferencias*/
    public static UbicGpsCliente newInstance(Context _context) {
        // Because both fields are static, calling this again with another context changes what all
        // existing instances use.
        context = _context;
        // TAG doubles as the preferences file name.
        mPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return new UbicGpsCliente();
    }

    /**
     * Registers the service broadcast receiver on the host activity; onDestroy unregisters it, so
     * the registration lasts from fragment creation to destruction.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classmessage = new ClaseMensaje(getActivity());
        funcBaseDatos = new FuncBaseDatos(getActivity());
        getActivity().registerReceiver(receiverMensajeria, new IntentFilter(ACTION_REVSERVICIO));
    }

    /**
     * Inflates the layout, binds the views and starts the asynchronous map load that ends in
     * onMapReady. The four buttons share mClicked, which tells them apart by view id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ubicgpsclientecorp, container, false);

        layoutOrigenDestino = rootView.findViewById(R.id.layoutOrigenDestino);
        butCancelServ = rootView.findViewById(R.id.butCancelServ);
        layoutSolicitarServ = rootView.findViewById(R.id.layoutSolicitarServ);
        layoutMovilServicio = rootView.findViewById(R.id.layoutMovilServicio);
        layoutSubSolicitServ = rootView.findViewById(R.id.layoutSubSolicitServ);
        labOrigen = rootView.findViewById(R.id.labelOrigen);

        labServConductor = rootView.findViewById(R.id.labServConductor);
        labServPlaca = rootView.findViewById(R.id.labServPlaca);
        labDistCond = rootView.findViewById(R.id.labDistCond);
        labDuracCond = rootView.findViewById(R.id.labDuracCond);

        butDirecc = rootView.findViewById(R.id.butDirecc);
        butSolicitarServ = rootView.findViewById(R.id.butSolicitarServ);
        butDestino = rootView.findViewById(R.id.butDestino);
        buttonLlamar = rootView.findViewById(R.id.buttonLlamar);

        txtOrigenSolicit = rootView.findViewById(R.id.txtOrigenSolicit);
        txtDestinoSolicit = rootView.findViewById(R.id.txtDestinoSolicit);

        puntBusqGPS = rootView.findViewById(R.id.puntBusqGps);

        butDirecc.setOnClickListener(mClicked);
        butSolicitarServ.setOnClickListener(mClicked);
        butDestino.setOnClickListener(mClicked);
        buttonLlamar.setOnClickListener(mClicked);

        imageConductor = rootView.findViewById(R.id.iconConductor);

        /*Para insertar el mapa dentro de un fragment dentro del
        * otro fragment el uso de SupportMapFragment debe usarse getChildFragmentManager
        * * */
        mapFragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map));
        mapFragment.getMapAsync(this);
        return rootView;
    }

    /**
     * Receives the map, wires its listeners and info window, builds the location request, and
     * starts the Play services connection. Enabling the my-location layer requires location
     * permission to be granted beforehand.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        mapa.setMyLocationEnabled(true);
        mapa.setOnMyLocationButtonClickListener(this);

        // The camera listener drives address lookup; together with the marker click handler it is
        // the only map callback registered here.
        mapa.setOnCameraChangeListener(getCameraChangeListener());
        mapa.setOnMarkerClickListener(this);

        // getInfoWindow returns null so the default frame is kept and only the contents come from
        // getInfoContents; returning null contents for a marker with neither title nor snippet
        // lets Maps fall back to its default rendering.
        mapa.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
            @Override
            public View getInfoContents(Marker marker) {
                boolean mostrar = false;
                LinearLayout info = new LinearLayout(context);
                info.setOrientation(LinearLayout.VERTICAL);

                if (marker.getTitle() != null) {
                    mostrar = true;
                    TextView title = new TextView(context);
                    title.setTextColor(Color.BLACK);
                    title.setGravity(Gravity.CENTER);
                    title.setTypeface(null, Typeface.BOLD);
                    title.setText(marker.getTitle());
                    info.addView(title);
                }

                if (marker.getSnippet() != null) {
                    mostrar = true;
                    TextView snippet = new TextView(context);
                    snippet.setTextColor(Color.GRAY);
                    snippet.setText(marker.getSnippet());
                    info.addView(snippet);
                }

                // Neither a title nor a snippet was added, so the empty layout is dropped in
                // favour of the default contents.
                if (!mostrar) info = null;
                return info;
            }
        });

        settingsmap = mapa.getUiSettings();
        settingsmap.setMyLocationButtonEnabled(true);
        settingsmap.setZoomControlsEnabled(false);

        /*Se crea el objeto solicitud de ubicacion mismo que sera utilizado para obtener la
        * ubicacion actual, asimismo establece el intervalo de busqueda y seleccionando el metodo
        * * */
        mLocationRequest = LocationRequest.create();
        // High accuracy, with updates every 10000 ms but accepted as often as every 1000 ms.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        // connect() returns before the connection finishes, so at this point the client is
        // normally not yet connected; the static funcionGps helper is created only in that case,
        // bound to this map and activity.
        buildGoogleApiClient();
        if(! mGoogleApiClient.isConnected()) funcionGps = new ClaseFuncGPS(mapa,getActivity());
    }

    /**
     * In modes 0 to 3 each camera change stores the current zoom and geocodes the new centre; in
     * modes 4 and 5 the case list does not match, so camera moves made while following a driver do
     * not overwrite the chosen points.
     */
    public GoogleMap.OnCameraChangeListener getCameraChangeListener()
    {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                System.out.println("----------------------------------------------------------- onCameraChange");
                switch (modoSeleccion) {
                    case 0://Seleccion de origen con gps
                    case 1://Seleccion de destino con gps
                    case 2://Seleccion de origen mostrar destino
                    case 3://Seleccion de destino mostrar origen
                        // Marks that this camera move follows a user touch on the map.
                        if ( esClikMap ) esCameraChange = true;
                        ZoomActual = mapa.getCameraPosition().zoom;
                        FuncBuscarDireccLatLon(position.target);
                        break;
                }
            }
        };
    }

    /**
     * Returns a listener that only raises esClikMap; it has the same effect as setTouchEvent.
     */
    public GoogleMap.OnMapClickListener getMapClickListener()
    {
        return new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                System.out.println("----------------------------------------------------------- onMapClick");
                esClikMap = true;
            }
        };
    }

    /**
     * Public entry that raises the same touch flag as a map click, for callers outside this
     * fragment.
     */
    public void setTouchEvent()
    {
        System.out.println("----------------------------------------------------------- onMapClick Main");
        esClikMap = true;
    }

    private View.OnClickListener mClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id, since one listener serves all four buttons.
            switch (v.getId()) {
                case R.id.butSolicitarServ:
                    SolicitarServicio(false);
                    break;
                case R.id.butDestino:
                    switch (modoSeleccion)
                    {
                        // The destination button depends on the mode: from 0 it enters destination
                        // selection (mode 1); from 1 it goes back to mode 0, which clears both
                        // points; from 2 or 3 it sends the request again after restoring the saved
                        // points.
                        case 0: ProcesarMostrarUnidades(1); break;
                        case 1: ProcesarMostrarUnidades(0); break;
                        case 2: SolicitarServicio(true); break;
                        case 3: SolicitarServicio(true); break;
                    }
                    break;
                case R.id.butDirecc:
                    // Makes the next onResume skip its pending-service check once, so returning
                    // from the address search keeps the current mode and points.
                    esBusqDireccion = true;
                    Intent BuscarDirecc = new Intent(getActivity(), BuscadorDireccion.class);
                    BuscarDirecc.putExtra("modo",0);
                    startActivity(BuscarDirecc);
                    break;
                case R.id.buttonLlamar:
                    try {
                        // ACTION_CALL dials at once and depends on the call permission; only a
                        // missing handler activity is caught and logged.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:"+MovilRastreo.Telefono));
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException activityException) {
                        Log.e("ViewReserva", "Call failed", activityException);
                    }
                    break;
            }
        }
    };

    /**
     * Opens the service screen chosen by modo_contumov_default with modo "2", an empty service id
     * and the pickup and destination as extras. With esCancelar the saved points are restored
     * first; otherwise mode 0 sends a blank destination and mode 1 sends the current one. Example:
     * tapping Solicitar in mode 0 removes any destination marker and sends "" for all five
     * destination extras.
     */
    private void SolicitarServicio(boolean esCancelar) {
        float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
        boolean esDestBlanco = false;
        Intent manServicio = null;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Value 1 selects ManServContenedor; any other value selects ManServicioCont.
        if(MenuPrincipal.claseVariablesZonas.modo_contumov_default == 1)
        {
            manServicio = new Intent(getActivity(), ManServContenedor.class);
        }
        else
        {
            manServicio = new Intent(getActivity(), ManServicioCont.class);
        }
        manServicio.putExtra("modo","2");
        manServicio.putExtra("idServicio", "");

        if ( esCancelar )
        {
            PuntoRecojo = PuntoOrigAnterior;
            PuntoDestino = PuntoDestAnterior;
        }else{
            switch (modoSeleccion)
            {
                // Only modes 0 and 1 set the flag; modes 2 and 3 keep false and so send the
                // destination.
                case 0: esDestBlanco = true; break;
                case 1: esDestBlanco = false; break;
            }
        }
        manServicio.putExtra("DireccIni", PuntoRecojo.Direccion);
        manServicio.putExtra("idZonaIni", PuntoRecojo.tipZona.idZona);
        manServicio.putExtra("ZonaIni", PuntoRecojo.tipZona.Zona);
        // Coordinates are added only when the pickup has an exact position; otherwise the two
        // extras are absent, unlike a blank destination, which sends empty strings.
        if ( PuntoRecojo.latlng != null)
        {
            manServicio.putExtra("latitudini", String.valueOf(PuntoRecojo.latlng.latitude));
            manServicio.putExtra("longitudini", String.valueOf(PuntoRecojo.latlng.longitude));
        }

        // A blank destination also removes its marker from the map, so the screen matches the
        // request being sent.
        if ( esDestBlanco )
        {
            // The destination is replaced with an empty object only when it had a marker; without
            // one its fields are left as they were, though none of them are sent.
            if ( PuntoDestino.Marcador != null ) {
                PuntoDestino.Marcador.remove();
                PuntoDestino.Marcador = null;
                PuntoDestino = new TipoDireccion();
            }
            manServicio.putExtra("DireccFin", "");
            manServicio.putExtra("idZonaFin", "");
            manServicio.putExtra("ZonaFin", "");
            manServicio.putExtra("latitudfin", "");
            manServicio.putExtra("longitudfin", "");
        }else{
            manServicio.putExtra("DireccFin", PuntoDestino.Direccion);
            manServicio.putExtra("idZonaFin", PuntoDestino.tipZona.idZona);
            manServicio.putExtra("ZonaFin", PuntoDestino.tipZona.Zona);
            if (PuntoDestino.latlng !=null){
                manServicio.putExtra("latitudfin", String.valueOf(PuntoDestino.latlng.latitude));
                manServicio.putExtra("longitudfin", String.valueOf(PuntoDestino.latlng.longitude));
            }
        }

        startActivity(manServicio);
    }

    /**
     * Returning true consumes the click, so Maps skips its default handling and the info window is
     * opened explicitly instead.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return true;
    }

    /**
     * Writes the given distance and duration strings into the driver panel exactly as received.
     */
    public void AsignarDatosMovil(String Distancia, String Duracion)
    {
        System.out.println("paso asignar "+Distancia+" "+Duracion);
        labDistCond.setText(Distancia);
        labDuracCond.setText(Duracion);
    }

    /**
     * Static version that goes through the static funcionGps helper; a null location is ignored,
     * and the helper must already exist after onMapReady.
     */
    public static void UbicarCamaraZoomOrig(LatLng localizacion){
        if (localizacion != null) funcionGps.UbicarCamara(localizacion);
    }

    /**
     * Recentres through the helper at ZoomActual, so the zoom the user had stays; a null location
     * does nothing.
     */
    public void UbicarCamara(LatLng localizacion){
        if (localizacion != null) funcionGps.UbicarCamaraZoom(localizacion, ZoomActual);
    }

    /**
     * Converts a platform Location into a LatLng and recentres the camera on it at the current
     * zoom.
     */
    public void ProcesarUbicacion(Location Localizacion) {
        if (Localizacion != null) {
            LatLng posicion = new LatLng(Localizacion.getLatitude(), Localizacion.getLongitude());
            UbicarCamara(posicion);
        }
    }

    /**
     * Switches the screen between selection and tracking modes. Mode 0 clears the saved service
     * id, the route, every marker and polygon and both points, then asks for a fresh GPS fix.
     * Modes 1 to 3 save the point(s) being edited for cancelling, then return to the existing
     * point or fall back to GPS. Mode 5 shows the driver panel and sets the call button, route and
     * polling from MovilRastreo.idEstServ.
     */
    public void ProcesarMostrarUnidades(int modo)
    {
        System.out.println("ProcesarMostrarUnidades modo="+modo);
        switch (modo)
        {
            case 0:
                // Clearing the stored id makes the next ValidarServicioCargado search for a
                // pending service instead of reloading a known one.
                mPrefs.edit().putString("idServSolicit","").commit();

                PuntoOrigAnterior = new TipoDireccion();
                PuntoDestAnterior = new TipoDireccion();

                // Route, vehicle marker, then pickup and destination markers and zone polygons are
                // removed from the map before the point objects are replaced, since the new
                // objects would no longer reference them.
                funcionGps.BorrarRutaServicio();
                if (MovilRastreo.Marcador != null) {
                    MovilRastreo.Marcador.remove();
                    MovilRastreo.Marcador = null;
                }

                if (PuntoRecojo.Marcador != null){
                    PuntoRecojo.Marcador.remove();
                    PuntoRecojo.Marcador = null;
                }

                if (PuntoRecojo.tipZona!=null && PuntoRecojo.tipZona.Poligono != null) {
                    PuntoRecojo.tipZona.Poligono.remove();
                    PuntoRecojo.tipZona.Poligono = null;
                }
                PuntoRecojo = new TipoDireccion();

                if (PuntoDestino.Marcador != null) {
                    PuntoDestino.Marcador.remove();
                    PuntoDestino.Marcador = null;
                }

                if (PuntoDestino.tipZona!=null && PuntoDestino.tipZona.Poligono != null) {
                    PuntoDestino.tipZona.Poligono.remove();
                    PuntoDestino.tipZona.Poligono = null;
                }
                PuntoDestino = new TipoDireccion();

                modoSeleccion = 0;
                // ActivarGps starts location updates, and onLocationChanged removes them after the
                // first fix, so this amounts to one recentre on the device position.
                ActivarGps();
                labOrigen.setText("Origen - Seleccionar");
                butDestino.setText("Destino >>");
                butSolicitarServ.setText("Solicitar aqui");
                puntBusqGPS.setImageDrawable(getResources().getDrawable(R.drawable.ic_pos_orig));
                puntBusqGPS.setVisibility(View.VISIBLE);
                layoutMovilServicio.setVisibility(View.GONE);
                layoutSolicitarServ.setVisibility(View.GONE);
                layoutSubSolicitServ.setVisibility(View.VISIBLE);

                layoutOrigenDestino.setVisibility(View.VISIBLE);

                break;
            case 1://Seleccionar Destino
                // Both references are saved, so the cancel path in mode 1 restores pickup and
                // destination together.
                PuntoOrigAnterior = PuntoRecojo;
                PuntoDestAnterior = PuntoDestino;
                modoSeleccion = 1;
                // A non-empty address means the point was chosen before, so the camera goes back
                // to it at the current zoom; otherwise a GPS fix recentres the camera. In both
                // cases the camera move triggers a new geocode for this mode.
                if ( PuntoDestino.Direccion.compareTo("")!=0 )
                {
                    UbicarCamara(PuntoDestino.latlng);
                }else{
                    ActivarGps();
                }

                labOrigen.setText("Destino - Seleccionar");
                butDestino.setText("<< Cancelar");
                butSolicitarServ.setText("Solicitar aqui");
                puntBusqGPS.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pos_dest, null));
                break;
            case 2://Seleccionar Origen
                PuntoOrigAnterior = PuntoRecojo;
                modoSeleccion = 2;
                // Same choice as in mode 1, applied to the pickup.
                if ( PuntoRecojo.Direccion.compareTo("")!=0 )
                {
                    UbicarCamara(PuntoRecojo.latlng);
                }else {
                    ActivarGps();
                }

                labOrigen.setText("Origen - Seleccionar");
                butDestino.setText("<< Cancelar");
                butSolicitarServ.setText("Seleccionar origen");
                puntBusqGPS.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pos_orig, null));
                break;
            case 3://Seleccionar Destino
                PuntoDestAnterior = PuntoDestino;
                modoSeleccion = 3;
                if ( PuntoDestino.Direccion.compareTo("")!=0 )
                {
                    UbicarCamara(PuntoDestino.latlng);
                }else{
                    ActivarGps();
                }

                labOrigen.setText("Destino - Seleccionar");
                butDestino.setText("<< Cancelar");
                butSolicitarServ.setText("Seleccionar destino");
                puntBusqGPS.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pos_dest, null));
                break;
            // Only records the mode; the UI is left as it is, and camera changes no longer trigger
            // geocoding.
            case 4:
                modoSeleccion = 4;
                break;
            // Hides the selection controls, shows the driver panel with name and plate, then sets
            // the call button and tracking from the service state.
            case 5:
                modoSeleccion = 5;

                labServConductor.setText(MovilRastreo.Conductor);
                labServPlaca.setText(MovilRastreo.NumPlaca);

                puntBusqGPS.setVisibility(View.GONE);
                layoutSubSolicitServ.setVisibility(View.GONE);
                layoutOrigenDestino.setVisibility(View.GONE);
                butCancelServ.setVisibility(View.GONE);
                layoutSolicitarServ.setVisibility(View.VISIBLE);
                layoutMovilServicio.setVisibility(View.VISIBLE);

                // States 8 and 15 enable calling when a phone number exists; 2 keeps the button
                // locked; 2, 8 and 15 show the vehicle and start polling; 3 and 10 lock calling
                // and clear the route without starting a poll. Any other value leaves only the
                // panel shown.
                switch (MovilRastreo.idEstServ)
                {
                    case 2:
                        // Removing the listener makes taps do nothing, and the locked icon shows
                        // it.
                        buttonLlamar.setOnClickListener(null);
                        buttonLlamar.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.buttelefonolock, null));
                        butCancelServ.setVisibility(View.GONE);
                        if ( MovilRastreo.latlng != null)
                            ProcesoMostrarMovil(MovilRastreo.latlng);
                        MostrarSeguimientoConductor();
                        break;
                    case 3:
                    case 10:
                    buttonLlamar.setOnClickListener(null);
                    buttonLlamar.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.buttelefonolock, null));
                    // Route is erased while the vehicle marker, if present, stays on the map.
                    funcionGps.BorrarRutaServicio();
                    break;
                    case 8:
                        // An empty phone number leaves the button locked even in this state.
                        if ( MovilRastreo.Telefono.compareTo("") != 0 )
                        {
                            buttonLlamar.setOnClickListener(mClicked);
                            buttonLlamar.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.buttelefono, null));
                        }else{
                            buttonLlamar.setOnClickListener(null);
                            buttonLlamar.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.buttelefonolock, null));
                        }
                        butCancelServ.setVisibility(View.GONE);
                        if ( MovilRastreo.latlng != null)
                            ProcesoMostrarMovil(MovilRastreo.latlng);
                        MostrarSeguimientoConductor();
                        break;
                    case 15:
                        if ( MovilRastreo.Telefono.compareTo("") != 0 )
                        {
                            buttonLlamar.setOnClickListener(mClicked);
                            buttonLlamar.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.buttelefono, null));
                        }else{
                            buttonLlamar.setOnClickListener(null);
                            buttonLlamar.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.buttelefonolock, null));
                        }
                        butCancelServ.setVisibility(View.GONE);
                        funcionGps.BorrarRutaServicio();
                        if ( MovilRastreo.latlng != null)
                            ProcesoMostrarMovil(MovilRastreo.latlng);
                        MostrarSeguimientoConductor();
                        break;
                }
                break;
        }
    }

    /**
     * Starts a new polling loop only when none exists or the current one was told to finish; a
     * finished loop may still be sleeping, and the identity check in its onPostExecute keeps it
     * from removing the new loop's marker.
     */
    private void MostrarSeguimientoConductor(){
        if ( demonioSeguimientoCond == null || !demonioSeguimientoCond.isOn() )
        {
            demonioSeguimientoCond = new DemonioSeguimientoCond();
            demonioSeguimientoCond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * One poll of the driver's position. A non-empty "lat|lng" answer that differs from
     * MovilRastreo.latlng is stored and published as 1, which moves the marker; an unchanged
     * position publishes nothing; an empty answer publishes 0, which removes the route and marker.
     * Example: "-12.05|-77.04" becomes LatLng(-12.05, -77.04).
     */
    private class ClaseMostPosCond extends AsyncTask<String, Integer, String>
    {
        LatLng LatLngCond = null;
        @Override
        protected String doInBackground(String... params) {
            String cadena = funcBaseDatos.DevolPosMovilGPS(MovilRastreo.idVehiculo, MovilRastreo.idConductor);
            if ( cadena.compareTo("") != 0 )
            {
                // The first field is read as latitude and the second as longitude.
                String[] Datos = functions.splitString(cadena, "|");
                LatLngCond = new LatLng( Double.parseDouble(Datos[0]), Double.parseDouble(Datos[1]) );
                try{
                    if ( MovilRastreo.latlng==null || (
                            MovilRastreo.latlng.latitude != LatLngCond.latitude ||
                            MovilRastreo.latlng.longitude != LatLngCond.longitude
                            ))
                    {
                        System.out.println("Cambio de posicion movil:"+MovilRastreo.latlng+" "+LatLngCond);
                        // Stored before publishing so ProcesoMostrarMovil, which reads
                        // MovilRastreo.latlng for the route, sees the new position.
                        MovilRastreo.latlng = LatLngCond;
                        publishProgress(1);
                    }
                }catch (Exception e){}
            }else {
                publishProgress(0);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if(values[0] == 1)
            {
                ProcesoMostrarMovil(LatLngCond);
            }else{
                //Si NO se obtuvo posicion geografica, entonces eliminar posicion del movil
                funcionGps.BorrarRutaServicio();
                if (MovilRastreo.Marcador != null) {
                    MovilRastreo.Marcador.remove();
                    MovilRastreo.Marcador = null;
                }
            }
        }
    }



    /**
     * Polling loop for the driver position. Every 5000 ms it asks the UI thread to start one
     * ClaseMostPosCond. After finalizar, the loop exits at its next check, up to 5 s later, and
     * onPostExecute then removes the vehicle marker, unless a newer loop has taken over by then.
     */
    private class DemonioSeguimientoCond extends AsyncTask<String, Integer, Boolean>
    {
        /**
         * Most recent poll task started by this loop; each tick replaces the reference with a new
         * task.
         */
        ClaseMostPosCond claseMostPosCond = null;
        /**
         * Written by finalizar on the UI thread and read by the loop on its worker thread.
         */
        boolean esfin = false;
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread, so each poll task is created and started there, as AsyncTask
            // requires.
            claseMostPosCond = new ClaseMostPosCond();
            claseMostPosCond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            System.out.println("doinbackground demonio sequimientoconductor");
            while( !esfin ){
                // The first poll is requested right away and then one after every 5-second sleep,
                // so stopping takes effect only at the next check.
                publishProgress();

                try {
                    // An interruption only ends the sleep early; the loop re-checks esfin and
                    // continues if it is still false.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {

                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if( esfin && demonioSeguimientoCond == this ) {
                if (MovilRastreo.Marcador!=null){
                    MovilRastreo.Marcador.remove();
                    MovilRastreo.Marcador = null;
                }
            }
        }

        public void finalizar(){
            esfin = true;
        }

        public boolean isOn(){
            return !esfin;
        }

    }//Fin demonio


    /**
     * Creates or moves the vehicle marker, then draws or frames the view by service state: state 2
     * routes the vehicle to the destination and state 8 routes it to the pickup, while 3, 10 and
     * 15 zoom to 16 on the pickup or the vehicle. The route endpoints come from
     * MovilRastreo.latlng, which callers pass in or have just set to the value passed.
     */
    private void ProcesoMostrarMovil(LatLng LatLngCond)
    {
        // The marker is created once and moved afterwards, so repeated polls do not stack markers.
        if ( LatLngCond != null )
        {
            if ( MovilRastreo.Marcador == null ) {
                MarkerOptions MarkPoint = new MarkerOptions();
                MarkPoint.position(LatLngCond);
                MarkPoint.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pos_cond));
                MovilRastreo.Marcador = mapa.addMarker(MarkPoint);
            }else{
                MovilRastreo.Marcador.setPosition(LatLngCond);
            }
        }

        LatLng UbicRecojo;
        LatLng UbicDestino;
        switch (MovilRastreo.idEstServ)
        {
            case 2:
                // Exact destination coordinates or, failing those, the centre of the destination
                // zone; null when neither is known.
                UbicDestino = DevUbicacionDestino();
                if ( UbicDestino != null )
                {
                    // Route input as strings: row 0 holds the vehicle latitude and longitude, row
                    // 1 the target's.
                    String [][]DatPosRuta = new String[2][2];
                    DatPosRuta[0][0] = String.valueOf(MovilRastreo.latlng.latitude);
                    DatPosRuta[0][1] = String.valueOf(MovilRastreo.latlng.longitude);
                    DatPosRuta[1][0] = String.valueOf(UbicDestino.latitude);
                    DatPosRuta[1][1] = String.valueOf(UbicDestino.longitude);
                    // When both endpoints equal the last drawn route, the break leaves the switch
                    // with no redraw and no camera move; the marker has already been moved above.
                    // Example: two polls both returning the same vehicle position toward the same
                    // destination produce one drawing.
                    if ( RastreoOrigenAnt != null && RastreoDestinoAnt != null &&
                            MovilRastreo.latlng.latitude == RastreoOrigenAnt.latitude &&
                            MovilRastreo.latlng.longitude == RastreoOrigenAnt.longitude &&
                            UbicDestino.latitude == RastreoDestinoAnt.latitude &&
                            UbicDestino.longitude == RastreoDestinoAnt.longitude) break;

                    // Records the endpoints just drawn so later identical polls are skipped.
                    RastreoOrigenAnt = MovilRastreo.latlng;
                    RastreoDestinoAnt = UbicDestino;

                    funcionGps.MostarRutaServicio(DatPosRuta);
                    funcionGps.UbicarCamara2puntos(LatLngCond, UbicDestino);
                }else{
                    // With no destination, any route is erased and the camera zooms to 16 on the
                    // vehicle.
                    funcionGps.BorrarRutaServicio();
                    if ( LatLngCond != null )
                        funcionGps.UbicarCamaraZoom(LatLngCond, 16);
                }
                break;
            // No route in these states; the view frames the pickup when its exact position is
            // known, otherwise the vehicle.
            case 3:
            case 10:
                if ( PuntoRecojo.latlng != null ){
                    funcionGps.UbicarCamaraZoom(PuntoRecojo.latlng, 16);
                }else{
                    funcionGps.UbicarCamaraZoom(LatLngCond, 16);
                }
                break;
            // Same as state 2, but routing the vehicle toward the pickup instead of the
            // destination.
            case 8:
                UbicRecojo = DevUbicacionRecojo();
                if ( UbicRecojo != null )
                {
                    String [][]DatPosRuta = new String[2][2];
                    DatPosRuta[0][0] = String.valueOf(MovilRastreo.latlng.latitude);
                    DatPosRuta[0][1] = String.valueOf(MovilRastreo.latlng.longitude);
                    DatPosRuta[1][0] = String.valueOf(UbicRecojo.latitude);
                    DatPosRuta[1][1] = String.valueOf(UbicRecojo.longitude);

                    if ( RastreoOrigenAnt != null && RastreoDestinoAnt != null &&
                            MovilRastreo.latlng.latitude  == RastreoOrigenAnt.latitude &&
                            MovilRastreo.latlng.longitude == RastreoOrigenAnt.longitude &&
                            UbicRecojo.latitude  == RastreoDestinoAnt.latitude &&
                            UbicRecojo.longitude == RastreoDestinoAnt.longitude) break;

                    RastreoOrigenAnt = MovilRastreo.latlng;
                    RastreoDestinoAnt = UbicRecojo;

                    funcionGps.MostarRutaServicio(DatPosRuta);
                    funcionGps.UbicarCamara2puntos(LatLngCond, UbicRecojo);
                }else{
                    funcionGps.BorrarRutaServicio();
                    if ( LatLngCond != null )
                        funcionGps.UbicarCamaraZoom(LatLngCond, 16);
                }
                break;
            case 15:
                if ( PuntoRecojo.latlng != null ){
                    funcionGps.UbicarCamaraZoom(PuntoRecojo.latlng, 16);
                }else{
                    funcionGps.UbicarCamaraZoom(LatLngCond, 16);
                }
                break;
        }
    }

    /**
     * Endpoints of the last route drawn, shared by the state 2 and state 8 branches to skip
     * redrawing unchanged routes.
     */
    LatLng RastreoOrigenAnt = null;
    LatLng RastreoDestinoAnt = null;

    /**
     * Exact pickup coordinates win; otherwise the zone's centre is parsed from CGLat and CGLng
     * when the zone has an id and a non-empty CGLat; otherwise null. Example: latlng null, CGLat
     * "-12.1", CGLng "-77.0" gives LatLng(-12.1, -77.0). CGLng must hold a number whenever CGLat
     * does.
     */
    private LatLng DevUbicacionRecojo(){
        LatLng UbicRecojo = null;
        if ( PuntoRecojo.latlng != null )
        {
            UbicRecojo = PuntoRecojo.latlng;
        }else if ( PuntoRecojo.tipZona !=null && PuntoRecojo.tipZona.idZona.compareTo("") !=0 &&
                PuntoRecojo.tipZona.CGLat.compareTo("") != 0 ){
            UbicRecojo = new LatLng(Double.parseDouble(PuntoRecojo.tipZona.CGLat),
                    Double.parseDouble(PuntoRecojo.tipZona.CGLng));
        }
        return UbicRecojo;
    }

    /**
     * Same rule as DevUbicacionRecojo, applied to the destination point and its zone.
     */
    private LatLng DevUbicacionDestino()
    {
        LatLng UbicDestino = null;
        if ( PuntoDestino.latlng != null )
        {
            UbicDestino = PuntoDestino.latlng;
        }else if ( PuntoDestino.tipZona !=null && PuntoDestino.tipZona.idZona.compareTo("") !=0 &&
                PuntoDestino.tipZona.CGLat.compareTo("") != 0 ){
            UbicDestino = new LatLng( Double.parseDouble(PuntoDestino.tipZona.CGLat),
                    Double.parseDouble(PuntoDestino.tipZona.CGLng));
        }
        return UbicDestino;
    }

    /**
     * Reverse-geocodes the camera centre, passed as latitude and longitude strings. It tries the
     * platform Geocoder first and falls back to the Google web lookup. On the UI thread, the result
     * becomes the pickup in modes 0 and 2 or the destination in modes 1 and 3, using modoSeleccion
     * as it stands when the lookup finishes. A lookup cancelled by a newer one sets nothing.
     */
    private class ClaseBuscarDireccLatLon extends AsyncTask<String, Integer, String>
    {
        /**
         * A new object for each task, so assigning it to PuntoRecojo or PuntoDestino hands over a
         * fresh point and leaves the previous one untouched.
         */
        TipoDireccion PuntoBusqueda = new TipoDireccion();
        @Override
        protected String doInBackground(String... position) {
            try {
                List<Address> addresses = null;
                // Uses the device's default locale and runs on the worker thread.
                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                PuntoBusqueda.latlng = new LatLng(Double.parseDouble(position[0]),
                        Double.parseDouble(position[1]));

                try {
                    // Requests at most one address; an IOException is only logged and leaves
                    // addresses null, which sends control to the web lookup below.
                    addresses = geocoder.getFromLocation(PuntoBusqueda.latlng.latitude,
                            PuntoBusqueda.latlng.longitude, 1);
                } catch (IOException ioException) {
                    System.out.println("ManBusqPosGps: " + ioException.getMessage());
                    ioException.printStackTrace();
                }
                //Se obtuvo posiciones en el listado de direcciones proporcionado por Android
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // getMaxAddressLineIndex is -1 when the address has no lines, in which case
                    // the text becomes empty.
                    PuntoBusqueda.Direccion = (address.getMaxAddressLineIndex() >= 0) ? address.getAddressLine(0) : "";
                    // The zone comes from PoligonZonaPosGPS, which ProcesarZona set on the UI
                    // thread just before this task started.
                    PuntoBusqueda.tipZona.idZona = PoligonZonaPosGPS.idZona;
                    PuntoBusqueda.tipZona.Zona = PoligonZonaPosGPS.Zona;
                }else{//No se pudo obtener posicion con Android, Buscar de Google
                    // The query is the two coordinate strings joined by a comma, e.g.
                    // "-12.05,-77.04".
                    JSONObject result = funcionGps.getLocationFormGoogle(position[0] + "," + position[1]);
                    PuntoBusqueda.Direccion = funcionGps.getCityAddress(result);
                    PuntoBusqueda.tipZona.idZona = PoligonZonaPosGPS.idZona;
                    PuntoBusqueda.tipZona.Zona = PoligonZonaPosGPS.Zona;
                }
            }catch (Exception e){ System.out.println("Error OnCameraChangeListener: "+e.getMessage());}
            // Failures are only logged; PuntoBusqueda keeps whatever fields were set before the
            // error.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Puts the search icon back in place of the progress icon shown while the lookup
                // ran.
                Drawable draw = getResources().getDrawable(R.drawable.lupa);

                butDirecc.setText(PuntoBusqueda.Direccion);
                butDirecc.setCompoundDrawablesWithIntrinsicBounds (null, null, draw, null);

                // Reverses the disabling in FuncBuscarDireccLatLon now that a point is available.
                butSolicitarServ.setEnabled(true);

                // Reads the mode at completion time, so in modes 4 and 5 the address text still
                // appears but neither point changes.
                switch (modoSeleccion)
                {
                    case 0:
                    case 2:
                        PuntoRecojo = PuntoBusqueda;
                        System.out.println("PuntRecojo:"+PuntoRecojo.latlng.latitude+" "+PuntoRecojo.latlng.longitude);
                        break;
                    case 1:
                    case 3:
                        PuntoDestino = PuntoBusqueda;
                        System.out.println("PuntDestino:"+PuntoDestino.latlng.latitude+" "+PuntoDestino.latlng.longitude);
                        break;
                }
            }catch (Exception e){}
        }
    }

    /**
     * Looks up which zone holds the point. Only an index above zero counts as a hit, so entry 0 of
     * ArregloGenZonas is never chosen, and PoligonZonaPosGPS is replaced only when the zone id
     * differs from the current one; a miss resets it to an empty zone.
     */
    private void ProcesarZona(LatLng localizacion)
    {
        try {
            // Failures, including a null location, are caught below and only logged.
            int PosZonaResp = clasePoligonos.AnalizarPuntoPoligono(localizacion.latitude, localizacion.longitude);
            if (PosZonaResp > 0) {
                TipoZona ZonaBusqueda = MenuPrincipal.claseVariablesZonas.ArregloGenZonas[PosZonaResp];
                // Same zone id as before: the stored zone is kept and nothing is rebuilt.
                if (ZonaBusqueda.idZona.compareTo(PoligonZonaPosGPS.idZona) != 0) {
                    PolygonOptions poliOptions = new PolygonOptions();
                    double[][] PoligonalLatLng = ZonaBusqueda.PoligonalLatLng;
                    for (int t = 0; t < PoligonalLatLng.length; t++) {
                        poliOptions.add(new LatLng(PoligonalLatLng[t][0], PoligonalLatLng[t][1]));
                    }
                    poliOptions.strokeColor(Color.BLACK);
                    poliOptions.strokeWidth(3f);
                    PoligonZonaPosGPS = ZonaBusqueda;
                }
            } else {
                // Not inside any zone, so later geocode results carry an empty zone id and name.
                PoligonZonaPosGPS = new TipoZona();
            }
        }catch (Exception e){ System.out.println("Error: "+e.getMessage()); }
    }

    /**
     * Updates the zone, shows the progress icon, disables requesting, and starts a reverse-geocode
     * task for the camera centre. Example: a camera stop at (-12.05, -77.04) passes "-12.05" and
     * "-77.04" to the task.
     */
    private void FuncBuscarDireccLatLon(LatLng Localizacion)
    {
        Drawable draw;
        draw = getResources().getDrawable(R.drawable.progresbar);

        try
        {
            // Runs before the lookup starts, so the task copies the zone for this position.
            ProcesarZona(Localizacion);

            butDirecc.setCompoundDrawablesWithIntrinsicBounds (null, null, draw, null);
            // Stays disabled until the lookup's onPostExecute runs, so a request cannot be sent
            // with a stale point.
            butSolicitarServ.setEnabled(false);

            String latitud = String.valueOf(Localizacion.latitude);
            String longitud = String.valueOf(Localizacion.longitude);
            // Cancels the previous lookup so only the newest camera position ends up in the point.
            if (direccposicion!=null) direccposicion.cancel(true);
            direccposicion = new ClaseBuscarDireccLatLon();
            direccposicion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{latitud, longitud});
        }catch (Exception e){ System.out.println("FuncBuscarDireccLatLng Error: "+e.getMessage());}
    }

    /**
     * With exact coordinates the pickup marker is created once and then shown and moved; without
     * them the pickup zone's polygon is drawn in the origin colour, replacing any polygon already
     * kept on that zone. With neither, nothing is drawn.
     */
    private void MostrarMarcadorOrigen()
    {
        if ( PuntoRecojo.latlng != null )
        {
            // Reusing the stored marker avoids adding a second pickup marker on each call.
            if ( PuntoRecojo.Marcador == null ) {
                MarkerOptions mark = new MarkerOptions();
                mark.position(PuntoRecojo.latlng);
                mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pos_orig));
                PuntoRecojo.Marcador = mapa.addMarker(mark);
            }else{
                PuntoRecojo.Marcador.setVisible(true);
                PuntoRecojo.Marcador.setPosition(PuntoRecojo.latlng);
            }
        }
        else if ( PuntoRecojo.tipZona != null && PuntoRecojo.tipZona.PoligonalLatLng != null )
        {
            PolygonOptions poliOptions= new PolygonOptions();
            double[][] PoligonalLatLng = PuntoRecojo.tipZona.PoligonalLatLng;
            for(int t=0;t<PoligonalLatLng.length;t++){
                poliOptions.add(new LatLng(PoligonalLatLng[t][0],PoligonalLatLng[t][1]));
            }
            poliOptions.fillColor(ContextCompat.getColor(context,R.color.polizonaorig));
            poliOptions.strokeColor(Color.GRAY);
            poliOptions.strokeWidth(3f);

            // Removing the old polygon first keeps a single outline per zone object.
            if ( PuntoRecojo.tipZona.Poligono != null ) PuntoRecojo.tipZona.Poligono.remove();
            PuntoRecojo.tipZona.Poligono = mapa.addPolygon(poliOptions);
        }
    }

    /**
     * Mirror of MostrarMarcadorOrigen for the destination, using the destination icon and fill
     * colour.
     */
    private void MostrarMarcadorDestino()
    {
        if ( PuntoDestino.latlng != null)
        {
            if ( PuntoDestino.Marcador == null ) {
                MarkerOptions mark = new MarkerOptions();
                mark.position(PuntoDestino.latlng);
                mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pos_dest));
                PuntoDestino.Marcador = mapa.addMarker(mark);
            }else{
                PuntoDestino.Marcador.setVisible(true);
                PuntoDestino.Marcador.setPosition(PuntoDestino.latlng);
            }
        }
        else if ( PuntoDestino.tipZona != null && PuntoDestino.tipZona.PoligonalLatLng != null )
        {
            PolygonOptions poliOptions = new PolygonOptions();
            double[][] PoligonalLatLng = PuntoDestino.tipZona.PoligonalLatLng;
            for(int t=0;t<PoligonalLatLng.length;t++){
                poliOptions.add(new LatLng(PoligonalLatLng[t][0],PoligonalLatLng[t][1]));
            }
            poliOptions.fillColor(ContextCompat.getColor(context,R.color.polizonadest));
            poliOptions.strokeColor(Color.GRAY);
            poliOptions.strokeWidth(3f);

            if ( PuntoDestino.tipZona.Poligono != null ) PuntoDestino.tipZona.Poligono.remove();
            PuntoDestino.tipZona.Poligono = mapa.addPolygon(poliOptions);
        }
    }

    /**
     * Builds a location-services client that reports back to this fragment and starts connecting;
     * the outcome arrives in onConnected or onConnectionFailed. Construction errors are only
     * logged.
     */
    protected synchronized void buildGoogleApiClient() {
        try{
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
            // Asynchronous; location updates requested before onConnected are skipped by the
            // isConnected checks in ActivarGps.
            mGoogleApiClient.connect();
        }catch (Exception e){
             System.out.println("SERVGPS: Error - "+e.getMessage());
        }
    }

    /**
     * Only logs the result code; every branch for REQUEST_CODE_LOCATION does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult()", Integer.toString(resultCode));
        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Loads a known service by id. The constructor runs on the UI thread and starts the host's
     * animation, which requires the host to be MenuPrincipal; the record is fetched in the
     * background and parsed by CargarDatosMovil on completion.
     */
    private  class ClaseCargarServicio extends AsyncTask<String, Void, String>
    {
        String idServicio = "";
        String buffer = "";
        private String[] ArrayDatoServ = new String[30];

        public  ClaseCargarServicio(String idServicio)
        {
            this.idServicio = idServicio;
            ((MenuPrincipal) getActivity()).activarAnimacion();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The record comes back as one '|'-separated string, or empty when there is nothing to
            // show.
            buffer = funcBaseDatos.DevolvDatServicio("1", idServicio);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ((MenuPrincipal) getActivity()).detenerAnimacion();
            // The animation is stopped first, so it ends whether the record is empty or not.
            CargarDatosMovil(buffer);
        }
    }

    /**
     * A non-empty record stores the service id, fills MovilRastreo, shows both points and switches
     * to mode 5. An empty record clears the stored id, stops polling and goes back to mode 0.
     */
    private void CargarDatosMovil(String buffer)
    {
        String[] ArrayDatoServ = new String[30];
        if ( buffer.compareTo("") != 0 )
        {
            // splitString gets the 30-slot length and the '|' separator; the fixed indices read
            // below assume that layout.
            ArrayDatoServ = functions.splitString(buffer, ArrayDatoServ.length, "|");
            // With the id stored, the next ValidarServicioCargado reloads this service directly
            // instead of searching for one.
            mPrefs.edit().putString("idServSolicit",ArrayDatoServ[0]).commit();

            // Field 5 must be an integer; it sets the state that chooses the branches in mode 5
            // and in ProcesoMostrarMovil.
            MovilRastreo.idEstServ = Integer.parseInt(ArrayDatoServ[5]);
            MovilRastreo.idVehiculo = ArrayDatoServ[8];
            MovilRastreo.idConductor = ArrayDatoServ[9];

            // Fields 12 and 15 replace the pickup and destination texts only when non-empty, so an
            // empty field keeps the previous text.
            if ( ArrayDatoServ[12].compareTo("")!=0 )
                txtOrigenSolicit.setText(ArrayDatoServ[12]);
            if ( ArrayDatoServ[15].compareTo("")!=0 )
                txtDestinoSolicit.setText(ArrayDatoServ[15]);

            MovilRastreo.Conductor = ArrayDatoServ[24];
            MovilRastreo.NumPlaca  = ArrayDatoServ[25];
            MovilRastreo.DetVehiculo = ArrayDatoServ[26];
            MovilRastreo.Telefono = ArrayDatoServ[27];
            // Runs in parallel; it fetches a photo only when the driver id changed.
            ClaseMostImagenCond claseMostImagenCond = new ClaseMostImagenCond();
            claseMostImagenCond.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Zones come from fields 10 and 13; exact coordinates from 20 and 21 for the pickup
            // and 22 and 23 for the destination, parsed only when the latitude field is non-empty.
            PuntoRecojo.tipZona = MenuPrincipal.claseVariablesZonas.DevTipoZonasByidZona(ArrayDatoServ[10]);
            if ( ArrayDatoServ[20].compareTo("")!=0 )
                PuntoRecojo.latlng = new LatLng(Double.parseDouble(ArrayDatoServ[20]), Double.parseDouble(ArrayDatoServ[21]));
            MostrarMarcadorOrigen();
            PuntoDestino.tipZona = MenuPrincipal.claseVariablesZonas.DevTipoZonasByidZona(ArrayDatoServ[13]);
            if ( ArrayDatoServ[22].compareTo("")!=0 )
                PuntoDestino.latlng = new LatLng(Double.parseDouble(ArrayDatoServ[22]), Double.parseDouble(ArrayDatoServ[23]));
            MostrarMarcadorDestino();

            // Switched last, because mode 5 and ProcesoMostrarMovil read the points and
            // MovilRastreo set above.
            ProcesarMostrarUnidades(5);
        }else{
            mPrefs.edit().putString("idServSolicit","").commit();
            // Stops any running loop so no later poll redraws the vehicle for a service that is
            // gone.
            if (demonioSeguimientoCond!=null) demonioSeguimientoCond.finalizar();
            ProcesarMostrarUnidades(0);
        }
    }

    /**
     * Fetches the driver photo in the background, or reuses the cached mFotoCont when the driver
     * id is unchanged; a null bitmap shows the default driver icon and removes the click listener.
     */
    private class ClaseMostImagenCond extends AsyncTask<String, Integer, Bitmap>{
        boolean esMostrar = false;
        @Override
        protected Bitmap doInBackground(String... params) {
            // Compares against the last requested driver, so polling reloads do not download the
            // same photo again.
            if( idConductorAnt.compareTo( MovilRastreo.idConductor) !=0 )
            {
                // Recorded before the download, so a photo that fails to decode is not requested
                // again for the same driver; the cache becomes null and the default icon is shown.
                idConductorAnt = MovilRastreo.idConductor;
                esMostrar = true;

                // decodeStream yields null when the stream cannot be decoded.
                mFotoCont = BitmapFactory.decodeStream(funcBaseDatos.SolicitarObjeto( MovilRastreo.idConductor ));
            }
            // Returns the cache in both cases, so an unchanged driver keeps the photo already
            // shown.
            return mFotoCont;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result!=null){
                imageConductor.setImageBitmap(result);
                imageConductor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }else{
                imageConductor.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_icon_cond, null));
                imageConductor.setOnClickListener(null);
            }
        }
    }

    /**
     * Photo cache shared by all ClaseMostImagenCond tasks.
     */
    Bitmap mFotoCont = null;

    /**
     * Asks the server for a pending service and passes the answer to CargarDatosMovil; the
     * constructor starts the host's animation, which requires the host to be MenuPrincipal.
     */
    private class ClaseBuscarServicioProg extends AsyncTask<String, Void, String>
    {
        String idCliente = "";
        String idUsuario = "";
        String buffer = "";

        public ClaseBuscarServicioProg(String idEmpresa, String idUsuario){
            this.idCliente = idEmpresa;
            this.idUsuario = idUsuario;
            ((MenuPrincipal) getActivity()).activarAnimacion();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Mode 1 queries by client and user; any other mode queries by client only.
            if( MenuPrincipal.claseVariablesZonas.modo_contumov_default == 1 )
            {
                buffer = funcBaseDatos.DevDatServPendUsuCorp(idCliente,idUsuario);
            }else {
                buffer = funcBaseDatos.DevDatServPendUsuCont(idCliente);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ((MenuPrincipal) getActivity()).detenerAnimacion();
            CargarDatosMovil(buffer);
        }
    }

    /**
     * Decides how to restore a service: a stored id reloads that service, otherwise the server is
     * asked for a pending one. Both paths end in CargarDatosMovil, which enters mode 5 or resets
     * to mode 0.
     */
    private void ValidarServicioCargado()
    {
        String idCliente = "";
        String idUsuario = "";

        // The id is written by CargarDatosMovil and cleared by mode 0 and by an empty record.
        String idServSolicit = mPrefs.getString("idServSolicit", "");
        if ( idServSolicit.compareTo("") != 0){
            //Cargar informacion de servicio pendiente
            ClaseCargarServicio cargarServicio = new ClaseCargarServicio(idServSolicit);
            cargarServicio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }else {
            //Buscar si tiene servicio pendiente
            if (MenuPrincipal.claseVariablesZonas.modo_contumov_default == 1) {
                // Ids come from the corporate or the contact settings depending on the mode; in
                // the latter case idUsuario stays empty.
                idCliente = MenuPrincipal.claseVariablesCorp.idCliente;
                idUsuario = MenuPrincipal.claseVariablesCorp.idUsuario;
            } else {
                idCliente = MenuPrincipal.claseVariablesCont.idCliente;
            }
            ClaseBuscarServicioProg claseBuscarServicio = new ClaseBuscarServicioProg(idCliente, idUsuario);
            claseBuscarServicio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Clears the touch flags and rechecks location settings; returning false lets the map run its
     * default action of moving the camera to the device location, which then triggers geocoding in
     * modes 0 to 3.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        esClikMap = false;
        esCameraChange = false;
        locationChecker(mGoogleApiClient);
        return false;
    }

    /**
     * Requests updates only on a connected client, so a call made before connecting does nothing;
     * onConnected calls it again once the connection is up.
     */
    private void ActivarGps()
    {
        if( mGoogleApiClient !=null && mGoogleApiClient.isConnected() )
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(mGoogleApiClient,
                            mLocationRequest, this);
    }

    /**
     * Same guard as ActivarGps, so it is harmless when updates were never requested or the client
     * is down.
     */
    private void DesconectarGps()
    {
        if( mGoogleApiClient !=null && mGoogleApiClient.isConnected() )
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
    }

    /**
     * Only logged; no location updates follow, so the camera moves only by user action.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.out.println("onConnectionFailed1");
    }

    /**
     * Starts one GPS fix and checks the device's location settings, which may lead to a resolution
     * prompt through callbackgps.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        System.out.println("----------------------------------------------------->>onConected");
        ActivarGps();
        locationChecker(mGoogleApiClient);
    }

    /**
     * Recentres the camera on the first fix at the current zoom and then removes updates, so each
     * ActivarGps yields a single recentre.
     */
    @Override
    public void onLocationChanged(Location location) {
        System.out.println("--------------------------------------------------->>onLocationChange");
        ultimaPosicion = new LatLng( location.getLatitude(), location.getLongitude() );
        ProcesarUbicacion(location);
        // Removed after the first fix, so later movement of the device does not pull the camera
        // away from the point the user is choosing.
        DesconectarGps();
    }

    /**
     * Asks the settings API whether the device can satisfy mLocationRequest and passes the answer
     * to callbackgps. The parameter shadows the field of the same name.
     */
    public void locationChecker(GoogleApiClient mGoogleApiClient) {

        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        // Requests that the resolution prompt be offered whenever settings fall short.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(callbackgps);
    }

    /**
     * Removes location updates while the connection is suspended; onConnected requests them again
     * after reconnecting.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        DesconectarGps();
    }

    /**
     * True only from opening the address search until the next onResume.
     */
    boolean esBusqDireccion=false;
    /**
     * Skipped once after the address search so the chosen points and mode survive. Otherwise mode
     * 5 restarts the polling that onPause stopped, and mode 0 checks for a pending service; modes
     * 1 to 4 do nothing here.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("------------------------------------------------------------>>onResume");
        if (! esBusqDireccion )
        {
            if( modoSeleccion==5 )
            {
                MostrarSeguimientoConductor();
            }

            if ( modoSeleccion==0 )
            {
                ValidarServicioCargado();
            }
        }else{ esBusqDireccion = false; }
    }

    /**
     * Stops polling and location updates while the fragment is not visible; the loop exits at its
     * next check, up to 5 seconds later.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (demonioSeguimientoCond!=null) demonioSeguimientoCond.finalizar();
        DesconectarGps();
    }

    /**
     * Undoes onCreate's receiver registration and stops polling and dialogs. Location updates are
     * removed before disconnecting, because removal needs a connected client.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiverMensajeria);
        if ( demonioSeguimientoCond != null) demonioSeguimientoCond.finalizar();
        if(pd!=null && pd.isShowing()) pd.dismiss();
        DesconectarGps();
        mGoogleApiClient.disconnect();
    }

    /**
     * Handles service messages: modo 0 shows the unit-arrived dialog; modo 2 shows the rating
     * dialog for the given service, stops polling and resets to mode 0. With either value it then
     * calls ValidarServicioCargado to resync with the server.
     */
    private BroadcastReceiver receiverMensajeria = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The mode is read from the extras before the action is checked.
            int modo = bundle.getInt("modo");

            if (intent.getAction().equals(ACTION_REVSERVICIO)) {
                try
                {
                    if (modo == 0)
                    {
                        DialogUnidPunto confirmcond = new DialogUnidPunto();
                        confirmcond.show(getActivity().getFragmentManager(), "Unidad en el punto");
                    }
                    // Mode 0 clears the stored service id, so the ValidarServicioCargado call
                    // below searches the server for another pending service.
                    if (modo == 2)
                    {
                        String idservicio = bundle.getString("idservicio","");
                        DialogListCalificador listCalificador = new DialogListCalificador();
                        Bundle extras = new Bundle();
                        extras.putString("idservicio",idservicio);
                        listCalificador.setArguments(extras);
                        listCalificador.show(getActivity().getFragmentManager(), "Calificar servicio");

                        if ( demonioSeguimientoCond != null) demonioSeguimientoCond.finalizar();
                        ProcesarMostrarUnidades(0);
                    }
                }catch(Exception e){
                    System.out.println("Error dialog: "+e.getMessage());
                }

                // Runs even when a dialog failed, since those errors are caught and only logged.
                ValidarServicioCargado();
            }
        }
    };

    /*Resultados de GPS*/
    private ResultCallback<LocationSettingsResult> callbackgps = new ResultCallback<LocationSettingsResult>() {
        @Override
                    public void onResult(@NonNull LocationSettingsResult result) {
                        final Status status = result.getStatus();
                        final LocationSettingsStates state = result.getLocationSettingsStates();
                        // Only RESOLUTION_REQUIRED is acted on. The resolution is started on the
                        // hosting activity, so its result arrives at the activity's
                        // onActivityResult with REQUEST_CODE_LOCATION.
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // Codigo de solicitud para la configuracion del GPS
                                    status.startResolutionForResult(getActivity(), REQUEST_CODE_LOCATION);
                                } catch (IntentSender.SendIntentException e) {
                                    // Ignore the error.
                                }
                                break;
                        }
                    }
                };
}
