/*
 * Hosts a two-page pager for creating, editing or cancelling a corporate service reservation. The
 * "modo" extra picks the start: "1" loads an existing service by idServicio in a background task
 * (SolicitarDatosServ, then LlenarLista on the UI thread), and "2" copies origin and destination
 * from the intent extras. Service data lives in static fields, and the adapter keeps references to
 * both page fragments so ProcesarServicio can read their widgets. funcProcesarServicio and
 * funcAnularServicio each start an AsyncTask that shows the shared progress dialog, calls the
 * server through FuncBaseDatos and parses a "|"-separated reply whose first field is a status
 * code.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseGCM;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseMensaje;
import brilavan.proyectos.contuusucorpviascar.Fragment.ManServicio1;
import brilavan.proyectos.contuusucorpviascar.Fragment.ManServicio2;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;

public class ManServContenedor extends AppCompatActivity
{

	/**
	 * Used as the SharedPreferences file name. The "escargarreserv" flag is written there after a
	 * successful registration or cancellation.
	 */
	public static final String TAG = "MyPreferences";
	
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private SharedPreferences mPrefs;

    private CharSequence mTitle;
    
    private ProgressDialog pd = null;
    /**
     * These helpers are built with the activity as context when the instance is constructed, which
     * is before onCreate runs.
     */
    private ClaseMensaje classmessage = new ClaseMensaje(ManServContenedor.this);
    private FuncBaseDatos funcBaseDatos = new FuncBaseDatos(ManServContenedor.this);
    private Funciones funciones = new Funciones();
    /**
     * Copied from MenuPrincipal.claseVariablesCorp once, when the activity is constructed; later
     * changes there are not seen through these fields.
     */
    String idcliente = MenuPrincipal.claseVariablesCorp.idCliente;
    String idusureserva = MenuPrincipal.claseVariablesCorp.idUsuario;

    /**
     * Static, so ClaseProcServicio can read it as ManServContenedor.modo. "2" is turned into "0"
     * by ProcesarServicio before sending, and the confirmation dialog only appears when it is "0".
     */
    public static String modo = "0";
    public static String idServicio = "0";

    /**
     * Static service data, filled from extras (modo "2") or by LlenarLista (modo "1") and sent by
     * ProcesarServicio. Values stay from an earlier instance unless overwritten.
     */
    public static String codSeparacion = "",
                         idUsuario     = "",
                         Usuario       = "",
                         Fecha         = "",
                         Hora          = "",
                         idZonaIni     = "",
                         idZonaFin     = "",
                         DireccIni     = "",
                         DireccFin     = "",
                         ZonaIni       = "",
                         ZonaFin       = "",
                         CCostos       = "",
                         CBeneficio    = "",
                         Observ        = "",
                         tarifa        = "",
                         latitudini    = "",
                         longitudini   = "",
                         latitudfin    = "",
                         longitudfin   = "";

    /**
     * Only set from field 19 of a loaded service; an empty field keeps the previous value.
     */
    public int numMultDest = 0;

	/**
	 * These three are sent unchanged by ProcesarServicio unless other code assigns them.
	 */
	public static String idTipPago = "1";
	public static String idTipVehiculo  = "1";
	public static String idTipServicio  = "1";	
	
    private ClaseGCM claseGCM = null;
    /**
     * Length 30 covers index 29, the highest one LlenarLista reads; the length is also passed as
     * the part count to splitString.
     */
    private String[] ArrayDatoServ = new String[30];    
    /**
     * Assigned by the pager adapter; they must both be set before ProcesarServicio runs, because
     * its first reads sit outside its try block.
     */
    private Fragment fragment1 = null, fragment2 = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manservcontenedor);

        // Acceso a Setting de Shared Preferences si existen
        mPrefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);   
        
        // Precondition: the intent must carry extras with a "modo" key, otherwise modo is null and
        // the comparisons below throw.
        Bundle bundle = getIntent().getExtras();    
        modo = bundle.getString("modo");
        
        //Configuramos la action bar con el titulo de la aplicacion
        final ActionBar actionBar = getSupportActionBar();
        //Sets whether the Home affordance should be enabled for this action bar
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.action_reserva);

        if (modo.compareTo("1") == 0) {
        	idServicio = bundle.getString("idServicio");
        	// The task's constructor shows the progress dialog on this thread before the
        	// background fetch starts.
        	ClaseCargarDatos HiloCargarDatos = new ClaseCargarDatos(idServicio);
        	HiloCargarDatos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        
        if (modo.compareTo("2") == 0) {
        	// Any key missing from the extras leaves the matching field null, not "".
        	ZonaIni     = bundle.getString("ZonaIni");
        	idZonaIni   = bundle.getString("idZonaIni");
        	DireccIni   = bundle.getString("DireccIni");
        	latitudini  = bundle.getString("latitudini");
        	longitudini = bundle.getString("longitudini");
        	ZonaFin     = bundle.getString("ZonaFin");
        	idZonaFin   = bundle.getString("idZonaFin");
        	DireccFin   = bundle.getString("DireccFin");
        	latitudfin  = bundle.getString("latitudfin");
        	longitudfin = bundle.getString("longitudfin");        	
        }
        
        System.out.println("("+latitudini+","+longitudini+") - ("+latitudfin+","+longitudfin+")");
        
        mTitle = getTitle();
        mPager = findViewById(R.id.pager);
        // The adapter recreates or restores the two pages; see instantiateItem for how the
        // fragment fields stay current.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
    }

    /**
     * Runs on the background thread. An empty reply or any exception finishes the activity. If
     * splitString throws, ArrayDatoServ keeps its previous contents, which are all null on first
     * use, so LlenarLista then does nothing.
     */
    private void SolicitarDatosServ(String idServReq) {
    	boolean esSalir = false;
    	String buffer = funcBaseDatos.DevolvDatServicio(modo, idServReq);
    	System.out.println("ManServicio: Datos del servicio: "+buffer);
    	try {
	    	if (buffer.compareTo("") == 0) {
	    		esSalir = true;
	    	} else {
	    		ArrayDatoServ = funciones.splitString(buffer, ArrayDatoServ.length, "|");
	    		if (ArrayDatoServ.length<=0) esSalir = true;
	    	}
    	} catch (Exception e) {
    		esSalir = true;
    	}
        if (esSalir) finish();
    }
    
    /**
     * Maps fixed reply positions to fields, skipping 1–3, 5–9 and 24–27. It does nothing when
     * field 0 is null, which covers a failed load.
     */
    private void LlenarLista() {
        if (ArrayDatoServ[0] != null) {
    		codSeparacion = ArrayDatoServ[0];
    		Usuario       = ArrayDatoServ[4];
        	idZonaIni     = ArrayDatoServ[10];
        	ZonaIni       = ArrayDatoServ[11];
    		DireccIni     = ArrayDatoServ[12];
    		idZonaFin     = ArrayDatoServ[13];
        	ZonaFin       = ArrayDatoServ[14];
    		DireccFin     = ArrayDatoServ[15];
    		Observ        = ArrayDatoServ[16];
    		// Fields 17 and 18 are the cash and credit amounts. For example, "10.5" and "4.5" give
    		// a tarifa of "15.0", while "0" and "0" give "".
    		double cantcontado = Double.parseDouble( ArrayDatoServ[17] );
    		double cantcredito = Double.parseDouble( ArrayDatoServ[18] );
    		double totalmonto  = cantcontado + cantcredito;
    		if (totalmonto > 0)
    			tarifa = String.valueOf(totalmonto);
    		else
    			tarifa = "";
    		if (ArrayDatoServ[19].compareTo("") != 0)
    			numMultDest = Integer.parseInt(ArrayDatoServ[19]);
			latitudini    = ArrayDatoServ[20];
        	longitudini   = ArrayDatoServ[21];
        	latitudfin    = ArrayDatoServ[22];
        	longitudfin   = ArrayDatoServ[23];
    		CCostos       = ArrayDatoServ[28];
    		CBeneficio    = ArrayDatoServ[29];
        }
    }
     
    /**
     * Valid page indexes are 0 and 1, since the adapter has two pages.
     */
    public void MoverPagina(int numPagina) {
        mPager.setCurrentItem(numPagina);
    }
    
    public void funcProcesarServicio() {
    	// Runs on the calling thread before the task starts, so GCM registration is checked first.
    	RegistraCelularEmpresa();
    	ClaseProcServicio HiloProcServicio = new ClaseProcServicio();
    	HiloProcServicio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	private void RegistraCelularEmpresa() {
        // Created lazily once and reused on later submissions.
        if (claseGCM == null) claseGCM = new ClaseGCM(ManServContenedor.this,0);
        claseGCM.setClienteUsuario(idcliente, idusureserva);      
        claseGCM.VerificarRegistroGCM();
	}
	
    public void funcAnularServicio() {
    	ClaseAnularServicio HiloAnularServicio = new ClaseAnularServicio();
    	HiloAnularServicio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * Runs inside ClaseProcServicio.doInBackground. It returns the separation code on success and
	 * "" otherwise. A non-numeric status code throws; the exception is caught and logged, and ""
	 * is returned.
	 */
	protected String ProcesarServicio() {
		String respuesta = "";
        Usuario    = ((ManServicio2)fragment2).editUsuario.getText().toString();
        Observ    = ((ManServicio1)fragment1).editObserv.getText().toString();
        CCostos    = ((ManServicio2)fragment2).editCCostos.getText().toString();
        CBeneficio = ((ManServicio2)fragment2).editCBeneficio.getText().toString();
        Fecha = ((ManServicio2)fragment2).buttonFecha.getText().toString();
        Hora  = ((ManServicio2)fragment2).buttonHora.getText().toString();
        // Prefilled mode is sent as new-service mode "0". This also makes ClaseProcServicio show
        // the confirmation dialog.
        if (modo.compareTo("2")==0) modo = "0";        
        String buffer = funcBaseDatos.IngresarServicioCorp(modo, idServicio, idcliente, idusureserva, Usuario, CCostos, CBeneficio, 
        		 										   Fecha, Hora, DireccIni, DireccFin, idZonaIni, idZonaFin, 
        		 										   latitudini, longitudini, latitudfin, longitudfin, Observ,
        		 										   idTipPago,tarifa,idTipVehiculo,idTipServicio);
        try {
	        System.out.println("ManServicio: "+buffer);
	        if (buffer.compareTo("")!=0) {
	            String[] ArrayDatosProc = funciones.splitString(buffer, 2, "|");
	            if (ArrayDatosProc.length>0) {
	    	        switch (Integer.parseInt(ArrayDatosProc[0])) {
	    	        // Status 0 means success, and the second field is the separation code shown to
	    	        // the user.
	    	        case 0 : { respuesta = ArrayDatosProc[1]; break; } 
	    	        case 1 : 
	    	        // Status 1 or 2 carries a server message in the second field, which is
	    	        // displayed; the result stays "".
	    	        case 2 : {
	    	            respuesta = "";
	    	            classmessage.Displayar(ArrayDatosProc[1]);
	    	            break; 
	    	        }
	    	        default: {
	    	            classmessage.Displayar("No se puede escribir en la base de datos");
	    	            break;
	    	        }
	                }
	            } else classmessage.Displayar("No se obtuvo respuesta del servidor");
	        } else classmessage.Displayar("No se puede conectar con el servidor");
        } catch (Exception e) {
			System.out.println("ManServicio: Error ProcesarServicio -> "+e.getMessage());
		}
		return respuesta;
	}

	/**
	 * Returns 1 only for status 0. Every other reply, including an unparsable one, returns 0 and
	 * leaves the screen open.
	 */
	protected int AnularServicio() {
		int respuesta = 0;
	    // Reads idUsuario again at call time, hiding the field copied at construction.
	    String idusureserva = MenuPrincipal.claseVariablesCorp.idUsuario;
        String buffer = funcBaseDatos.AnularServicio(idServicio, idusureserva);
        try {
	        System.out.println("ManServicio: "+buffer);
	        if (buffer.compareTo("")!=0) {
	            String[] ArrayDatosProc = funciones.splitString(buffer, 2, "|");
	            if (ArrayDatosProc.length>0) {
	    	        switch (Integer.parseInt(ArrayDatosProc[0])) {
	    	        case 0 : { respuesta = 1; break; } 
	    	        case 1 : 
	    	        case 2 : {
	    	        	respuesta = 0;
	    	            classmessage.Displayar(ArrayDatosProc[1]);
	    	            break; 
	    	        }
	    	        default: {
	    	            classmessage.Displayar("No se puede escribir en la base de datos");
	    	            break;
	    	        }
	                }
	            } else classmessage.Displayar("No se obtuvo respuesta del servidor");
	        } else classmessage.Displayar("No se puede conectar con el servidor");
        } catch (Exception e) {
			System.out.println("ManServicio: Error AnularServicio -> "+e.getMessage());
		}
		return respuesta;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean respuesta = false;
        //Obtenemos el Id del item y lo comparamos
        int id = item.getItemId();

        // Leaving an edit (modo "1") just closes the screen. Other modes first call
        // MenuPrincipal.ProcesarMostrarUnidades(0).
        if (id == android.R.id.home) {
            if (modo.compareTo("1")!=0) MenuPrincipal.ProcesarMostrarUnidades(0);
            finish();
            respuesta = true;
        } else respuesta = super.onOptionsItemSelected(item);

        return respuesta;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Only 1 to 3 change mTitle; any other number keeps the current title.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.title_section1);
                break;
            case 2:
                mTitle = getString(R.string.title_section2);
                break;
            case 3:
                mTitle = getString(R.string.title_section3);
                break;
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }
    
    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
    	super.onDestroy();
    }

    /**
     * Listener for the "Cerrar" button of the success dialog in ClaseProcServicio. Only the
     * neutral button sets the reload flag, refreshes the units and closes.
     */
    DialogInterface.OnClickListener dialogClickYes = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which){
                case DialogInterface.BUTTON_NEUTRAL:
                {
                    mPrefs.edit().putBoolean("escargarreserv", true).commit();
                    MenuPrincipal.ProcesarMostrarUnidades(0);
                    finish();
                    break;
                }
                
            }
        }
    };

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Two pages: 0 is ManServicio1 (observations), 1 is ManServicio2 (user, cost centres, date
         * and time).
         */
        int NUM_PAGES = 2;
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	Fragment respuesta = null;
            // 0:servicio1,1:servicio2 
            switch (position) {
            case 0 : {
                // getItem is called only when the adapter needs a new fragment; pages restored
                // after a recreation are taken in instantiateItem. ProcesarServicio reads the
                // fields of fragment1 and fragment2.
                fragment1 = ManServicio1.newInstance(ManServContenedor.this);
                respuesta = fragment1;
                break;
            }
            case 1 : {
                fragment2 = ManServicio2.newInstance(ManServContenedor.this);
                respuesta = fragment2;
                break;
            }
            }
            return respuesta;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either a fragment the FragmentManager restored or a new one from
            // getItem. Recording it here keeps fragment1 and fragment2 pointing at the live pages
            // in both cases; any position other than 0 is page 1.
            Fragment respuesta = (Fragment) super.instantiateItem(container, position);
            if (position == 0) fragment1 = respuesta; else fragment2 = respuesta;
            return respuesta;
        }

    }

    /**
     * Its idServicio field hides the outer static one and holds the id passed in.
     */
    private class ClaseCargarDatos extends AsyncTask<String, Integer, String> {
    	String idServicio = "";
    	
        private ClaseCargarDatos(String _idServicio) {
        	idServicio = _idServicio;        	
            try{
            	// All three tasks share pd. A dialog that is already showing is reused instead of
            	// stacking a second one.
            	if (pd==null || !pd.isShowing()) {
            		pd = new ProgressDialog(ManServContenedor.this);
                    pd.setTitle("Procesando...");
            		pd.setMessage("Espere por favor...");
                    pd.setCancelable(false);
            		pd.setIndeterminate(true);
            		pd.show();
            	}
            } catch (Exception e) {
    			System.out.println("ManServicio: Error ClaseCargarDatos -> "+e.getMessage());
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
        	LlenarLista();
        	if(pd!=null && pd.isShowing()) {
        		pd.dismiss();
        	}
    	}
    }
    
    /*******************************************
     * Clase usada en procedimiento de anulacion
     */
    private class ClaseAnularServicio extends AsyncTask<String, Integer, String> {
        /**
         * Result of AnularServicio: 1 means the server confirmed the cancellation.
         */
        int Efectuado = 0;

        private ClaseAnularServicio() {
            try{
            	if (pd==null || !pd.isShowing()) {
            		pd = new ProgressDialog(ManServContenedor.this);
                    pd.setTitle("Procesando...");
            		pd.setMessage("Espere por favor...");
                    pd.setCancelable(false);
            		pd.setIndeterminate(true);
            		pd.show();
            	}
            } catch (Exception e) {
    			System.out.println("ManServTaller: Error ClaseAnularServicio -> "+e.getMessage());
    		}
        }

        @Override
        protected String doInBackground(String... params) {
        	Efectuado = AnularServicio();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
        	if(pd!=null && pd.isShowing()) {
        		pd.dismiss();
        	}
			// On success it sets the reload flag and closes; on failure the message is already
			// shown and the screen stays.
			if (Efectuado>0) {
			    mPrefs.edit().putBoolean("escargarreserv", true).commit();
				finish();
			}
        }
    }
    
    /**********************************************
     * Clase usada en procedimiento de registro
     */
    private class ClaseProcServicio extends AsyncTask<String, Integer, String> {
        /**
         * Separation code from ProcesarServicio; "" means the registration failed.
         */
        String Efectuado = "";

        private ClaseProcServicio() {
            try{
            	if (pd==null || !pd.isShowing()) {
            		pd = new ProgressDialog(ManServContenedor.this);
                    pd.setTitle("Procesando...");
            		pd.setMessage("Espere por favor...");
                    pd.setCancelable(false);
            		pd.setIndeterminate(true);
            		pd.show();
            	}
            } catch (Exception e) {
    			System.out.println("ManServTaller: Error ClaseProcServicio -> "+e.getMessage());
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
        	if(pd!=null && pd.isShowing()) {
        		pd.dismiss();
        	}
			int compareTo = Efectuado.compareTo("");
			try {
				if (compareTo!=0) {
					// A new registration shows the code and waits for "Cerrar". An edit (modo "1")
					// finishes at once without a dialog or the reload flag.
					if (ManServContenedor.modo.compareTo("0")==0)
	                {
	                    AlertDialog.Builder butalert = new AlertDialog.Builder(ManServContenedor.this, R.style.DialogStyleMini);
	                    butalert.setMessage("Su solicitud fue registrada satisfactoriamente.\nCod. Separación: "+Efectuado)
	                            .setCancelable(false)
	                            .setNeutralButton("Cerrar", dialogClickYes)
	                            .show();
	                }
	                else
	                    finish();
				}
			} catch (Exception e) {}
        }
    }    
    
}
