package brilavan.proyectos.contuusucorpviascar.Clases;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;

/**
 * Registers the device for push messages once and sends the push id to the server, for a
 * corporate user (setClienteUsuario) or a cash client (setCliente).
 */
public class ClaseGCM {

	public static final String TAG = "MyPreferences";

	private Context context = null;
	private SharedPreferences mPrefs;
	private String idCliente = "", idUsuario = "";
	private boolean esCorporativo = false;

	public ClaseGCM(Context _context, int _modo) {
		context = _context;
		mPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public void setClienteUsuario(String _idCliente, String _idUsuario) {
		idCliente = _idCliente;
		idUsuario = _idUsuario;
		esCorporativo = true;
	}

	public void setCliente(String _idCliente) {
		idCliente = _idCliente;
		esCorporativo = false;
	}

	/**
	 * A stored push id is not registered again.
	 */
	public void VerificarRegistroGCM() {
		if (mPrefs.getString("regid", "").compareTo("") == 0) {
			new ClaseRegistrarGCM().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class ClaseRegistrarGCM extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String regid = GoogleCloudMessaging.getInstance(context).register(context.getPackageName());
				FuncBaseDatos funcBaseDatos = new FuncBaseDatos(context);
				String respuesta = esCorporativo ? funcBaseDatos.RegUsuarioCorpApp(idCliente, idUsuario, regid)
						: funcBaseDatos.RegClienteContApp(idCliente, regid);
				// Kept only once the server took it, so a failed send is retried on the next booking.
				if (respuesta.startsWith("0")) mPrefs.edit().putString("regid", regid).commit();
			} catch (IOException e) {
				System.out.println("ClaseGCM: Error registro -> " + e.getMessage());
			}
			return null;
		}
	}
}
