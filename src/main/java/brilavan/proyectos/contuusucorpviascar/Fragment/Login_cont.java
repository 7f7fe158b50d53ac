/*
 * Shows an email-and-password login form and starts a remote check of the entered values. A tap on
 * the register button validates the fields locally. It then either lists the errors in an alert,
 * or shows a blocking progress dialog and runs ClaseValidarUsuCont on the thread pool with the
 * email, password and promo code. ValidarUsuarioCont closes that dialog and reads codErrorIni from
 * MenuPrincipal.claseVariablesCont; on 0 it saves the login to preferences and opens
 * MenuPrincipal. Create the fragment through newInstance, because that call fills the static
 * preferences and message helper used on the result path.
 */
package brilavan.proyectos.contuusucorpviascar.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseMensaje;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseValidarUsuCont;
import brilavan.proyectos.contuusucorpviascar.Dialog.DialogCodPromo;
import brilavan.proyectos.contuusucorpviascar.Dialog.DialogSendEmail;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;
import brilavan.proyectos.contuusucorpviascar.MenuPrincipal;
import brilavan.proyectos.contuusucorpviascar.R;
import brilavan.proyectos.contuusucorpviascar.RegUsuario;

public class Login_cont extends Fragment {

    private EditText textEmail, textPassword;
    private Button buttRegistrar, buttPromocion, buttCrearUsuario;
    private TextView labelRemember;
    /**
     * Kept across taps so that registering again while it is still showing reuses it instead of
     * stacking another dialog; ValidarUsuarioCont dismisses it.
     */
    private ProgressDialog pd = null;
    private Funciones functions = new Funciones();

    private View rootView = null;
    public static final String TAG = "MyPreferences";
    /**
     * These statics are shared by every instance and hold whatever the most recent newInstance
     * call set; they stay null until that call.
     */
    private static SharedPreferences mPrefs;
    private static Context context;
    private static ClaseMensaje classmessage;
    private static FuncBaseDatos funcBaseDatos;

    /**
     * Sent as the third task argument; it stays empty unless setCodPromocion runs before
     * registering.
     */
    private String codPromocion ="";

    /**
     * Fills the shared static fields from the given context before creating the fragment, so
     * instances should come from here rather than the constructor.
     */
    public static Login_cont newInstance(Context _context) {

        context = _context;
        mPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        funcBaseDatos = new FuncBaseDatos(context);
        classmessage = new ClaseMensaje(context);

        return new Login_cont();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.login_cont, container, false);

        textEmail = rootView.findViewById(R.id.textEmail);
        textPassword = rootView.findViewById(R.id.textPassword);
        labelRemember = rootView.findViewById(R.id.labelRemeber);
        buttRegistrar = rootView.findViewById(R.id.buttRegistrar);
        buttPromocion = rootView.findViewById(R.id.buttPromocion);
        buttCrearUsuario = rootView.findViewById(R.id.buttCrearUsurio);

        // One shared listener handles all four views and tells them apart by id.
        labelRemember.setOnClickListener(mClicked);
        buttRegistrar.setOnClickListener(mClicked);
        buttPromocion.setOnClickListener(mClicked);
        buttCrearUsuario.setOnClickListener(mClicked);

        return rootView;
    }

    /**
     * Stores the code for the next registration and shows it as the promo button's label;
     * buttPromocion is only assigned in onCreateView, so call this after the view exists.
     */
    public void setCodPromocion(String codPromocion){
        this.codPromocion = codPromocion;

        buttPromocion.setText(codPromocion);
    }

    private final View.OnClickListener mClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttRegistrar: {

                    String auxEmail = textEmail.getText().toString();
                    String auxPassword = textPassword.getText().toString();


                    String cadenavalid =  ValidarDatosIng(auxEmail,  auxPassword);

                    // An empty string from ValidarDatosIng means every check passed; otherwise the
                    // joined messages are shown and no request is made.
                    if (cadenavalid.compareTo("") == 0)
                        RegistrarUsuario(auxEmail, auxPassword);
                    else {
                        AlertDialog.Builder butalert = new AlertDialog.Builder((getActivity()), R.style.DialogStyleMini);
                        butalert.setMessage(cadenavalid).setTitle("Mensaje").setNeutralButton("Cerrar", null);
                        butalert.show();
                    }
                    break;
                }
                case R.id.buttCrearUsurio: {

                    Intent crearUsuario = new Intent(getActivity(), RegUsuario.class);
                    startActivity(crearUsuario);

                    break;
                }

                case R.id.labelRemeber: {

                    DialogSendEmail sendEmail  = new DialogSendEmail();
                    sendEmail.show(getActivity().getFragmentManager(), "Fragment enviar email reset password");
                    break;
                }
                case R.id.buttPromocion: {

                    DialogCodPromo dialogCodPromo  = new DialogCodPromo();

                    Bundle bundle =new Bundle();

                    // The mode is parsed from a string resource, so it must hold an integer; 1 or
                    // 2 puts modo 0 in the bundle, 3 puts modo 1, and any other value leaves the
                    // bundle empty.
                    Integer modo_contumov_cliente = Integer.parseInt(getString(R.string.modo_contumov_cliente));
                    switch (modo_contumov_cliente){
                        case 1:
                        case 2:
                            bundle.putInt("modo", 0);
                            break;
                        case 3:
                            bundle.putInt("modo", 1);
                            break;
                        default:
                            break;
                    }

                    dialogCodPromo.setArguments(bundle);

                    dialogCodPromo.show(getActivity().getFragmentManager(), "Fragment cod promocion");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Adds one newline-ended message per failed check and returns an empty string when both pass.
     * Example: a valid email with password "12345" fails only the length test, since 5 <= 5;
     * "123456" passes.
     */
    private String ValidarDatosIng(String memail, String mpassword) {

        String respuesta = "";
        if (!functions.validaremail(memail))
            respuesta = respuesta + "Debe ingresar un email válido" + "\n";
        if (mpassword.length() <= 5)
            respuesta = respuesta + "Debe ingresar una contraseña mayor a 5 dígitos" + "\n";


        return respuesta;

    }

    private void RegistrarUsuario(String emailWeb,String PasswordWeb) {

        try {

            // A new dialog is built only when none is showing; an exception while showing it is
            // printed and the request still goes ahead.
            if (pd == null||!pd.isShowing()) {
                pd = new ProgressDialog(getActivity());
                pd.setTitle("Procesando...");
                pd.setMessage("Espere por favor...");
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            }

        } catch (Exception e) {
            System.out.println("ManServicio: Error " + "ClaseCargarDatos" + " -> " + e.getMessage());
        }

        ClaseValidarUsuCont validarUsuCont = null;

        // Uses the same resource mapping as the promo dialog: modes 1 and 2 build the task with 0,
        // and mode 3 builds it with 2.
        Integer modo_contumov_cliente = Integer.parseInt(getString(R.string.modo_contumov_cliente));
        switch (modo_contumov_cliente){
            case 1:
            case 2:
                validarUsuCont = new ClaseValidarUsuCont(getActivity(),0);
                break;
            case 3:
                validarUsuCont = new ClaseValidarUsuCont(getActivity(),2);
                break;
            default:
                break;
        }

        // Runs on the thread pool executor instead of the default serial one, passing email,
        // password and promo code in that order.
        validarUsuCont.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {emailWeb,PasswordWeb,codPromocion});


    }


    /**
     * Dismisses the progress dialog first, so it closes on success and failure alike. Code 0 saves
     * the email, the password and modo_contumov_default "2", then opens the main menu; 1 shows
     * errorIni through the message helper; any other code only closes the dialog.
     */
    public void ValidarUsuarioCont(){
        if (pd!=null&&pd.isShowing())
            pd.dismiss();
        switch (MenuPrincipal.claseVariablesCont.codErrorIni) {
            case 0:
                // Each value is committed synchronously before the activity switch, so the stored
                // login is already written when the next screen starts.
                mPrefs.edit().putString("EmailWeb", textEmail.getText().toString()).commit();
                mPrefs.edit().putString("PasswordWeb", textPassword.getText().toString()).commit();
                mPrefs.edit().putString("modo_contumov_default", "2").commit();

                CargarMenuPrincipal();

                break;
            case 1:
                String ErrorLog = MenuPrincipal.claseVariablesCont.errorIni;
                classmessage.Displayar(ErrorLog);
                break;


        }

    }


    /**
     * Starts MenuPrincipal and finishes the host activity, so back navigation does not return to
     * this login screen.
     */
    protected void CargarMenuPrincipal() {

        Intent menprincipal = new Intent(getActivity(), MenuPrincipal.class);
        startActivity(menprincipal);
        getActivity().finish();

    }






}
