package brilavan.proyectos.contuusucorpviascar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseValidarUsuCont;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseValidarUsuCorp;

/**
 * Launcher. Stores the server setting when absent, validates a saved login against the server and
 * opens MenuPrincipal, or opens the login screen when there is none or it fails.
 */
public class Main extends AppCompatActivity {

	public static final String TAG = "MyPreferences";
	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		if (!mPrefs.contains("host")) mPrefs.edit().putString("host", getString(R.string.host)).commit();
		if (!mPrefs.contains("urlaplicativo")) mPrefs.edit().putString("urlaplicativo", getString(R.string.urlaplicativo)).commit();

		// "2" is written by Login_cont and "1" by Login_corp; the logout removes the key.
		String modo = mPrefs.getString("modo_contumov_default", "");
		if (modo.compareTo("2") == 0) {
			new ClaseValidarUsuCont(this, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					mPrefs.getString("EmailWeb", ""), mPrefs.getString("PasswordWeb", ""), "");
		} else if (modo.compareTo("1") == 0) {
			new ClaseValidarUsuCorp(this, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					mPrefs.getString("codClienteWeb", ""), mPrefs.getString("codUsuarioWeb", ""), mPrefs.getString("PasswordWeb", ""));
		} else {
			AbrirLogin();
		}
	}

	public void ValidarUsuarioCont() {
		Continuar(MenuPrincipal.claseVariablesCont.codErrorIni);
	}

	public void ValidarUsuarioCorp() {
		Continuar(MenuPrincipal.claseVariablesCorp.codErrorIni);
	}

	private void Continuar(int codErrorIni) {
		if (codErrorIni == 0) {
			startActivity(new Intent(this, MenuPrincipal.class));
			finish();
		} else {
			AbrirLogin();
		}
	}

	/**
	 * modo_contumov_cliente 3 offers both logins in tabs; 1 and 2 host a single one.
	 */
	private void AbrirLogin() {
		if (Integer.parseInt(getString(R.string.modo_contumov_cliente)) == 3)
			startActivity(new Intent(this, Login_dual.class));
		else
			startActivity(new Intent(this, Login_contenedor.class));
		finish();
	}
}
