/*
 * Shows a non-cancelable waiting dialog while two background loops run side by side on the thread
 * pool. TimerProgres counts seconds into labelContador and dismisses the dialog when it ends.
 * TimerConsultarConfirmacion polls every three seconds, and when respuesta equals "0" it sets the
 * shared flag MenuPrincipal.claseVariablesCont.esConfirmServCond and stops the counter early.
 * onCreate clears that flag before either loop starts, so a true value can only come from a
 * confirmation seen during this dialog's run.
 */
package brilavan.proyectos.contuusucorpviascar.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.MenuPrincipal;
import brilavan.proyectos.contuusucorpviascar.R;

public class DialogConfirmCond extends DialogFragment {
	private Activity activity;
	private LayoutInflater inflater;
	//-- UI
	TextView labelContador;
	boolean esEncontrado = false;
	String ipEmpresa = "";
	String CadConexion  = "";
	String idServicio = "";
	private  FuncBaseDatos funcBaseDatosGrupo = new FuncBaseDatos(getActivity());
	private TimerProgres timerprogres = null;
	private TimerConsultarConfirmacion timerConsultarConfirmacion = null;
	/**
	 * Upper bound in seconds shared by both loops. The counter shows 0 through 25, which is 26
	 * one-second ticks. The poll runs for contador 0 through 8, nine checks three seconds apart,
	 * which is about 27 seconds.
	 */
	private int MAXTime = 25;
    public static DialogConfirmCond getInstance(String someArgument) {
    	DialogConfirmCond dialogConfirmCond = new DialogConfirmCond();
        Bundle bundle = new Bundle();
        dialogConfirmCond.setArguments(bundle);
        return dialogConfirmCond;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        inflater = activity.getLayoutInflater();

        // Expects the keys "IPEmpresa", "idServicio" and "CadConexion"; getString yields null for
        // any that is missing.
        Bundle bundle = this.getArguments();
    	ipEmpresa = bundle.getString("IPEmpresa");
    	idServicio = bundle.getString("idServicio");
 		CadConexion = bundle.getString("CadConexion"); 
 		MenuPrincipal.claseVariablesCont.esConfirmServCond = false;
    } 

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	final View v = inflater.inflate(R.layout.dialog_confirmcond, null);
    	initDialogUi(v);
       	
    	AlertDialog d = new AlertDialog.Builder(activity, R.style.Dialog)
        .setTitle("Esperando confirmación")
        .setCancelable(false) 
        .setView(v)
        .create();
    	// The fragment applies its own cancelable flag to the dialog, so Back is barred here too.
    	setCancelable(false);
    	
    	// The null checks keep a repeated onCreateDialog on the same instance from starting a
    	// second pair of loops.
    	if(timerprogres == null){
			timerprogres = new TimerProgres();
			timerprogres.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	if(timerConsultarConfirmacion == null){
    		timerConsultarConfirmacion = new TimerConsultarConfirmacion();
    		timerConsultarConfirmacion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
      return d;
    } 
   
    private void initDialogUi(View root) {
    	labelContador = root.findViewById(R.id.labelContador);
	}

    
    
	//***************************************************************************//
	//					TIMER HILO PROGRESS
	//***************************************************************************//
    private class TimerProgres extends AsyncTask<String, Integer, Boolean> {
		private boolean esfin = false; // variable por la cual saldremos
		private int contador = 0;
	
		@Override
		protected void onPreExecute() { }

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, so the label can be updated here while doInBackground sleeps
			// on a pool thread.
			labelContador.setText(String.valueOf(values[0])); 
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The loop checks esfin only between sleeps, so after finalizar it can take up to one
			// more second before onPostExecute dismisses the dialog.
			while ((contador <= MAXTime) && (!esfin)) {
			    publishProgress(contador);
				try {
					System.out.println("AlertServicio: "+ contador);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				contador++;
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			  // Runs both when the count runs out and when finalizar ends it early.
			  // The host may have saved its state meanwhile (app sent to the background), or rebuilt
			  // this dialog as a new fragment (rotation) that counts on its own.
			  if (isAdded()) dismissAllowingStateLoss();
		}
		/**
		 * Called from the polling thread; it only sets the flag that the counting loop reads.
		 */
		public void finalizar() {
			System.out.println("AlertServicio: Fin timeprogress");
			esfin = true;
		}
	}
    
    private class TimerConsultarConfirmacion extends AsyncTask<String, Integer, Boolean> {
		private int contador = 0;
		String respuesta ="";
	
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The integer multiply keeps both loops to the same window: 8*3=24 still passes, and
			// 9*3=27 ends the loop.
			while (contador*3 <= MAXTime) {
				// The check runs before each sleep, so a matching respuesta is seen on the next
				// pass, at most three seconds later. Later passes repeat the same assignments with
				// no further effect.
				if(respuesta.compareTo("0") == 0){
					MenuPrincipal.claseVariablesCont.esConfirmServCond = true;
					timerprogres.finalizar();
				}
			    try {
					System.out.println("Consulta confirmacion: "+ contador);
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				contador++;
			}
		
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}
	}

}
