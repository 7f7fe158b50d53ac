/*
 * Shows a dialog asking for a promotion code and passes the entered text to the host activity.
 * onCreate caches the activity and inflater and reads the mode. onCreateDialog inflates the
 * layout, binds the text field and builds the alert, and its positive button then runs the check
 * in ingresarCodPromocion. Mode 0 casts the host to Login_contenedor and mode 1 to Login_dual, so
 * the fragment has to be shown from the matching activity.
 */
package brilavan.proyectos.contuusucorpviascar.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseMensaje;
import brilavan.proyectos.contuusucorpviascar.Login_contenedor;
import brilavan.proyectos.contuusucorpviascar.Login_dual;
import brilavan.proyectos.contuusucorpviascar.R;

public class DialogCodPromo extends DialogFragment {
	private Activity activity;
	private LayoutInflater inflater;
	private Integer modo = 0;
	//-- UI
	private EditText txtCodPromocion;


    /**
     * someArgument is not read; the fragment gets an empty argument bundle.
     */
    public static DialogCodPromo getInstance(String someArgument) {
    	DialogCodPromo dialogCodPromo = new DialogCodPromo();
        Bundle bundle = new Bundle();
        dialogCodPromo.setArguments(bundle);
        return dialogCodPromo;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        inflater = activity.getLayoutInflater();
        // Bundle.getInt returns 0 when "modo" is absent, which selects the Login_contenedor
        // branch.
        modo = getArguments().getInt("modo"); 
    } 
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	final View v = inflater.inflate(R.layout.dialog_codpromocion, null);
    	initDialogUi(v);
    
    	final AlertDialog d = new AlertDialog.Builder(activity, R.style.Dialog)
        .setTitle("Ingresar cod. promoción")
        .setPositiveButton("Ingresar", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ingresarCodPromocion();
          }
        })
        .setView(v)
        .create();
    	// Button colors are set on show because getButton returns the buttons only once the dialog
    	// has been shown.
    	d.setOnShowListener(new DialogInterface.OnShowListener() {
    		  @Override
    		  public void onShow(DialogInterface dialog) {
    		      // Get the alert dialog buttons reference
    		      Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
    		      // Change the alert dialog buttons text color
    		      b.setTextColor(getResources().getColor(R.color.white));
    		  }
    	});
    	return d;
    } 
    
    
    private void ingresarCodPromocion() {
    	// An empty field only shows a message, and the dialog still closes because AlertDialog
    	// dismisses itself after a positive button click.
    	if(txtCodPromocion.getText().toString().compareTo("")==0){
    		new ClaseMensaje(activity.getBaseContext()).Displayar("Debe ingresar un código de promoción");	
    	}else{
    		// A mode other than 0 or 1 matches no case, so the entered code is passed to no
    		// activity.
    		switch (modo)  {
	            case 0 :
	            	((Login_contenedor) getActivity()).setCodPromocion(txtCodPromocion.getText().toString());
	            	break;	
	            case 1 :
	            	((Login_dual) getActivity()).setCodPromocion(txtCodPromocion.getText().toString());
	            	break;
    		}
    	}
    }
    private void initDialogUi(View root) {
    	txtCodPromocion = root.findViewById(R.id.txtCodPromocion);
	}

    
}
