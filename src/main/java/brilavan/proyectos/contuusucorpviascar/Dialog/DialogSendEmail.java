/*
 * Asks for an email address in a dialog whose Enviar button runs validarEmail, which shows a
 * message through ClaseMensaje when the field is empty.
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
import brilavan.proyectos.contuusucorpviascar.R;

public class DialogSendEmail extends DialogFragment {

    private Activity activity;
    private LayoutInflater inflater;
    private EditText txtEmailSend;

    public static DialogSendEmail getInstance(String title) {
        DialogSendEmail f = new DialogSendEmail();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        inflater = activity.getLayoutInflater();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_remember, null);

        initDialogUi(v);

        // AlertDialog closes itself after the positive button's listener returns, so the dialog
        // goes away whether or not the check passes.
        final AlertDialog d = new AlertDialog.Builder(activity, R.style.Dialog)
                .setTitle("Ingresar email")
                .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        validarEmail();
                    }
                })
                .setView(v)
                .create();

            // getButton finds the button only once the dialog has been shown, so its text color is
            // set from the show listener rather than right after create().
            d.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                            Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                            b.setTextColor(getResources().getColor(R.color.white));
                }
            });

        return d;
    }

    private void validarEmail() {
        // Only an empty field is rejected; any non-empty text passes this check.
        if(txtEmailSend.getText().toString().compareTo("") == 0)
        {
            ClaseMensaje mensaje = new ClaseMensaje(activity.getBaseContext());
            mensaje.Displayar("Debe ingresar un correo valido");
        }
    }

    private void initDialogUi(View root) {

        // txtEmail from the dialog_remember layout is the field validarEmail reads.
        txtEmailSend = root.findViewById(R.id.txtEmail);

    }
}
