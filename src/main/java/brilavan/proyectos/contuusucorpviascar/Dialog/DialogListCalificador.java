/*
 * Presents a full-screen, non-cancelable star rating for the driver and plays a sound when it
 * resumes. onCreateDialog inflates the base layout, adds a five-star row into layoutListado, wires
 * every star to one listener and the close button to another, and creates the MediaPlayer. Each
 * star tap stores a score from 1 to 5 in calificadorcond and repaints the row, while the close
 * button just dismisses. The player is created in onCreateDialog, started from onResume and
 * released in onDestroyView, so those calls rely on that lifecycle order.
 */
package brilavan.proyectos.contuusucorpviascar.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;
import brilavan.proyectos.contuusucorpviascar.R;

public class DialogListCalificador extends DialogFragment {
	private Activity activity;
	private LayoutInflater inflater;
	//-- UI
	private LinearLayout layoutListado;
	private Button butCerrar;
	private String[][] arreglodetalle;
	private Funciones funciones = new Funciones();
	private ImageView butt1;
	private ImageView butt2;
	private ImageView butt3;
	private ImageView butt4;
	private ImageView butt5;
	private String idservicio = "";
	private int calificadorcond = 0;
	private MediaPlayer introSong = null; 
	public static DialogListCalificador getInstance(String someArgument) {
		DialogListCalificador dialogListCalificador = new DialogListCalificador();
        Bundle bundle = new Bundle();
        dialogListCalificador.setArguments(bundle);
        return dialogListCalificador;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        inflater = activity.getLayoutInflater();
        // Defaults to an empty string when the "idservicio" key is missing.
        idservicio = getArguments().getString("idservicio", "");
    } 
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	final View v = inflater.inflate(R.layout.base_list_calificador, null);
    	initDialogUi(v);
    	AlertDialog d = new AlertDialog.Builder(activity, R.style.Dialog)
    	    .setTitle("Calificar servicio")
    	    .setCancelable(false)
    	    .setView(v)
    	    .create();
    	// The fragment applies its own cancelable flag to the dialog, so Back is barred here too.
    	setCancelable(false);
    	
    	// Inflated against layoutListado so that its layout params apply, but not attached here. It
    	// is added explicitly below.
    	ViewGroup newView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_califcador, layoutListado, false);
		((TextView) newView.findViewById(R.id.txtTitulo)).setText("Calificar conductor");
		butt1 = newView.findViewById(R.id.butt1);
		butt2 = newView.findViewById(R.id.butt2);
		butt3 = newView.findViewById(R.id.butt3);
		butt4 = newView.findViewById(R.id.butt4);
		butt5 = newView.findViewById(R.id.butt5);
		butt1.setOnClickListener(mClickedCalifCond);
		butt2.setOnClickListener(mClickedCalifCond);
		butt3.setOnClickListener(mClickedCalifCond);
		butt4.setOnClickListener(mClickedCalifCond);
		butt5.setOnClickListener(mClickedCalifCond);
    	layoutListado.addView(newView);
    	
    	butCerrar.setOnClickListener(mClickedListener);
    	
    	 introSong = MediaPlayer.create(activity, R.raw.sonido_3);
    	return d;
    } 

	private final View.OnClickListener mClickedCalifCond = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			System.out.println("Seleccion "+v.getId());
			//--Conductor
			switch (v.getId()) {
				case R.id.butt1 :
					calificadorcond = 1;
					break;
				case R.id.butt2 :
					calificadorcond = 2;
					break;
				case R.id.butt3 :
					calificadorcond = 3;
					break;
				case R.id.butt4 :
					calificadorcond = 4;
					break;
				case R.id.butt5 :
					calificadorcond = 5;
					break;
			}
			// Stars 1 through the score are filled and the rest are emptied. For example, tapping
			// butt3 gives 3, which fills stars 1 to 3 and empties 4 and 5, so tapping a lower star
			// after a higher one clears the extra stars.
			for (int t = 1; t <= calificadorcond; t++) {
				switch (t) {
					case 1 :
						butt1.setImageResource(R.drawable.star_fill);
						break;
					case 2 :
						butt2.setImageResource(R.drawable.star_fill);
						break;
					case 3 :
						butt3.setImageResource(R.drawable.star_fill);
						break;
					case 4 :
						butt4.setImageResource(R.drawable.star_fill);
						break;
					case 5 :
						butt5.setImageResource(R.drawable.star_fill);
						break;
				}
			}
			// When the score is 5 this loop starts at 6 and does nothing; when the score is still
			// 0 it empties all five stars.
			for (int t = calificadorcond + 1; t <= 5; t++) {
				switch (t) {
					case 1 :
						butt1.setImageResource(R.drawable.star_unfill_wh);
						break;
					case 2 :
						butt2.setImageResource(R.drawable.star_unfill_wh);
						break;
					case 3 :
						butt3.setImageResource(R.drawable.star_unfill_wh);
						break;
					case 4 :
						butt4.setImageResource(R.drawable.star_unfill_wh);
						break;
					case 5 :
						butt5.setImageResource(R.drawable.star_unfill_wh);
						break;
				}
			}
		}
	};
 
    private void initDialogUi(View root) {
    	layoutListado = root.findViewById(R.id.layoutListado);
    	butCerrar = root.findViewById(R.id.butCerrar);
	}

    /**
     * Only butCerrar is registered with this listener, and a click on it dismisses the dialog.
     */
    private final View.OnClickListener mClickedListener = new View.OnClickListener()  {    	
		@Override
		public void onClick(View v) {
    	    switch (v.getId()) {
       		    case R.id.butCerrar:
          		     Cerrar();
       			     break;
   		    } 
		} 
    };  
    
    @Override
    public void onResume() {
    	super.onResume();
    	Dialog dialog = getDialog();
	    if (dialog != null) {
	    	// Size and background are applied in onResume, once the dialog window exists, so the
	    	// dialog fills the screen over the backtransparent color instead of keeping the
	    	// style's default size.
	    	dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.backtransparent)));
	     }
	    SonarAlerta();
    }
    
	private void SonarAlerta() {
		// A player that is still playing is left alone, so resuming mid-sound does not restart it;
		// otherwise it rewinds to the start and plays again.
		if(!introSong.isPlaying()){
			System.out.println("encender sonido");
			introSong.seekTo(0);
			introSong.start();
		}else{
			System.out.println("seguir sonando");
		}
		
	}
   
	private void Cerrar() {
		dismiss();
	}    

    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Releases the player along with the view; a later onCreateDialog creates a new one before
    	// onResume uses it.
    	introSong.release();
    }
}
