/*
 * Registers a new account. The click handler collects four form fields and checks them locally. If
 * they pass, it starts an AsyncTask on the thread pool. The task shows a progress dialog when it
 * is built, sends the escaped fields to the server in the background, and parses a '|'-separated
 * reply. A status of 0 stores the client id and contact data in the shared preferences. After the
 * task finishes, the dialog is dismissed and the screen closes only on success.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseMensaje;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;

public class RegUsuario extends AppCompatActivity{

	public static final String TAG = "MyPreferences";

	private SharedPreferences mPrefs;

	private ProgressDialog pd = null;

	private FuncBaseDatos funcBaseDatos = new FuncBaseDatos (this);
	private Funciones functions        = new Funciones ();
	private ClaseMensaje classmessage  = new ClaseMensaje (this);

	private EditText textUsuario;
	private EditText textEmail;
	private EditText textTelefono;
	private EditText textPassword;
	private Button buttRegistrar;

	private final View.OnClickListener mClicked = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.buttRegistrar:
					String auxUsuario  = textUsuario.getText().toString();
					String auxEmail    = textEmail.getText().toString();
					String auxTelefono = textTelefono.getText().toString();
					String auxPassword = textPassword.getText().toString();

					// An empty result means every check passed; otherwise the joined messages are
					// shown in a dialog and nothing is sent.
					String cadenavalid=ValidarDatosIng(auxUsuario,auxEmail,auxTelefono,auxPassword);
					if(cadenavalid.compareTo("")!=0){
						AlertDialog.Builder butalert = new AlertDialog.Builder (RegUsuario.this,R.style.DialogStyleMini);
				        butalert.setMessage(cadenavalid)
					    .setTitle("Mensaje")
					    .setNeutralButton("Cerrar", null)
				        .show();
					}else{
						ClaseRegUsuarioCont HiloRegUsuarioCont=new ClaseRegUsuarioCont();
						HiloRegUsuarioCont.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR,
												new String[]{auxUsuario,auxEmail,auxTelefono,auxPassword});
					}
				  break;
			 default:
			  break;
			}
		}
	};

	//******************************************* Metodos *******************************************//
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.regusuario);

		//Asociamos los controles
		mPrefs = getSharedPreferences (TAG, Context.MODE_PRIVATE);
		textUsuario   = findViewById  (R.id.textUsuario);
		textEmail     = findViewById  (R.id.textEmail);
		textTelefono  = findViewById  (R.id.textTelefono);
		textPassword  = findViewById  (R.id.textPassword);
		buttRegistrar = findViewById  (R.id.buttRegistrar);

		// Poner el listener al botón
		buttRegistrar.setOnClickListener (mClicked);
		ActionBar ba = getSupportActionBar ();
		ba.setDisplayHomeAsUpEnabled (true);
		ba.setTitle(R.string.title_reg_cont);
	}	
	
	/**
	 * Created on the UI thread from the click handler, so its constructor can show the progress
	 * dialog. A new dialog is made only when none is showing, which stops two quick taps from
	 * stacking dialogs.
	 */
	private class ClaseRegUsuarioCont extends AsyncTask<String, Integer, String>{
			/**
			 * Written by doInBackground and read in onPostExecute; the string result itself is
			 * always null and unused.
			 */
			boolean respuesta=false;
			private ClaseRegUsuarioCont() {
				try{
					if(pd == null || !pd.isShowing()){
						pd= new ProgressDialog (RegUsuario.this);
						pd.setTitle("Procesando...");
						pd.setMessage("Espere por favor...");
						pd.setCancelable (false);
						pd.setIndeterminate (true);
						pd.show();
					}
				}catch(Exception e){
					System.out.println("ManRegUsuarioCon: Error ClaseCargarDatos -> "+e.getMessage());
				}
			}

			@Override
			protected String doInBackground(String... params) {
				respuesta=RegistrarUsuarioCont(params[0],params[1],params[2],params[3]);
				return null;
			}		
			
			@Override
	        protected void onPostExecute(String resultado) {
	            super.onPostExecute(resultado);
	            if(pd!=null && pd.isShowing()) pd.dismiss();
	            // The activity finishes only after a status-0 reply; on any failure the form stays
	            // open for another try.
	            if(respuesta) finish();
			}
	}	
	
	/**
	 * Collects one message line per failed rule. The name and password need at least 6 characters,
	 * the phone at least 9, and the email must pass validaremail. For example, name "juan" and
	 * password "abc" give two lines.
	 */
	private String ValidarDatosIng(String musuario, String memail, String mtelefono, String mpassword){
		String respuesta="";
		if(musuario.length()<=5)respuesta+="Debe ingresar un nombre válido\n";
		if(!functions.validaremail(memail))respuesta+="Debe ingresar un email válido\n";
		if(mtelefono.length()<9)respuesta+="Debe ingresar un numero de celular válido\n";
		if(mpassword.length()<=5)respuesta+="Debe ingresar una contraseña mayor a 5 dígitos\n";
		return respuesta;
	}	
	
	private boolean RegistrarUsuarioCont(String musuario,String memail,String mtelefono, String mpassword)
	{
		String ArrayDatos[];
		boolean respuesta=false;

		// Each field is passed through ReplaceStrURL before being sent; an empty reply is treated
		// as no connection.
		String buffer = funcBaseDatos.RegistrarClienteCont(functions.ReplaceStrURL(musuario),
												functions.ReplaceStrURL(memail),
												functions.ReplaceStrURL(mtelefono),
												functions.ReplaceStrURL(mpassword));
		try{
			System.out.println("ManRegUsuarioCont: Datos Menu -> "+buffer);
			if(buffer.compareTo("")!=0)
			{
				ArrayDatos = functions.splitString(buffer,10, "|");
				if(ArrayDatos.length>0){
					// The first field is a numeric status. For a reply such as "0|123", "123" is
					// stored as idcliente and the method returns true. A non-numeric status
					// throws, is printed by the catch, and leaves the result false.
					switch(Integer.parseInt(ArrayDatos[0])){
						case 0:
							System.out.println("ManRegUsuarioCont: registrando usuario nuevo");
							mPrefs.edit().putString ("idcliente",(ArrayDatos[1].compareTo("")==0)?"":ArrayDatos[1]).commit ();
							mPrefs.edit().putString ("cliente",musuario).commit ();
							mPrefs.edit().putString ("email",memail).commit ();
							mPrefs.edit().putString ("telefono",mtelefono).commit ();
							respuesta = true;
						break;
						default:
							// For non-zero statuses the second field holds the server's message;
							// if it is missing or empty, a generic message is shown instead.
							if(ArrayDatos[1]!=null && ArrayDatos[1].compareTo("")!=0){
								classmessage.Displayar(ArrayDatos[1]);
							}else{
								classmessage.Displayar("Datos no validos, intente nuevamente");
							}
						break;
					}
				}else{
					classmessage.Displayar("No se obtuvo respuesta del servidor");
				}
			}else{
				classmessage.Displayar("No se puede conectar con el servidor");
			}
		}catch(Exception e){
			System.out.println("ManRegUsuarioCont: Error cargadatos -> "+e.getMessage());
		}
		return respuesta;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bres = false;
		// The home arrow enabled in onCreate closes this screen and returns to the caller.
		if(item.getItemId() == android.R.id.home){
			finish();
			bres = true;
		}else{
			bres = super.onOptionsItemSelected(item);
		}
		return bres;
	}	
	
}
