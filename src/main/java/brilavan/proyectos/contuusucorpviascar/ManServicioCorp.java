/*
 * Runs the screen for booking, editing or cancelling a corporate transport service, in a mode
 * chosen by the "modo" intent extra: "0" is a new request, "1" edits or cancels an existing
 * service by id, and "2" is a new request with origin and destination passed in the extras. Date
 * and time live in static fields, so the static picker fragments and the static formatters can
 * share them with the activity. Server work goes through FuncBaseDatos inside AsyncTasks; replies
 * are pipe-separated strings that are parsed after the call, and one ProgressDialog field is
 * shared by the tasks. In mode "0" a fused-location client takes one fix and reverse-geocodes it
 * into the origin address.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseFuncGPS;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseGCM;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseMensaje;
import brilavan.proyectos.contuusucorpviascar.Dialog.DialogListaDetalle;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncTexto;
import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManServicioCorp extends AppCompatActivity {

    /**
     * Name of the private SharedPreferences file; the "escargarreserv" flag is written to it after
     * a successful request or cancellation.
     */
    public static final String TAG = "MyPreferences";
    /**
     * Static and assigned in onCreate; the dialog listener and the cancel task both write the flag
     * through it.
     */
    private static SharedPreferences mPrefs;
    /**
     * Static so that the static formatters and the static picker fragments can write to it; it
     * holds the view of the most recently created instance.
     */
    private static TextView buttonFecha;
    private static TextView buttonHora;
    public static TextView labelTipPago;
    /**
     * Public and static, so they are reachable without an instance; in this file they are only
     * bound in inicializar.
     */
    public static TextView labelTipVehiculo;
    public static TextView labelTipServicio;

    /**
     * Catalogue ids sent with every request from ProcesarServicio; each starts at "1", and nothing
     * in this file reassigns them.
     */
    public static String idTipPago="1";
    public static String idTipVehiculo="1";
    public static String idTipServicio="1";

    private LinearLayout LayoutCodSep;
    private LinearLayout layoutOrigen;
    private LinearLayout layoutDestino;
    private LinearLayout layoutTarifa;
    private LinearLayout layoutCCostBenef;
    private LinearLayout layoutFecha;
    private LinearLayout layoutHora;
    private LinearLayout layoutTipPago;
    private LinearLayout layoutTipVehiculo;
    private LinearLayout layoutTipServicio;
    private TextView textCodSep;
    private TextView textCliente;
    private EditText editUsuario;
    private EditText editCCostos;
    private EditText editCBeneficio;
    private TextView editDireccIni;
    private TextView editDireccFin;
    private TextView textZonaIni;
    private TextView textZonaFin;
    private TextView labelTarifa;
    private EditText editObserv;
    private Button buttonSolicitar;
    private Button buttonAnular;

    /**
     * These helpers are built during field initialisation and are handed this activity as their
     * context.
     */
    private ClaseMensaje classmessage = new ClaseMensaje(this);
    private Funciones funciones = new Funciones();
    private FuncBaseDatos funcBaseDatos = new FuncBaseDatos(this);
    /**
     * Shared by every background task; a task creates a new dialog unless one is already showing,
     * and the first task to finish dismisses whatever dialog the field then holds.
     */
    private ProgressDialog pd=null;

    /**
     * Parts of the chosen date and time; the month is zero-based, as in Calendar, and the
     * formatter adds one when it displays it.
     */
    private static int mDay,mMonth,mYear,mHora,mMinuto;
    private Calendar FechaHora = Calendar.getInstance();

    /**
     * "0" new, "1" edit, "2" new with a given route; ProcesarServicio turns "2" into "0" before it
     * sends the request.
     */
    private String modo="0";
    private String idServicio="0";

    /**
     * Read from MenuPrincipal's shared session object when the activity is constructed, so that
     * object must be filled before this screen opens.
     */
    String idcliente = MenuPrincipal.claseVariablesCorp.idCliente;
    String idusureserva = MenuPrincipal.claseVariablesCorp.idUsuario;
    private String idZonaIni="";
    private String idZonaFin="";
    private String DireccIni="";
    private String ZonaIni="";
    /**
     * Fare sent with the request; LlenarLista sets it from the stored amounts and
     * ClaseBuscarTarifa sets it from the zone lookup.
     */
    private String tarifa="";

    private String DireccFin="";
    private String ZonaFin="";
    private String latitudini="";
    private String longitudini="";
    private String latitudfin="";
    private String longitudfin="";

    private String esCredito="1";

    private ClaseGCM claseGCM = null;
    private UbicGpsMovil ubicGpsMovil = null;

    /**
     * Rows of the user search reply; column 1 is both the text listed and the value copied into
     * the user field.
     */
    private String[][] ArrayListaClientes = null;

    String buffer="";
    /**
     * Thirty slots, and the length is passed to splitString as the field count; LlenarLista reads
     * indexes up to 29.
     */
    private String[] ArrayDatoServ=new String[30];
    private int numMultDest = 0;

    public ManServicioCorp() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the views, seeds the date and time with the current moment, then branches on modo
        // to load data or prefill fields.
        super.onCreate(savedInstanceState);

        // Must be assigned before either dialog listener or the cancel task writes the flag.
        mPrefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);

        setContentView(R.layout.manserviciocorp);
        // Starts the static date and time at the current moment, so a new request defaults to now.
        mYear = FechaHora.get(Calendar.YEAR);
        mMonth = FechaHora.get(Calendar.MONTH);
        mDay = FechaHora.get(Calendar.DAY_OF_MONTH);
        mHora = FechaHora.get(Calendar.HOUR_OF_DAY);
        mMinuto = FechaHora.get(Calendar.MINUTE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Callers must pass the "modo" extra, because the comparisons below call compareTo on it.
        Bundle bundle = getIntent().getExtras();
        modo = bundle.getString("modo");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.action_reserva);

        inicializar();
        textCliente.setText(MenuPrincipal.claseVariablesCorp.Cliente);

        editUsuario.setText(MenuPrincipal.claseVariablesCorp.Usuario);

        // Configuration flags are string resources parsed as integers; a value of 1 hides the
        // matching section.
        if(Integer.parseInt(getString(R.string.conf_ccostbenef))==1){
            layoutCCostBenef.setVisibility(View.GONE);
        }else{
            layoutCCostBenef.setVisibility(View.VISIBLE);
        }

        if(Integer.parseInt(getString(R.string.conf_txtobserv))==1){
            editObserv.setVisibility(View.GONE);
        }

        if(Integer.parseInt(getString(R.string.conf_tiptarif))==1){
            layoutTarifa.setVisibility(View.GONE);
        }

        // New request: there is nothing to cancel yet, so the cancel button and the separation
        // code row are hidden.
        if(modo.compareTo("0")==0){
            buttonAnular.setVisibility(View.GONE);
            LayoutCodSep.setVisibility(View.GONE);

            // Writes the current date and time into the two pickers' labels.
            ActulizarButFecha();
            ActulizarButHora();

            // Loads the user's default cost centre and benefit centre codes into the two edit
            // fields.
            ClaseCargarDetalleUsuario detalleUsuario = new ClaseCargarDetalleUsuario();
            detalleUsuario.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // The task first runs after 5000 ms and only cancels its own timer from the UI thread.
            final Timer timerbutdireccini=new Timer();
            TimerTask doAny=new TimerTask() {
                @Override
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timerbutdireccini.cancel();
                            }
                        });
                    }
                    catch (Exception e){}
                }
            };
            timerbutdireccini.schedule(doAny, 5000, 5000);

            // The constructor starts connecting the location client at once; only this mode
            // creates it, which is why onDestroy checks for null.
            ubicGpsMovil = new UbicGpsMovil(this);
        }

        if(modo.compareTo("1")==0){
            // Edit mode: the service id comes from the extras and the stored data is loaded in the
            // background.
            idServicio=bundle.getString("idServicio");

            // Detaching these listeners keeps the route fixed; otherwise a tap would hand control
            // back to MenuPrincipal and close this screen.
            layoutOrigen.setOnClickListener(null);
            layoutDestino.setOnClickListener(null);

            LayoutCodSep.setVisibility(View.VISIBLE);
            buttonAnular.setVisibility(View.VISIBLE);

            if(Integer.parseInt(getString(R.string.conf_txtobserv))==1){
                editObserv.setVisibility(View.GONE);
            }

            if(Integer.parseInt(getString(R.string.conf_tiptarif))==1){
                layoutTarifa.setVisibility(View.GONE);
            }

            // The same button now saves changes; ProcesarServicio sends modo "1" together with
            // idServicio.
            buttonSolicitar.setText("Guardar");

            // The task shows the progress dialog, fetches the service off the UI thread and fills
            // the form in LlenarLista.
            ClaseCargarDatos HiloCargarDatos = new ClaseCargarDatos(idServicio);
            HiloCargarDatos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if(modo.compareTo("2")==0){
            // Mode "2" takes the route from the extras; every key is read as a string.
            ZonaIni = bundle.getString("ZonaIni");
            idZonaIni = bundle.getString("idZonaIni");
            DireccIni = bundle.getString("DireccIni");
            latitudini = bundle.getString("latitudini");
            longitudini = bundle.getString("longitudini");

            ZonaFin = bundle.getString("ZonaFin");
            idZonaFin = bundle.getString("idZonaFin");
            DireccFin = bundle.getString("DireccFin");
            latitudfin = bundle.getString("latitudfin");
            longitudfin = bundle.getString("longitudfin");

            ActulizarButFecha();
            ActulizarButHora();

            ClaseCargarDetalleUsuario detalleUsuario = new ClaseCargarDetalleUsuario();
            detalleUsuario.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            buttonAnular.setVisibility(View.GONE);

            editDireccIni.setText(DireccIni);
            textZonaIni.setText(ZonaIni);
            editDireccFin.setText(DireccFin);
            textZonaFin.setText(ZonaFin);

            // The fare is only looked up once a destination zone name is present, since the lookup
            // needs both zone ids.
            if(ZonaFin.compareTo("")!=0){
                ClaseBuscarTarifa claseBuscarTarifa = new ClaseBuscarTarifa();
                claseBuscarTarifa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            buttonSolicitar.setText("Solicitar");
        }

    }

    /**
     * Expects day/month/year with fixed positions: characters 0-1 are the day, 3-4 the month and
     * 6-9 the year, so a month of "12" is stored as 11.
     */
    public static void ActulizarButFecha(String Fecha){
        mDay = Integer.parseInt(Fecha.substring(0,2));
        mMonth = Integer.parseInt(Fecha.substring(3,5))-1;
        mYear  = Integer.parseInt(Fecha.substring(6,10));
        ActulizarButFecha();
    }

    /**
     * Expects hours and minutes at characters 0-1 and 3-4, such as "08:30", which gives mHora 8
     * and mMinuto 30.
     */
    public static void ActulizarButHora(String Hora){
        mHora = Integer.parseInt(Hora.substring(0,2));
        mMinuto = Integer.parseInt(Hora.substring(3,5));
        ActulizarButHora();
    }

    /**
     * Runs on the background thread of ClaseCargarDatos and fills ArrayDatoServ; on an empty reply
     * or a parse error it closes the activity.
     */
    private void SolicitarDatosServ(String idServReq) {
        boolean esSalir=false;

        // The reply is one pipe-separated record; LlenarLista relies on the position of each
        // field.
        buffer=funcBaseDatos.DevolvDatServicio(modo,idServReq);

        System.out.println("ManServicio: Datos del servicio: " + buffer);
        try{
            // On an empty reply ArrayDatoServ keeps its initial nulls, so the null check in
            // LlenarLista skips filling the form.
            if(buffer.compareTo("")==0){
                esSalir=true;
            }else{
                ArrayDatoServ = funciones.splitString(buffer, ArrayDatoServ.length, "|");
                if(ArrayDatoServ.length<=0){
                    esSalir=true;
                }
            }
        }catch (Exception e){
            esSalir=true;
        }

        if(esSalir){
            finish();
        }

    }

    /**
     * Runs on the UI thread after SolicitarDatosServ; maps record positions to fields (0 code, 1
     * date, 2 time, 4 user, 10-15 zones and addresses, 16 notes, 17-18 amounts, 20-23 coordinates,
     * 28-29 cost centres).
     */
    public void LlenarLista() {
        if(ArrayDatoServ[0]!=null){
            // The destination count is read only when both field 5 and field 19 are non-empty.
            if((ArrayDatoServ[5].compareTo("")!=0) && (ArrayDatoServ[19].compareTo("")!=0)){
                numMultDest =Integer.parseInt(ArrayDatoServ[19]);
            }

            textCodSep.setText(ArrayDatoServ[0]);
            // These two fields must match the fixed formats that the string overloads parse, or
            // parseInt throws.
            ActulizarButFecha(ArrayDatoServ[1]);
            ActulizarButHora(ArrayDatoServ[2]);
            editUsuario.setText(ArrayDatoServ[4]);

            idZonaIni = ArrayDatoServ[10];
            ZonaIni = ArrayDatoServ[11];
            textZonaIni.setText(ArrayDatoServ[11]);
            editDireccIni.setText(ArrayDatoServ[12]);

            idZonaFin = ArrayDatoServ[13];
            ZonaFin = ArrayDatoServ[14];
            textZonaFin.setText(ArrayDatoServ[14]);
            editDireccFin.setText(ArrayDatoServ[15]);

            editObserv.setText(ArrayDatoServ[16]);

            editCCostos.setText(ArrayDatoServ[28]);
            editCBeneficio.setText(ArrayDatoServ[29]);

            // The cash and credit amounts are added together; for example 20.0 and 15.5 give 35.5,
            // shown as "S/. 35.5", while a total of zero or less clears the fare.
            double cantcontado = Double.parseDouble(ArrayDatoServ[17]);
            double cantcredito = Double.parseDouble(ArrayDatoServ[18]);
            double totalmonto = cantcontado + cantcredito;

            if(totalmonto>0){
                tarifa=String.valueOf(totalmonto);
                labelTarifa.setText("S/. "+String.valueOf(totalmonto));
            }else{
                tarifa="";
                labelTarifa.setText("");
            }

            latitudini = ArrayDatoServ[20];
            longitudini = ArrayDatoServ[21];
            latitudfin = ArrayDatoServ[22];
            longitudfin = ArrayDatoServ[23];

            // conf_botanulacion 0 always shows the cancel button, and 1 allows changes only
            // outside a time window; any other value leaves the buttons as onCreate set them.
            switch (Integer.parseInt(getString(R.string.conf_botanulacion))) {
                case 0:
                    buttonAnular.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Window in minutes before the reservation during which saving and cancelling
                    // are hidden.
                    int tiempoRestAnulacion = Integer.parseInt(getString(R.string.conf_botanultiempant));
                    Date fechaSys = new Date(System.currentTimeMillis());

                    // The calendar keeps the current seconds and milliseconds, so the difference
                    // below comes out close to a whole number of minutes.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, mYear);
                    cal.set(Calendar.MONTH, mMonth);
                    cal.set(Calendar.DATE, mDay);
                    cal.set(Calendar.HOUR_OF_DAY, mHora);
                    cal.set(Calendar.MINUTE, mMinuto);

                    Date fechaReserva = cal.getTime();

                    // Difference in milliseconds; with a 30-minute window the limit is 1,800,000,
                    // so a reservation 45 minutes ahead (2,700,000) keeps both buttons and one 20
                    // minutes ahead hides them.
                    float DifHora = (float) Math.floor(fechaReserva.getTime() - fechaSys.getTime());

                    System.out.println("Fechas: " + tiempoRestAnulacion + " * " + DifHora + " # " + fechaReserva + " - " + fechaSys);
                    // A reservation already past has a negative difference and keeps both hidden.
                    if (DifHora > (tiempoRestAnulacion * 60 * 1000)) {
                        buttonSolicitar.setVisibility(View.VISIBLE);
                        buttonAnular.setVisibility(View.VISIBLE);
                    } else {
                        buttonSolicitar.setVisibility(View.GONE);
                        buttonAnular.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Must run after setContentView; all clickable areas share the mClicked listener, which tells
     * them apart by view id.
     */
    public void inicializar(){
        LayoutCodSep=findViewById(R.id.LayoutCodSep);
        layoutOrigen=findViewById(R.id.layoutOrigen);
        layoutDestino=findViewById(R.id.layoutDestino);
        layoutTarifa=findViewById(R.id.layoutTarifa);
        layoutCCostBenef=findViewById(R.id.layoutCCostBenef);
        layoutFecha=findViewById(R.id.layoutFecha);
        layoutHora=findViewById(R.id.layoutHora);
        layoutTipPago=findViewById(R.id.layoutTipPago);
        layoutTipVehiculo=findViewById(R.id.layoutTipVehiculo);
        layoutTipServicio=findViewById(R.id.layoutTipServicio);

        textCodSep=findViewById(R.id.textCodSep);
        textCliente=findViewById(R.id.textCliente);
        editUsuario=findViewById(R.id.editUsuario);
        editCCostos =findViewById(R.id.editCCostos);
        editCBeneficio =findViewById(R.id.editCBeneficio);
        editDireccIni=findViewById(R.id.editDireccIni);
        editDireccFin=findViewById(R.id.editDireccFin);
        textZonaIni=findViewById(R.id.textZonaIni);
        textZonaFin=findViewById(R.id.textZonaFin);
        labelTarifa=findViewById(R.id.labelTarifa);
        labelTipPago=findViewById(R.id.labelTipPago);
        labelTipVehiculo=findViewById(R.id.labelTipVehiculo);
        labelTipServicio=findViewById(R.id.labelTipServicio);

        editObserv=findViewById(R.id.editObserv);

        buttonFecha=findViewById(R.id.buttonFecha);
        buttonHora=findViewById(R.id.buttonHora);
        buttonSolicitar=findViewById(R.id.buttonSolicitar);
        buttonAnular=findViewById(R.id.buttonAnular);

        layoutOrigen.setOnClickListener(mClicked);
        layoutDestino.setOnClickListener(mClicked);
        layoutFecha.setOnClickListener(mClicked);
        layoutHora.setOnClickListener(mClicked);
        layoutTipPago.setOnClickListener(mClicked);
        layoutTipVehiculo.setOnClickListener(mClicked);
        layoutTipServicio.setOnClickListener(mClicked);

        buttonSolicitar.setOnClickListener(mClicked);
        buttonAnular.setOnClickListener(mClicked);

        // A search action on the keyboard starts the user lookup for the typed text.
        editUsuario.setOnEditorActionListener(mEdActListener);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * A location client still connecting or waiting for its first fix is released when the screen
     * closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes both the client and the listener so that pending location updates can be removed
        // before the client is released.
        if (ubicGpsMovil != null)
            ClaseFuncGPS.LiberarClienteGps(ubicGpsMovil.mGoogleApiClient, ubicGpsMovil);
    }

    /**
     * Used for two dialogs: its positive button sends the request from the confirmation dialog,
     * and its neutral button is "Cerrar" on the success dialog.
     */
    DialogInterface.OnClickListener dialogClickYes = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // The device is registered for push messages before the request goes out.
                    RegistraCelularEmpresa();
                    ClaseProcServicio HiloProcServicio = new ClaseProcServicio();
                    HiloProcServicio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    // commit writes synchronously, so the flag is stored before the menu is told
                    // to refresh and this screen finishes.
                    mPrefs.edit().putBoolean("escargarreserv", true).commit();
                    MenuPrincipal.ProcesarMostrarUnidades(0);
                    finish();
                    break;
            }
        }
    };

    /**
     * Creates ClaseGCM the first time it is needed and reuses it on later submissions, updating
     * the client and user each time.
     */
    private void RegistraCelularEmpresa(){
        if(claseGCM == null){
            claseGCM = new ClaseGCM(this,0);
        }
        claseGCM.setClienteUsuario(idcliente, idusureserva);
        claseGCM.VerificarRegistroGCM();
    }

    /**
     * Only the positive button starts the cancellation; the dialog that uses it has no negative
     * button.
     */
    DialogInterface.OnClickListener dialogClickAnular = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    ClaseAnularServicio HiloAnulaServicio = new ClaseAnularServicio();
                    HiloAnulaServicio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Returns true for every action, so the editor event is consumed even when nothing is done.
     */
    private TextView.OnEditorActionListener mEdActListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
            /*
            * Identifier of the action. This will be either the identifier you supplied,
            *  or EditorInfo.IME_NULL if being called due to the enter key being pressed.
            * */
            switch (tv.getId()){
                case R.id.editUsuario:
                    if(actionId==EditorInfo.IME_ACTION_SEARCH){
                        SolicitarListaDatos(2);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * The parameter hides the field modo; only value 2 (user search) is handled, and other values
     * do nothing.
     */
    protected void SolicitarListaDatos(int modo){

        switch(modo){
            case 2:
                // A text that is empty once spaces are removed starts no search.
                if(editUsuario.getText().toString().replace(" ","").compareTo("")!=0){
                    ClaseCargarListCli HiloCargarDatos = new ClaseCargarListCli(1);
                    HiloCargarDatos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }

    }

    View.OnClickListener mClicked = new View.OnClickListener() {
        // One builder field is reused by the listener and replaced on each button press.
        AlertDialog.Builder butalert;
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            DialogListaDetalle listaDetalle = new DialogListaDetalle();
            System.out.println("button is clicked: " + v.getId());
            switch (v.getId()){
                // Origin and destination are chosen in MenuPrincipal, which is told 2 or 3 before
                // this screen closes.
                case R.id.layoutOrigen:
                    MenuPrincipal.ProcesarMostrarUnidades(2);
                    finish();
                    break;
                case R.id.layoutDestino:
                    MenuPrincipal.ProcesarMostrarUnidades(3);
                    finish();
                    break;
                case R.id.layoutTipServicio:
                    // DialogListaDetalle receives which catalogue to list (1 payment, 2 vehicle, 3
                    // service type), and codmanserv 1 is passed along with it.
                    bundle.putInt("modo", 3);
                    bundle.putInt("codmanserv", 1);
                    listaDetalle.setArguments(bundle);
                    listaDetalle.show(getFragmentManager(), "Fragment mostrar lista");
                    break;
                case R.id.layoutFecha:
                    // The pickers open on the static date and time and write the choice back to
                    // them.
                    DialogFragment newFragment = new ManServicioCorp.DatePickerFragment();
                    newFragment.show(getFragmentManager(), "Fecha");
                    break;
                case R.id.layoutHora:
                    DialogFragment newFragmentH = new ManServicioCorp.TimePickerFragment();
                    newFragmentH.show(getFragmentManager(), "Hora");
                    break;
                case R.id.buttonAnular:
                    butalert = new AlertDialog.Builder(ManServicioCorp.this,R.style.DialogStyleMini);
                    butalert.setTitle("Anulación de servicio")
                            .setMessage("En realidad desea anular el servicio (Si/No)?")
                            .setPositiveButton("Si", dialogClickAnular)
                            .setNeutralButton("No",null)
                            .show();
                    break;
                case R.id.buttonSolicitar:
                    // Validation messages pile up, so when the user and the origin are both
                    // missing the dialog shows two lines; the destination is not checked.
                    String mensaje="";

                    butalert = new AlertDialog.Builder(ManServicioCorp.this,R.style.DialogStyleMini);
                    if(editUsuario.getText().toString().compareTo("")==0){
                        mensaje=mensaje+"Debe seleccionar un usuario válido";
                    }
                    if(editDireccIni.getText().toString().compareTo("")==0){
                        mensaje=mensaje+"\nDebe ingresar una dirección de origen válido";
                    }

                    if(mensaje.compareTo("")==0){

                        // Only the wording differs between a new request and an edit; both
                        // confirmations go to dialogClickYes.
                        if(modo.compareTo("0")==0 || modo.compareTo("2")==0) {
                            butalert.setMessage("Desea enviar la solicitud del servicio?")
                                    .setPositiveButton("Si", dialogClickYes)
                                    .setNeutralButton("No",null)
                                    .show();
                        }else{
                            butalert.setMessage("En realidad desea modificar los datos del servicio?")
                                    .setPositiveButton("Si", dialogClickYes)
                                    .setNeutralButton("No",null)
                                    .show();
                        }
                    }else{
                        butalert.setMessage(mensaje)
                                .setNeutralButton("Cerrar", null)
                                .show();
                    }

                    break;
                case R.id.layoutTipPago:
                    bundle.putInt("modo", 1);
                    bundle.putInt("codmanserv", 1);
                    listaDetalle.setArguments(bundle);
                    listaDetalle.show(getFragmentManager(), "Fragment mostrar lista");
                    break;
                case R.id.layoutTipVehiculo:
                    bundle.putInt("modo", 2);
                    bundle.putInt("codmanserv", 1);
                    listaDetalle.setArguments(bundle);
                    listaDetalle.show(getFragmentManager(), "Fragment mostrar lista");
                    break;
            }
        }
    };

    /**
     * Runs on the background thread of ClaseProcServicio; returns the separation code on success
     * and an empty string on any failure.
     */
    protected String ProcesarServicio(){
        String respuesta="";
        String usuario = editUsuario.getText().toString();
        String ccostos= editCCostos.getText().toString();
        String cbeneficio= editCBeneficio.getText().toString();
        String direccini = editDireccIni.getText().toString();
        String direccfin = editDireccFin.getText().toString();
        String Observ = editObserv.getText().toString();
        // Date and time are sent as the text shown on the pickers, in day/month/year and 24-hour
        // form.
        String fecha = buttonFecha.getText().toString();
        String hora=buttonHora.getText().toString();

        // Turning "2" into "0" makes the server treat it as a new request, and it makes
        // ClaseProcServicio show the success dialog for this submission.
        if(modo.compareTo("2")==0){ modo="0"; }

        String buffer = funcBaseDatos.IngresarServicioCorp(
                modo,idServicio,idcliente,idusureserva,usuario,ccostos,cbeneficio,
                fecha,hora,direccini,direccfin,idZonaIni,idZonaFin,
                latitudini,longitudini,latitudfin,longitudfin,Observ,
                idTipPago,tarifa,idTipVehiculo,idTipServicio);

        try{
            System.out.println("ManServicio: " + buffer);
            if(buffer.compareTo("")!=0){
                // The reply is "code|payload": code 0 carries the separation code, codes 1 and 2
                // carry a server message to display, and any other code shows a generic error.
                String[] ArrayDatosProc = funciones.splitString(buffer,2,"|");
                if(ArrayDatosProc.length>0){
                    switch(Integer.parseInt(ArrayDatosProc[0])){
                        case 0:
                            respuesta = ArrayDatosProc[1];
                            break;
                        case 1:
                            respuesta="";
                            classmessage.Displayar(ArrayDatosProc[1]); //Mensaje Servidor
                            break;
                        case 2:
                            respuesta="";
                            classmessage.Displayar(ArrayDatosProc[1]); //Mensaje Servidor
                            break;
                        default:
                            respuesta="";
                            classmessage.Displayar("No se puede escribir en la base de datos");
                            break;
                    }
                }else{
                    respuesta="";
                    classmessage.Displayar("No se obtuvo respuesta del servidor");
                }

            }else{
                respuesta="";
                classmessage.Displayar("No se puede conectar con el servidor");
            }
        }catch(Exception e){
            System.out.println("ManServicio: Error ProcesarServicio -> " +  e.getMessage() );
        }
        return respuesta;
    }

    /**
     * Same reply protocol as ProcesarServicio, but it returns 1 for code 0 and 0 for any failure.
     */
    protected int AnularServicio(){
        int respuesta=0;
        // Reads the user id again from the session object instead of the field captured at
        // construction.
        String idusureserva = MenuPrincipal.claseVariablesCorp.idUsuario;
        String buffer="";

        buffer=funcBaseDatos.AnularServicio(idServicio,idusureserva);
        try{
            System.out.println("ManServicio: " + buffer);
            if(buffer.compareTo("")!=0){
                String[] ArrayDatosProc = funciones.splitString(buffer,2,"|");
                if(ArrayDatosProc.length>0){
                    switch(Integer.parseInt(ArrayDatosProc[0])){
                        case 0:
                            respuesta = 1;
                            break;
                        case 1:
                            respuesta=0;
                            classmessage.Displayar(ArrayDatosProc[1]); //Mensaje Servidor
                            break;
                        case 2:
                            respuesta=0;
                            classmessage.Displayar(ArrayDatosProc[1]); //Mensaje Servidor
                            break;
                        default:
                            respuesta=0;
                            classmessage.Displayar("No se puede escribir en la base de datos");
                            break;
                    }
                }else{
                    respuesta=0;
                    classmessage.Displayar("No se obtuvo respuesta del servidor");
                }

            }else{
                respuesta=0;
                classmessage.Displayar("No se puede conectar con el servidor");
            }
        }catch(Exception e){
            System.out.println("ManServicio: Error AnularServicio -> " +  e.getMessage() );
        }
        return respuesta;
    }

    /**
     * Pads the day and the one-based month to two digits; for example mDay 5 and mMonth 0 give
     * "05/01/" followed by the year. inicializar must have bound buttonFecha first.
     */
    public static void ActulizarButFecha() {
        String nDay="",nMonth="",nYear="";
        if(mDay>9){
            nDay=""+mDay;
        }else{
            nDay="0"+mDay;
        }
        if((mMonth+1)>9){
            nMonth=""+(mMonth+1);
        }else{
            nMonth="0"+(mMonth+1);
        }
        nYear=""+mYear;
        buttonFecha.setText(nDay+"/"+nMonth+"/"+nYear);
    }

    /**
     * Pads hours and minutes to two digits, so mHora 9 and mMinuto 7 give "09:07".
     */
    public static void ActulizarButHora(){
        String nHora="",nMinuto="";
        if(mHora>9){
            nHora=""+mHora;
        }else{
            nHora="0"+mHora;
        }
        if((mMinuto)>9){
            nMinuto=""+mMinuto;
        }else{
            nMinuto="0"+mMinuto;
        }
        buttonHora.setText(nHora+":"+nMinuto);
    }

    /**
     * Inner class, so it writes the activity's origin coordinates and address field. The
     * constructor connects the client, onConnected requests updates and tries the last known fix,
     * and the first fix that reaches AnalizarUbicacion stops the updates and disconnects, which
     * makes it one-shot.
     */
    public class UbicGpsMovil implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, LocationListener {

        Context context;
        String addressText="";
                /*Intervalo en ms*/
        private final static long UPDATE_INTERVAL = 5 * 1000;
        private final static long FASTEST_INTERVAL = 1000; // 1 segundo
            /*Intervalo en segundos*/
        public final static int UPDATE_INTERVAL_IN_SECONDS = 5;
            /* Milisegundos por segundo*/
        private static final int MILLISECONDS_PER_SECOND = 1000;
            /* Intervala rápido en segundos*/
        private static final int FASTEST_INTERVAL_IN_SECONDS = 1;

        /**
         * Exposed so that onDestroy can release it through ClaseFuncGPS.
         */
        protected GoogleApiClient mGoogleApiClient;
        protected LocationRequest mLocationRequest;

        UbicGpsMovil(Context _context){
            context=_context;

            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

            buildGoogleApiClient();

        }

        /**
         * If building or connecting throws, the error is only logged and no callbacks will arrive.
         */
        protected synchronized void buildGoogleApiClient() {
            try {
                mGoogleApiClient = new GoogleApiClient.Builder(ManServicioCorp.this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
                mGoogleApiClient.connect();
            }catch (Exception e){
                System.out.println("SERVGPS: Error - "+e.getMessage());
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            AnalizarUbicacion(location);
        }

        /**
         * Stores the coordinates as the origin, starts the reverse geocode, and then stops updates
         * so that later fixes do not overwrite the address.
         */
        private void AnalizarUbicacion(Location location){
            String latitud = String.valueOf(location.getLatitude());
            String longitud = String.valueOf(location.getLongitude());

            latitudini = String.valueOf(location.getLatitude());
            longitudini = String.valueOf(location.getLongitude());
            ClaseGetAddressGeocoder geocoder = new ClaseGetAddressGeocoder();
            geocoder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);

            // The check avoids calling removeLocationUpdates on a client that is already
            // disconnected.
            if(mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
        }

        /**
         * placesName must be "latitude,longitude". It must run off the UI thread because it
         * performs network I/O. A non-200 status or an I/O error leaves the buffer empty, and
         * parsing "" throws, so an empty JSONObject is returned.
         */
        protected JSONObject getLocationFormGoogle(String placesName)  {

            StringBuffer stringBuilder = new StringBuffer();

            String apiRequest = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+placesName+"&ka&sensor=false";

            HttpURLConnection c = null;
            try {
                URL link = new URL(apiRequest);

                c = (HttpURLConnection) link.openConnection();
                c.connect();

                if(c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The reply is UTF-8, so it is read as characters, not as single bytes.
                    InputStreamReader is = new InputStreamReader(new BufferedInputStream(c.getInputStream()), "UTF-8");
                    int ch;
                    while ((ch=is.read())!=-1) {
                        stringBuilder.append((char)ch);
                    }
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) { e.printStackTrace(); }
            finally { if (c != null) c.disconnect(); }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Takes the first result and returns the long_name of the first component typed "route";
         * it returns null when there are no results, no such component or a JSON error.
         */
        protected String getCityAddress(JSONObject result) {

            if (result.has("results")) {
                try {
                    JSONArray array = result.getJSONArray("results");
                    if (array.length() > 0) {
                        JSONArray components = array.getJSONObject(0).getJSONArray("address_components");
                        for(int i=0;i<components.length();i++) {
                            JSONObject component = components.getJSONObject(i);
                            JSONArray types = component.getJSONArray("types");

                            for(int j=0;j<types.length();j++) {
                                if (types.getString(j).equals("route")) {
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

        @Override
        public void onConnectionFailed(ConnectionResult result) {}

        /**
         * Updates are requested before the last known fix is read, so a fix can still arrive when
         * there is no cached location; in that case the settings prompt is shown as well.
         */
        @Override
        public void onConnected(Bundle connectionHint) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,mLocationRequest,this);
            Location LocatAnterior;
            try {
                // A cached fix is used straight away, which also removes the updates requested
                // just above.
                LocatAnterior = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (LocatAnterior != null) {
                    AnalizarUbicacion(LocatAnterior);
                }else{
                    showSettingsAlert();
                }
            }catch(Exception e){
                System.out.println("SERVGPS: Error onConnected "+e.getMessage());
                Toast.makeText(ManServicioCorp.this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Reconnecting after a suspension brings onConnected back, which requests updates
            // again.
            mGoogleApiClient.connect();
        }

        /**
         * Offers to open the system location settings; cancelling only closes the dialog.
         */
        public void showSettingsAlert() {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ManServicioCorp.this,R.style.DialogStyleMini);

            // Setting Dialog Title
            alertDialog.setTitle("GPS configuración");

            // Setting Dialog Message
            alertDialog.setMessage("GPS desactivado. Debe ingresar a configuración y activarlo");

            // On pressing Settings button
            alertDialog.setPositiveButton("Configurar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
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

        /**
         * Tries the platform Geocoder for one address first and falls back to the HTTP geocode
         * route name when it finds none or fails. The text is kept in addressText, not returned,
         * and written into the origin field on the UI thread.
         */
        private class ClaseGetAddressGeocoder extends AsyncTask<Location, Void, String>
        {

            @Override
            protected String doInBackground(Location... params) {
                Location location = params[0];
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                List<Address> addresses = null;
                System.out.println("Coordenadas:" + String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
                try {
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1); // 1 represents max location result to returned, by documents it recommended 1 to 5
                }
                catch (IOException e) {
                    System.out.println("ManServicio: "+e.getMessage());
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    System.out.println("Illegal arguments " + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude()) + " passed to address service");
                    e.printStackTrace();
                }

                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // getMaxAddressLineIndex is -1 when the address has no lines, which gives an
                    // empty text.
                    addressText = (address.getMaxAddressLineIndex() >= 0) ? address.getAddressLine(0) : "";
                }else{
                    JSONObject result = getLocationFormGoogle(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
                    FuncTexto funcTexto = new FuncTexto();
                    // The route name goes through ReplaceToAnsi before it is shown.
                    addressText = funcTexto.ReplaceToAnsi(getCityAddress(result));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                editDireccIni.setText(addressText);
            }
        }

        /**
         * Uses only the HTTP geocode, without the character replacement, and writes the result
         * into the origin field the same way.
         */
        private class ClaseGetAddressHttp extends AsyncTask<Location, Void, String>
        {

            @Override
            protected String doInBackground(Location... params) {
                Location location = params[0];
                JSONObject result = getLocationFormGoogle(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
                addressText = getCityAddress(result);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                editDireccIni.setText(addressText);
            }
        }

    }

    /**
     * Static nested fragment with no reference to the activity; it reads and writes the static
     * time fields and uses a 24-hour clock.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the currently selected time as the default values for the picker
            int hour = mHora;
            int minute = mMinuto;

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    true);

        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHora = hourOfDay;
            mMinuto = minute;
            ActulizarButHora();
        }
    }

    /**
     * DatePickerDialog gives a zero-based month, which matches how mMonth is stored.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the currently selected date as the default date in the picker
            int year = mYear;
            int month = mMonth;
            int day = mDay;

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            mYear =year;
            mMonth=month;
            mDay=day;
            ActulizarButFecha();
        }
    }

    /**
     * Going up closes the screen; outside edit mode MenuPrincipal is told 0 first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=false;
        switch (item.getItemId()) {
            case android.R.id.home:
                if(modo.compareTo("1")!=0){
                    MenuPrincipal.ProcesarMostrarUnidades(0);
                }
                finish();
                result=true;
                break;
            default:
                result=super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Built on the UI thread from the confirmation dialog, so the progress dialog is shown before
     * the background submission starts.
     */
    private class ClaseProcServicio extends AsyncTask<String,Integer,String> {

        String Efectuado="";

        private ClaseProcServicio(){
            try{
                // A dialog that is already showing is reused instead of stacking a second one.
                if(pd==null || !pd.isShowing()){
                    pd = new ProgressDialog(ManServicioCorp.this);
                    pd.setTitle("Procesando...");
                    pd.setMessage("Espere por favor...");
                    pd.setCancelable(false);
                    pd.setIndeterminate(true);
                    pd.show();
                }
            }catch(Exception e){
                System.out.println("ManServicio: Error ClaseProcServicio -> " +  e.getMessage() );
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Efectuado = ProcesarServicio();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(pd!=null){
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }

            try{
                // An empty result means failure, and the message was already shown by
                // ProcesarServicio.
                if(Efectuado.compareTo("")!=0){
                    if (modo.compareTo("0") == 0) {
                        AlertDialog.Builder butalert = new AlertDialog.Builder(ManServicioCorp.this,R.style.DialogStyleMini);
                        // Cannot be dismissed without pressing "Cerrar", whose neutral branch in
                        // dialogClickYes sets the reload flag and closes the screen.
                        butalert.setMessage("Su solicitud fue registrada satisfactoriamente.\nCod. Separación: " + Efectuado)
                                .setCancelable(false)
                                .setNeutralButton("Cerrar", dialogClickYes)
                                .show();
                    }else {
                        // A successful edit closes the screen directly, without setting the reload
                        // flag.
                        finish();
                    }
                }
            }catch (Exception e){}
        }

    }

    /**
     * Shows progress, cancels through AnularServicio off the UI thread, and on success sets the
     * reload flag and closes; after a failure the screen stays open.
     */
    private class ClaseAnularServicio extends AsyncTask<String,Integer,String> {

        int Efectuado=0;

        private ClaseAnularServicio(){
            try{
                if(pd==null || !pd.isShowing()){
                    pd = new ProgressDialog(ManServicioCorp.this);
                    pd.setTitle("Procesando...");
                    pd.setMessage("Espere por favor...");
                    pd.setCancelable(false);
                    pd.setIndeterminate(true);
                    pd.show();
                }
            }catch(Exception e){
                System.out.println("ManServTaller: Error ClaseAnularServicio -> " +  e.getMessage() );
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Efectuado=AnularServicio();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(pd!=null){
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }

            if(Efectuado>0){
                mPrefs.edit().putBoolean("escargarreserv", true).commit();
                finish();
            }

        }

    }

    /**
     * The field idServicio hides the activity's field but holds the same id passed from onCreate.
     */
    private class ClaseCargarDatos extends AsyncTask<String,Integer,String> {

        String idServicio="";

        private ClaseCargarDatos(String _idServicio){
            idServicio=_idServicio;
            try{
                if(pd==null || !pd.isShowing()){
                    pd = new ProgressDialog(ManServicioCorp.this);
                    pd.setTitle("Procesando...");
                    pd.setMessage("Espere por favor...");
                    pd.setCancelable(false);
                    pd.setIndeterminate(true);
                    pd.show();
                }
            }catch(Exception e){
                System.out.println("ManServicio: Error ClaseCargarDatos -> " +  e.getMessage() );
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
            // Fills the form on the UI thread before the progress dialog is dismissed.
            LlenarLista();
            if(pd!=null){
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }
        }

    }

    /**
     * Runs without a progress dialog; the reply is "costcentre|benefitcentre" and is split on the
     * UI thread in onPostExecute.
     */
    private class ClaseCargarDetalleUsuario extends AsyncTask<String,Integer,String> {

        String[] ArrayDetalle=new String[2];
        String bufferresp="";

        @Override
        protected String doInBackground(String... params) {
            String idCliente = MenuPrincipal.claseVariablesCorp.idCliente;
            String idUsuario = MenuPrincipal.claseVariablesCorp.idUsuario;

            bufferresp = funcBaseDatos.DevolvDetalleUsuarioCorp(idCliente, idUsuario);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ArrayDetalle = funciones.splitString(bufferresp,2,"|");
            if(ArrayDetalle.length>0){
                editCCostos.setText(ArrayDetalle[0]);
                editCBeneficio.setText(ArrayDetalle[1]);
            }
        }
    }

    /**
     * Always shows a new progress dialog. It reads the filter from the user field in the
     * constructor, on the UI thread, and makes it URL-safe before the background call.
     */
    private class ClaseCargarListCli extends AsyncTask<String,Integer,String> {

        int modo;
        String DatosListCliente;
        String filtconsulta = "";

        private ClaseCargarListCli(int _modo){
            modo=_modo;
            try{
                pd = new ProgressDialog(ManServicioCorp.this);
                pd.setTitle("Procesando...");
                pd.setMessage("Espere por favor...");
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }catch(Exception e){
                System.out.println("ManServicio: Error ClaseCargarDatos -> " +  e.getMessage() );
            }
            filtconsulta=funciones.ReplaceStrURL(editUsuario.getText().toString());
        }

        @Override
        protected String doInBackground(String... params) {
            String idCliente = MenuPrincipal.claseVariablesCorp.idCliente;
            DatosListCliente = funcBaseDatos.DevolverListaUsuarios(filtconsulta,idCliente);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty reply shows no list. Otherwise rows are split by dblSplitString with the
            // backslash and pipe separators, and column 1 is listed; tapping a row copies that
            // value into the user field.
            if(DatosListCliente.compareTo("")!=0){
                ArrayListaClientes=funciones.dblSplitString(DatosListCliente,"\\","|");
                String[] LIstaClientesMsg=funciones.DevolColArray(ArrayListaClientes,1);

                new AlertDialog.Builder(ManServicioCorp.this,R.style.DialogStyleMini)
                        .setTitle("Lista de clientes")
                        .setItems(LIstaClientesMsg, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int item ) {
                                editUsuario.setText(ArrayListaClientes[item][1]);
                            }
                        })
                        .show();
            }

            if(pd!=null){
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }
        }
    }

    /**
     * Looks up the fare for the two zone ids, with an empty string as the first argument; the
     * reply text is used as is.
     */
    private class ClaseBuscarTarifa extends AsyncTask<String,Integer,String>{

        String tarifa2="";

        @Override
        protected String doInBackground(String... strings) {
            tarifa2=funcBaseDatos.DevolverTarifaCliZona("",idZonaIni,idZonaFin);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Replaces the activity's fare, so it is the amount sent on submit; an empty reply
            // leaves only the "S/ " prefix on the label.
            tarifa=tarifa2;
            labelTarifa.setText("S/ "+tarifa);
        }
    }
}
