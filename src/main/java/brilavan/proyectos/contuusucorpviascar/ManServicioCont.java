/*
 * Screen for a client to request, edit or cancel a service reservation, driven by the "modo"
 * extra. Mode "0" starts blank with the current date and time and a one-shot location fix that
 * fills the origin address. Mode "1" loads an existing record in the background and fills the form
 * from its pipe-separated fields, and mode "2" starts from zones, addresses and coordinates passed
 * in the extras. Date and time live in static fields shared by the picker fragments and by the
 * static methods that rewrite the date and time views. Form taps go to one listener, and
 * submitting or cancelling asks for confirmation first. An AsyncTask then shows a shared progress
 * dialog, calls FuncBaseDatos off the UI thread, parses a "status|text" reply and either closes
 * the screen or reports the error.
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
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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

public class ManServicioCont extends AppCompatActivity {
	
	private TextView textCodSep, textCliente, editDireccIni, editDireccFin, textZonaIni, textZonaFin, labelTarifa;
	public static TextView labelTipPago, labelTipServicio;
	private LinearLayout layoutOrigen, layoutDestino, layoutTarifa, layoutFecha, layoutHora, layoutTipServicio;
	private EditText editObserv;
	private Button  buttonSolicitar, buttonAnular;
	/**
	 * Static so the static refresh methods and the static picker fragments can write to them
	 * without an instance; they refer to the views of the most recently created screen.
	 */
	private static TextView buttonFecha, buttonHora;
	public static String idTipServicio= "1";
	private LinearLayout LayoutCodSep; 
	
	public static final String TAG = "MyPreferences";
	private static SharedPreferences mPrefs;
	
	private ClaseMensaje classmessage = new ClaseMensaje(this);
	private Funciones funciones = new Funciones();
	private FuncBaseDatos funcBaseDatos = new FuncBaseDatos(this);

	private ProgressDialog pd = null;
	private Calendar FechaHora = Calendar.getInstance();
	/**
	 * Chosen reservation date and time, shared with DatePickerFragment and TimePickerFragment. The
	 * month is zero-based as in Calendar, so the displayed month is mMonth + 1.
	 */
	private static int mYear;
	private static int mMonth;
	private static int mDay;
	private static int mHora;
	private static int mMinuto;
	private String modo = "0"; // 0-Nuevo, 1-Editar, 2-Nuevo con direcciones recibidas
	/**
	 * Stays "0" for a new request; mode 1 replaces it with the "idServicio" extra, and it is sent
	 * with both the save and the cancel calls.
	 */
	private String idServicio = "0";
	/**
	 * Read once when the activity object is built, so the client id is the one current at that
	 * moment.
	 */
	String idcliente = MenuPrincipal.claseVariablesCont.idCliente;
	
	private String idZonaIni = "", idZonaFin="";
	
	/**
	 * Route state sent by ProcesarServicio; coordinates are kept as text, and an empty string
	 * means no value has been set.
	 */
	private String 	DireccIni = "", ZonaIni = "", tarifa = "", 
					DireccFin = "", ZonaFin = "",
					latitudini = "", longitudini = "", latitudfin = "", longitudfin = "";
	
	private ClaseGCM claseGCM = null;
	private UbicGpsMovil ubicGpsMovil = null;
	
	private String[][] ArrayListaClientes = null;
	
	/**
	 * Raw reply of DevolvDatServicio, filled on the background thread by SolicitarDatosServ.
	 */
	String buffer = "";
	
	/**
	 * Parsed record of the service being edited; its initial length of 30 is also the maximum
	 * split count used in SolicitarDatosServ.
	 */
	private String[] ArrayDatoServ = new String[30];
	private int numMultDest = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stored in a static field so the dialog listeners and AsyncTasks can set the
		// "escargarreserv" flag before finishing.
		mPrefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		
		setContentView(R.layout.manserviciocont);

		// Starts the shared date and time at the current moment; mode 1 overwrites these values
		// later from the loaded record.
		mYear = FechaHora.get(Calendar.YEAR);
        mMonth = FechaHora.get(Calendar.MONTH);
        mDay = FechaHora.get(Calendar.DAY_OF_MONTH);
        mHora= FechaHora.get(Calendar.HOUR_OF_DAY);
        mMinuto = FechaHora.get(Calendar.MINUTE);

        // Keeps the soft keyboard closed when the screen opens, even though editObserv can take
        // focus.
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras with "modo"; the three branches below compare it with "0",
		// "1" and "2", and any other value leaves the form as inicializar set it.
		modo = bundle.getString("modo");
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.action_reserva);

		// Must run after setContentView and before any branch below, because every branch touches
		// the views it binds.
		inicializar();
		
		textCliente.setText(MenuPrincipal.claseVariablesCont.Cliente);

		// Both configuration resources are integer strings; the value 1 hides the observation
		// field or the fare row.
		if (Integer.parseInt(getString(R.string.conf_txtobserv)) == 1){
			editObserv.setVisibility(View.GONE);
		}
		if (Integer.parseInt(getString(R.string.conf_tiptarif)) == 1){
			layoutTarifa.setVisibility(View.GONE);
		}

		// New request: hides the cancel button and the reservation-code row and shows the current
		// date and time on their views.
		if (modo.compareTo("0") == 0){
			buttonAnular.setVisibility(View.GONE);
			LayoutCodSep.setVisibility(View.GONE);
			ActulizarButFecha();
			ActulizarButHora();
			Timer timerbutdireccini = new Timer();
			TimerTask doAny = new TimerTask() {
				public void run() {
					try{
						runOnUiThread (new Runnable(){
							public void run(){
								timerbutdireccini.cancel();
							}
						});
					}catch (Exception ex){}
				}
			};
			timerbutdireccini.schedule(doAny, 5000, 5000);
			// Connecting the location client leads, on the first fix, to latitudini and
			// longitudini being set and the origin address being filled by reverse geocoding.
			ubicGpsMovil = new UbicGpsMovil(this);
		}

		if (modo.compareTo("1") == 0) {
			idServicio = bundle.getString("idServicio");
			// In edit mode the origin and destination rows lose their click handler, so the route
			// can't be changed from this screen.
			layoutOrigen.setOnClickListener(null);
			layoutDestino.setOnClickListener(null);
			LayoutCodSep.setVisibility(View.VISIBLE);
			buttonAnular.setVisibility(View.VISIBLE);
			if (Integer.parseInt(getString(R.string.conf_txtobserv)) == 1){
				editObserv.setVisibility(View.GONE);
			}
			if (Integer.parseInt(getString(R.string.conf_tiptarif)) == 1){
				layoutTarifa.setVisibility(View.GONE);
			}
			buttonSolicitar.setText("Guardar");
			// The form is filled by LlenarLista only after the background load returns; the
			// progress dialog blocks input meanwhile.
			ClaseCargarDatos HiloCargarDatos = new ClaseCargarDatos(idServicio);
			HiloCargarDatos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		if (modo.compareTo("2") == 0){

			// Mode 2 takes all ten route values from the extras; they are shown in the form and
			// sent unchanged when the request is submitted.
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
			buttonAnular.setVisibility(View.GONE);
			editDireccIni.setText(DireccIni);
			textZonaIni.setText(ZonaIni);

			editDireccFin.setText(DireccFin);
			textZonaFin.setText(ZonaFin);

			// A fare is looked up only when a destination zone was supplied; with an empty
			// destination the fare label stays as it was.
			if (ZonaFin.compareTo("") != 0){
				ClaseBuscarTarifa claseBuscarTarifa = new ClaseBuscarTarifa();
				claseBuscarTarifa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			buttonSolicitar.setText("Solicitar");
		}
		
	}
	
	/**
	 * Expects "dd/MM/yyyy" and reads fixed positions: for example, a month part of "03" becomes
	 * mMonth 2, because Calendar months start at zero.
	 */
	public static void ActulizarButFecha(String Fecha){
		mDay = Integer.parseInt(Fecha.substring(0,2));
		mMonth = (Integer.parseInt(Fecha.substring(3,5))-1);
		mYear = Integer.parseInt(Fecha.substring(6,10));
		ActulizarButFecha();
	}
	
	/**
	 * Expects "HH:mm": "09:45" gives mHora 9 and mMinuto 45, and the time view is then redrawn.
	 */
	public static void ActulizarButHora(String Hora){
		mHora = Integer.parseInt(Hora.substring(0,2));
		mMinuto = Integer.parseInt(Hora.substring(3,5));
		ActulizarButHora();
	}
	
	/**
	 * Runs on the AsyncTask thread from ClaseCargarDatos. An empty reply, an empty split result or
	 * any exception while splitting closes the screen, so LlenarLista then finds slot 0 still null
	 * and does nothing.
	 */
	private void SolicitarDatosServ(String idServReq){
		boolean esSalir = false;
		buffer = funcBaseDatos.DevolvDatServicio(modo, idServReq);
		System.out.println("ManServicio: Datos del servicio: " + buffer);
		try {
			if (buffer.compareTo("") == 0){
				esSalir = true;
			}else{
				ArrayDatoServ = funciones.splitString(buffer, ArrayDatoServ.length, "|");
				if (ArrayDatoServ.length <= 0){
					esSalir = true;
				}
			}
		}catch (Exception e){
			esSalir = true;
		}		
		
		if (esSalir){finish();}
		
	}	
	
	/**
	 * Runs on the UI thread after the record loads and fills the form by fixed slot: 0 is the
	 * code, 1 and 2 are the date and time, 10 to 12 the origin, 13 to 15 the destination, 16 the
	 * observation, 17 and 18 two amounts, and 20 to 23 the coordinates.
	 */
	public void LlenarLista(){
		
		if (ArrayDatoServ[0] != null){
			
			if (ArrayDatoServ[5].compareTo("") != 0){
				// Slot 19 is read as a number only when slot 5 is also non-empty.
				if (ArrayDatoServ[19].compareTo("") != 0){
					numMultDest = Integer.parseInt(ArrayDatoServ[19]);
				}
			}

			textCodSep.setText(ArrayDatoServ[0]);
			
			// These calls set the static date and time fields, which the margin check below reads,
			// so they must run before the switch.
			ActulizarButFecha(ArrayDatoServ[1]);
			ActulizarButHora(ArrayDatoServ[2]);
			
			idZonaIni = ArrayDatoServ[10];
			ZonaIni = ArrayDatoServ[11];
			textZonaIni.setText(ArrayDatoServ[11]);
			editDireccIni.setText(ArrayDatoServ[12]);        		

			idZonaFin = ArrayDatoServ[13];
			ZonaFin = ArrayDatoServ[14];
			textZonaFin.setText(ArrayDatoServ[14]);
			editDireccFin.setText(ArrayDatoServ[15]);
			
			editObserv.setText(ArrayDatoServ[16]);

			double cantcontado = Double.parseDouble(ArrayDatoServ[17]);
			double cantcredito = Double.parseDouble(ArrayDatoServ[18]);

			// The fare is the sum of slots 17 and 18: "12.5" and "0" give tarifa "12.5" and the
			// label "S/. 12.5". A total of zero or less clears both the fare and its label.
			double totalmonto = cantcontado + cantcredito;
			if (totalmonto > 0){
				tarifa = String.valueOf(totalmonto);
				labelTarifa.setText("S/. " + String.valueOf(totalmonto));
			}else{
				tarifa = "";
				labelTarifa.setText("");
			}

			latitudini = ArrayDatoServ[20];
			longitudini = ArrayDatoServ[21];
			latitudfin = ArrayDatoServ[22];
			longitudfin = ArrayDatoServ[23];

			// Configuration 0 always offers cancelling; 1 allows editing and cancelling only
			// outside a time margin; any other value leaves the buttons as onCreate set them.
			switch (Integer.parseInt(getString(R.string.conf_botanulacion))) {
			case 0:
				buttonAnular.setVisibility(View.VISIBLE);
				break;
			case 1:
				int tiempoRestAnulacion = Integer.parseInt(getString(R.string.conf_botanultiempant));
				//ESTABLECER LA FECHA Y HORA RESERVADA
				Date fechaSys = new Date(System.currentTimeMillis());
				// Only the date and minute fields are replaced, so seconds and milliseconds stay
				// as in the current instant and the difference is close to whole minutes.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, mYear);
				cal.set(Calendar.MONTH, mMonth);
				cal.set(Calendar.DAY_OF_MONTH, mDay);
				cal.set(Calendar.HOUR_OF_DAY, mHora);
				cal.set(Calendar.MINUTE, mMinuto);
				Date fechaReserva = cal.getTime();
				// Difference in milliseconds between the reservation and now. With a 30-minute
				// margin the limit is 1,800,000 ms, so a pickup 20 minutes away hides both
				// buttons. A reservation already past, with a negative difference, is locked too.
				float DifHora = (float) Math.floor(fechaReserva.getTime() - fechaSys.getTime());
				System.out.println("Fechas: "+tiempoRestAnulacion+" * "+DifHora+" # "+fechaReserva+" - "+fechaSys);
				// Solo se permite modificar o anular fuera del margen configurado (en minutos)
				if (DifHora > tiempoRestAnulacion * 60 * 1000){
					buttonSolicitar.setVisibility(View.VISIBLE);
					buttonAnular.setVisibility(View.VISIBLE);
				}else{
					buttonSolicitar.setVisibility(View.GONE);
					buttonAnular.setVisibility(View.GONE);
				}
				break;
			}

		}
	}

	/**
	 * Binds every view the activity uses and routes all taps on the form to mClicked.
	 */
	public void inicializar(){
	
        LayoutCodSep = findViewById(R.id.LayoutCodSep);
		layoutOrigen = findViewById(R.id.layoutOrigen);
		layoutDestino = findViewById(R.id.layoutDestino);
		layoutTarifa = findViewById(R.id.layoutTarifa);
		layoutFecha = findViewById(R.id.layoutFecha);
		layoutHora = findViewById(R.id.layoutHora);
		layoutTipServicio = findViewById(R.id.layoutTipServicio);
		textCodSep = findViewById(R.id.textCodSep);
		textCliente = findViewById(R.id.textCliente);
		editDireccIni = findViewById(R.id.editDireccIni);
		editDireccFin = findViewById(R.id.editDireccFin);
		textZonaIni = findViewById(R.id.textZonaIni);
		textZonaFin = findViewById(R.id.textZonaFin);
		labelTarifa = findViewById(R.id.labelTarifa);
		labelTipPago = findViewById(R.id.labelTipPago);
		labelTipServicio = findViewById(R.id.labelTipServicio);
		editObserv = findViewById(R.id.editObserv);
		buttonFecha = findViewById(R.id.buttonFecha);
		buttonHora = findViewById(R.id.buttonHora);
		buttonSolicitar = findViewById(R.id.buttonSolicitar);
		buttonAnular = findViewById(R.id.buttonAnular);
		
		layoutOrigen.setOnClickListener(mClicked);
		layoutDestino.setOnClickListener(mClicked);
		layoutFecha.setOnClickListener(mClicked);
		layoutHora.setOnClickListener(mClicked);
		layoutTipServicio.setOnClickListener(mClicked);
		buttonSolicitar.setOnClickListener(mClicked);
		buttonAnular.setOnClickListener(mClicked);

	}
	
	@Override
	public void onResume(){
	    super.onResume();
    }

	/**
	 * A location client still connecting or waiting for its first fix is released when the screen
	 * closes.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The location helper is created only in mode 0, so the other modes skip this release.
		if (ubicGpsMovil != null)
			ClaseFuncGPS.LiberarClienteGps(ubicGpsMovil.mGoogleApiClient, ubicGpsMovil);
	}

    /**
     * Creates the ClaseGCM helper on first use and reuses it on later submissions, setting the
     * client id each time before the registration check.
     */
    private void RegistraCelularEmpresa(){

    	if (claseGCM == null){
    		claseGCM = new ClaseGCM(this,0);
    	}

		claseGCM.setCliente(idcliente);
		
		claseGCM.VerificarRegistroGCM();

	}
    
    /**
     * Runs on the AsyncTask thread. It reads the form and sends it, then returns the text of a
     * status-0 reply or "" on any failure. Errors are shown through ClaseMensaje.
     */
    protected String ProcesarServicio(){
    	
    	String respuesta = "", buffer = "", direccini, direccfin, Observ, fecha, hora;

    	direccini = editDireccIni.getText().toString();
    	direccfin = editDireccFin.getText().toString();
    	Observ = editObserv.getText().toString();
    	fecha = buttonFecha.getText().toString();
    	hora = buttonHora.getText().toString();
    	// Mode 2 is turned into mode 0 before sending, so the backend gets a new record and
    	// onPostExecute shows the new-request confirmation.
    	if (modo.compareTo("2") == 0){modo = "0";}

    	buffer = funcBaseDatos.IngresarServicioCont(
        		modo, idServicio, idcliente, fecha, hora, direccini, direccfin,
        		idZonaIni, idZonaFin, latitudini, longitudini, latitudfin, longitudfin, Observ, "0", tarifa);

        try {
        	System.out.println("ManServicio: " + buffer);
        	if (buffer.compareTo("") != 0 ){

        		// The reply has the form "status|text"; "0|1234" returns "1234". Statuses 1 and 2
        		// show the text and return "", other statuses show a generic error, and a
        		// non-numeric status is caught below.
        		String[] ArrayDatosProc = funciones.splitString(buffer, 2, "|");
        		if (ArrayDatosProc.length > 0){
            		switch (Integer.parseInt(ArrayDatosProc[0])){

						case 0:
							respuesta = ArrayDatosProc[1];
							break;
						case 1:
							respuesta = "";
							classmessage.Displayar(ArrayDatosProc[1]);
							break;
						case 2:
							respuesta = "";
							classmessage.Displayar(ArrayDatosProc[1]);
							break;
						default:
							classmessage.Displayar("No se puede escribir en la base de datos");
							break;

            		}
        		}else{classmessage.Displayar("No se obtuvo respuesta del servidor");}
        	}else{classmessage.Displayar("No se puede conectar con el servidor");}
		}catch (Exception e) {System.out.println("ManServicio: Error ProcesarServicio -> "+e.getMessage());}
    	return respuesta;
    }	
    
    /**
     * Same reply format as ProcesarServicio, but it returns 1 only for status 0 and 0 otherwise,
     * with the server's text or a fixed message shown on failure.
     */
    protected int AnularServicio(){
    	
    	int respuesta = 0;
    	String buffer = "", idusureserva=MenuPrincipal.claseVariablesCont.idCliente;
    	
    	buffer = funcBaseDatos.AnularServicio(idServicio, idusureserva);
        
        try {
        	System.out.println("ManServicio: " + buffer);
        	if (buffer.compareTo("") != 0 ){
        		String[] ArrayDatosProc = funciones.splitString(buffer, 2, "|");
        		if (ArrayDatosProc.length > 0){
            		switch (Integer.parseInt(ArrayDatosProc[0])){

						case 0:
							respuesta = 1;
							break;
						case 1:
							respuesta = 0;
							classmessage.Displayar(ArrayDatosProc[1]);
							break;
						case 2:
							respuesta = 0;
							classmessage.Displayar(ArrayDatosProc[1]);
							break;
						default:
							classmessage.Displayar("No se puede escribir en la base de datos");
							break;

            		}
        		}else{classmessage.Displayar("No se obtuvo respuesta del servidor");}
        	}else{classmessage.Displayar("No se puede conectar con el servidor");}
		} catch (Exception e) {System.out.println("ManServicio: Error AnularServicio -> "+e.getMessage());}
    	return respuesta;
    }
    
	/**
	 * Pads day and month to two digits: day 5 with month index 0 shows "05/01/" followed by the
	 * year.
	 */
	public static void ActulizarButFecha(){
		String nDay, nMonth, nYear;
		
    	if (mDay > 9){nDay = ""+mDay;}else{nDay = "0"+mDay;}
		if ((mMonth + 1) > 9){nMonth = ""+(mMonth + 1);}else{nMonth="0"+(mMonth + 1);}
		nYear = ""+mYear;

		buttonFecha.setText(nDay + "/" + nMonth + "/" + nYear);
    }
    
	/**
	 * Pads both parts to two digits, so 9 hours and 5 minutes show "09:05".
	 */
	public static void ActulizarButHora(){
		String nHora, nMinut;
		
    	if (mHora > 9){nHora = ""+mHora;}else{nHora = "0"+mHora;}
    	if (mMinuto > 9){nMinut = ""+mMinuto;}else{nMinut="0"+mMinuto;}
		
		buttonHora.setText(nHora + ":" + nMinut);
    }
    
	/**
	 * Opens on the shared static date and writes the chosen day, month and year back into it
	 * before redrawing the date view.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Usa la fecha seleccionada actualmente como valor inicial
			return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
		}
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			mYear = year;
	        mMonth = month;
	        mDay = day;
	        
	        ActulizarButFecha();
		}
	}

	/**
	 * Opens a 24-hour picker on the shared static time and stores the chosen hour and minute back
	 * into it.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Usa la hora seleccionada actualmente como valor inicial
			return new TimePickerDialog(getActivity(), this, mHora, mMinuto, true);
		}
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			mHora = hour;
	        mMinuto = minute;
	        
	        ActulizarButHora();
			}
	}
	
    /**
     * Shared by two dialogs. The confirmation dialog's positive button checks the GCM registration
     * and submits the form. The success dialog's neutral "Cerrar" button sets the reload flag,
     * calls MenuPrincipal with 0 and closes the screen. The confirmation's own neutral button has
     * no listener, so it can't reach that branch.
     */
    DialogInterface.OnClickListener dialogClickYes = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
				RegistraCelularEmpresa();
                ClaseProcServicio HiloProcServicio = new ClaseProcServicio();
                HiloProcServicio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            	break;
            case DialogInterface.BUTTON_NEUTRAL:
                mPrefs.edit().putBoolean("escargarreserv", true).commit();
            	MenuPrincipal.ProcesarMostrarUnidades(0);
            	finish();
            	break;
            }
        }
    };
    
    /**
     * Only the positive answer starts the cancellation; the neutral "No" button has no listener.
     */
    DialogInterface.OnClickListener dialogClickAnular = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
            	ClaseAnularServicio HiloAnulaServicio = new ClaseAnularServicio();
                HiloAnulaServicio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            	break;
            }
        }
    };
  
    /**
     * The constructor runs on the calling UI thread and shows the shared progress dialog unless
     * one is already showing. The background result is kept in Efectuado rather than returned.
     */
    private class ClaseProcServicio extends AsyncTask<String, Integer, String> {

    	String Efectuado = "";
    	private ClaseProcServicio (){    		    		
    		try {
    			if (pd == null || !pd.isShowing()) {    		
    				pd = new ProgressDialog(ManServicioCont.this);
    				pd.setTitle("Procesando...");
    				pd.setMessage("Espere por favor...");
    				pd.setCancelable(false);
    				pd.setIndeterminate(true);
    				pd.show();
    			}	
    		} catch (Exception e) {System.out.println("ManServicio: Error ClaseProcServicio -> "+e.getMessage());}    		
		}
    	
		@Override
		protected String doInBackground(String... params) {
			Efectuado = ProcesarServicio();
            return null;
		}
 
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pd != null && pd.isShowing()) {pd.dismiss();}
			try {
				// An empty result means the error was already shown, so the screen stays open for
				// another try.
				if (Efectuado.compareTo("") != 0 ){
					// A new request shows the returned reservation code with a "Cerrar" button
					// wired to dialogClickYes; an edit just closes the screen.
					if (modo.compareTo("0") == 0){
						final  AlertDialog.Builder butalert = new AlertDialog.Builder(ManServicioCont.this, R.style.DialogStyleMini);
						butalert.setMessage("Su solicitud fue registrada satisfactoriamente." +
							"\n" + "Cod. Separación: " + Efectuado).setCancelable(false)
							.setNeutralButton("Cerrar", dialogClickYes).show();
					}else{
						finish();
					}
            	}
			}catch (Exception ex){}
		}
    }
    
	/**
	 * Shows the shared progress dialog, cancels in the background, and on success sets the reload
	 * flag and closes; on failure the screen stays open.
	 */
	private class ClaseAnularServicio extends AsyncTask<String, Integer, String> {

    	int Efectuado = 0;
    	private ClaseAnularServicio (){    		    		
    		try {
    			if (pd == null || !pd.isShowing()) {    		
    				pd = new ProgressDialog(ManServicioCont.this);
    				pd.setTitle("Procesando...");
    				pd.setMessage("Espere por favor...");
    				pd.setCancelable(false);
    				pd.setIndeterminate(true);
    				pd.show();
    			}	
    		} catch (Exception e) {System.out.println("ManServTaller: Error ClaseAnularServicio -> "+e.getMessage());}    		
		}
    	
		@Override
		protected String doInBackground(String... params) {
			Efectuado = AnularServicio();
            return null;
		}
 
		@Override
		protected void onPostExecute(String result) {			
			super.onPostExecute(result);
			if (pd != null && pd.isShowing()) {pd.dismiss();}
            if (Efectuado > 0){
				mPrefs.edit().putBoolean("escargarreserv", true).commit();
				finish();
            }		
		}
    }

	/**
	 * Loads the record for the given id in the background, then fills the form on the UI thread
	 * before dismissing the progress dialog. SolicitarDatosServ may already have called finish
	 * when the reply was unusable.
	 */
	private class ClaseCargarDatos extends AsyncTask<String, Integer, String> {

		String idServicio = "";
    	private ClaseCargarDatos(String _idServicio){
			idServicio = _idServicio;

    		try {
    			if (pd == null || !pd.isShowing()) {    		
    				pd = new ProgressDialog(ManServicioCont.this);
    				pd.setTitle("Procesando...");
    				pd.setMessage("Espere por favor...");
    				pd.setCancelable(false);
    				pd.setIndeterminate(true);
    				pd.show();
    			}				
    		} catch (Exception e) {System.out.println("ManServicio: Error ClaseCargarDatos -> "+e.getMessage());}    		
		}
    	
		@Override
		protected String doInBackground(String... params) {
			SolicitarDatosServ(idServicio);
            return null;
		}
 
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
            LlenarLista();
			if (pd != null && pd.isShowing()) {pd.dismiss();}
		}
    }

	/**
	 * Fetches the fare for the current origin and destination zones with an empty first argument
	 * and shows it with an "S/ " prefix.
	 */
	private class ClaseBuscarTarifa extends AsyncTask<String, Integer, String> {

		String tarifa2 = "";
		@Override
		protected String doInBackground(String... strings) {

			tarifa2 = funcBaseDatos.DevolverTarifaCliZona("", idZonaIni, idZonaFin);

			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			tarifa = tarifa2;
			labelTarifa.setText("S/ "+ tarifa);

		}
	}


	/**
	 * One-shot location helper. It asks for high-accuracy updates every 5 s, at most once per
	 * second, and also tries the last known location. The first fix from either source sets the
	 * origin coordinates, starts reverse geocoding and stops further updates.
	 */
	public class UbicGpsMovil implements
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            LocationListener {
		
		/**
		 * Values in milliseconds: 5000 for the normal interval and 1000 for the fastest.
		 */
		private static final long UPDATE_INTERVAL = 5 * 1000, FASTEST_INTERVAL = 1000; 	  	
	    
		// Tiempo en segundos
	    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
	    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
	    // Conversion a milisegundos.
	    private static final int MILLISECONDS_PER_SECOND = 1000;
		
		Context context;

		String addressText = "";
		
		protected GoogleApiClient mGoogleApiClient;
	    protected LocationRequest mLocationRequest;
		
		UbicGpsMovil(Context  _context){
			context = _context ;
			// Creando peticion de ubicacion
		    mLocationRequest = LocationRequest.create();
		    // Usando alta precision para la localizacion en GPS
		    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		    // Definir el intervalo de actualizacion
		    mLocationRequest.setInterval(UPDATE_INTERVAL);
		    // Establecer el intervalo máximo para actualizaciones de la latitud y longitud
		    mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
		    buildGoogleApiClient();
		}
		
		protected synchronized void buildGoogleApiClient() {
			try{
		    	// Obtener el cliente de geolocalización	        
		    	mGoogleApiClient = new GoogleApiClient.Builder(ManServicioCont.this)
		    		.addConnectionCallbacks(this)
			        .addOnConnectionFailedListener(this)
			        .addApi(LocationServices.API)
			        .build();
		    	mGoogleApiClient.connect();
	    	}catch (Exception ex){System.out.println("SERVGPS: Error - "+ex.getMessage());}
		}
	
		@Override
		public void onLocationChanged(Location location) {
			AnalizarUbicacion(location);
		}
		
		// Toma la primera ubicacion recibida y deja de escuchar actualizaciones
		private void AnalizarUbicacion(Location location) {
			latitudini = String.valueOf(location.getLatitude());
			longitudini = String.valueOf(location.getLongitude());

			ClaseGetAddressGeocoder claseGetAddressGeocoder = new ClaseGetAddressGeocoder();
			claseGetAddressGeocoder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);

			// The isConnected check means updates are removed and the client disconnected only
			// while it is still connected, so a later call does not repeat this.
			if (mGoogleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(
						mGoogleApiClient, this);
				mGoogleApiClient.disconnect();
			}
		}
		
		@Override
	    public void onConnectionFailed(ConnectionResult connectionResult) {}
		
		@Override
		public void	onConnected(Bundle connectionHint){
			// Updates are requested before reading the last location, so a fix can still arrive
			// later when no cached location exists.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			try{
				Location LocatAnterior = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				if (LocatAnterior != null ) {
					AnalizarUbicacion(LocatAnterior);
				}else{
					// A null last location is treated as location services being off, and the user
					// is offered the system location settings.
					showSettingsAlert();
				}
			}catch (Exception e){System.out.println("SERVGPS: Error onConnected "+e.getMessage());Toast.makeText(ManServicioCont.this, e.getMessage(), Toast.LENGTH_SHORT).show();}			
		}
		
		@Override
		public void onConnectionSuspended(int cause) {mGoogleApiClient.connect();}
		
	    public void showSettingsAlert(){
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ManServicioCont.this, R.style.DialogStyleMini);
	     
	        alertDialog.setTitle("GPS configuración");	     
	        alertDialog.setMessage("GPS desactivado. Debe ingresar a configuración y activarlo");	     
	        alertDialog.setPositiveButton("Configurar", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                startActivity(intent);
	            }
	        });
	     
	        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            }
	        });
	     
	        alertDialog.show();
	    }

		/**
		 * Returns an empty JSONObject when the reply is not 200, the connection fails or the body
		 * is not JSON. The body is decoded as UTF-8.
		 */
		protected JSONObject getLocationFormGoogle(String placesName){
			StringBuffer stringBuilder = new StringBuffer();
			// placesName must already be "latitude,longitude".
			String apiRequest = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+placesName+"&ka&sensor=false";
			HttpURLConnection c = null;
			try{
				URL link = new URL(apiRequest);
				c = (HttpURLConnection)link.openConnection();
				c.connect();
				if (c.getResponseCode() == HttpURLConnection.HTTP_OK){
					InputStreamReader is = new InputStreamReader(new BufferedInputStream(c.getInputStream()), "UTF-8");
					int ch;
					while ((ch = is.read()) != -1) {
						stringBuilder.append((char)ch);
					}
					is.close();
				}
			}catch (MalformedURLException e) {e.printStackTrace();}catch (IOException e){e.printStackTrace();}
			finally{if (c != null) c.disconnect();}
			JSONObject jsonObject = new JSONObject();
			// An empty or non-JSON body throws here and the empty object created above is
			// returned.
			try{jsonObject = new JSONObject(stringBuilder.toString());}catch (JSONException e){e.printStackTrace();}
			return jsonObject;
		}

		/**
		 * Looks only at the first result and returns the long_name of the first address component
		 * whose types include "route". It returns null when there are no results, no route
		 * component or a JSON error.
		 */
		protected String getCityAddress(JSONObject result){
			if (result.has("results")){
				try {
					JSONArray array = result.getJSONArray("results");
					if (array.length() > 0){
						JSONObject place = array.getJSONObject(0);
						JSONArray components = place.getJSONArray("address_components");
						for (int i = 0; i < components.length(); i++){
							JSONObject component = components.getJSONObject(i);
							JSONArray types = component.getJSONArray("types");
							for (int j = 0; j < types.length(); j++){
								if (types.getString(j).equals("route")){
									return component.getString("long_name");
								}
							}
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Uses the platform Geocoder first and takes the first address line. When it gives no
		 * address, because of an empty list, an IOException or bad coordinates, it falls back to
		 * the web geocode and passes the route name through ReplaceToAnsi.
		 */
		private class ClaseGetAddressGeocoder extends AsyncTask<Location, Void, String> {
			protected String doInBackground(Location... params) {
				Location location = params[0];
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				List<Address> addresses = null;

				System.out.println("Coordenadas:" + String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
				try{
					addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				}catch (IOException e){
					System.out.println("ManServicio: "+e.getMessage());
					e.printStackTrace();
				}catch (IllegalArgumentException  e2) {
					System.out.println("Illegal arguments "+ Double.toString(location.getLatitude()) +","+Double.toString(location.getLongitude())+" passed to address service");
					e2.printStackTrace();
				}

				if ((addresses != null) && (addresses.size() > 0)){
					Address address = addresses.get(0);
					addressText = "";
					// An address without lines leaves the origin text empty.
					if (address.getMaxAddressLineIndex() >= 0){
						addressText =address.getAddressLine(0);
					}
				}else{

					JSONObject result = getLocationFormGoogle(String.valueOf(location.getLatitude())+","+String.valueOf(location.getLongitude()));

					FuncTexto funcTexto = new FuncTexto();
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
		 * Web-only variant of the lookup: the route name goes into the origin field without the
		 * ReplaceToAnsi step.
		 */
		private class ClaseGetAddressHttp extends AsyncTask<Location, Void, String> {
			protected String doInBackground(Location... params){

				Location location = params[0];

				JSONObject result = getLocationFormGoogle(String.valueOf(location.getLatitude())+","+String.valueOf(location.getLongitude()));

				addressText = getCityAddress(result);

				return null;
			}

			@Override
			protected void onPostExecute(String result){
				super.onPostExecute(result);
				editDireccIni.setText(addressText);
			}
		}
	}

	/**
	 * Origin and destination taps hand the choice back to MenuPrincipal with codes 2 and 3 and
	 * close this screen. The list rows open DialogListaDetalle with a mode number and codmanserv
	 * 1. Date and time open the pickers, and the two buttons ask for confirmation first.
	 */
	View.OnClickListener mClicked = new View.OnClickListener() {
		AlertDialog.Builder butalert;
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			DialogListaDetalle listaDetalle = new DialogListaDetalle();
			System.out.println("button is clicked: " + v.getId());
	        switch (v.getId()) {
	        case R.id.layoutOrigen:
				MenuPrincipal.ProcesarMostrarUnidades(2);
				finish();
				break;
	        case R.id.layoutDestino:
				MenuPrincipal.ProcesarMostrarUnidades(3);
				finish();
				break;
	        case R.id.layoutTipServicio:
				bundle.putInt("modo", 3);
				bundle.putInt("codmanserv", 1);
				listaDetalle.setArguments(bundle);
				listaDetalle.show(getFragmentManager(), "Fragment mostrar lista");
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
	        case R.id.layoutFecha:
    		    DatePickerFragment datepick = new DatePickerFragment();
    		    datepick.show(getFragmentManager(), "Fecha");
	        	break;
	        case R.id.layoutHora:
    		    TimePickerFragment timePickerFragment = new TimePickerFragment();
    		    timePickerFragment.show(getFragmentManager(),"Hora");
	        	break;
	        case R.id.buttonAnular:
	            butalert= new AlertDialog.Builder(ManServicioCont.this, R.style.DialogStyleMini);
                butalert.setTitle("Anulación de servicio").setMessage("En realidad desea anular el servicio (Si/No)?")
                    .setPositiveButton("Si", dialogClickAnular).setNeutralButton("No",null).show();
                break;
	        case R.id.buttonSolicitar:
	        	String mensaje = "";
	        	butalert= new AlertDialog.Builder(ManServicioCont.this, R.style.DialogStyleMini);
	        	// The only check before submitting is a non-empty origin address; destination,
	        	// fare and observation may be empty.
	        	if (editDireccIni.getText().toString().compareTo("") == 0){mensaje+= "\n" + "Debe ingresar una dirección de origen válido";}
	        	if (mensaje.compareTo("") == 0){
	        		// Modes 0 and 2 ask to send a new request and mode 1 asks to save changes;
	        		// both confirmations route "Si" to dialogClickYes.
	        		if (modo.compareTo("0") == 0 || modo.compareTo("2") == 0){
	        			butalert.setMessage("Desea enviar la solicitud del servicio?").setPositiveButton("Si", dialogClickYes).setNeutralButton("No",null).show();
                	}else{
                		butalert.setMessage("En realidad desea modificar los datos del servicio?").setPositiveButton("Si", dialogClickYes).setNeutralButton("No",null).show();
                	}
	        	}else{butalert.setMessage(mensaje).setNeutralButton("Cerrar",null).show();}
	        	break;
	        }
	     }
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	    
		boolean respuesta = false;
    	int id = item.getItemId();
    	// Outside edit mode the home button first tells MenuPrincipal to show code 0; in edit mode
    	// it only closes the screen.
    	if (id == android.R.id.home) {
    		if (modo.compareTo("1") != 0){
    			MenuPrincipal.ProcesarMostrarUnidades(0);
    		}
    		finish();
    	    respuesta = true;
    	}else{
    		respuesta = super.onOptionsItemSelected(item);
    	}
		return respuesta;
	}

}
