/*
 * Shows a client, user and password login form and starts a remote check of the entered values.
 * The register button runs local length checks. It then either alerts the errors, or shows a
 * blocking progress dialog and runs ClaseValidarUsuCorp on the thread pool. ValidarUsuarioCorp
 * closes the dialog and reads codErrorIni from MenuPrincipal.claseVariablesCorp; on 0 it saves the
 * three fields to preferences and opens MenuPrincipal. Create the fragment with newInstance, since
 * that call sets the static preferences and message helper this path needs.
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

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseMensaje;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseValidarUsuCorp;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;
import brilavan.proyectos.contuusucorpviascar.MenuPrincipal;
import brilavan.proyectos.contuusucorpviascar.R;

public class Login_corp extends Fragment {

    private EditText textCliente,textUsuario, textPassword;
    private Button buttonRegistrar;
    /**
     * Reused while it is showing, so repeated taps do not stack dialogs; ValidarUsuarioCorp closes
     * it.
     */
    private ProgressDialog pd = null;
    private Funciones funciones = new Funciones();

    private View rootView = null;
    public static final String TAG = "MyPreferences";
    /**
     * These statics are shared by all instances; the latest newInstance call sets them, and they
     * are null before it.
     */
    private static SharedPreferences mPrefs;
    private static Context context;
    private static ClaseMensaje classmessage;
    private static FuncBaseDatos funcBaseDatos;


    /**
     * Sets the shared static fields from the context, then returns a fresh fragment.
     */
    public static Login_corp newInstance(Context _context) {

        context = _context;
        mPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        classmessage = new ClaseMensaje(context);
        funcBaseDatos = new FuncBaseDatos(context);

        return new Login_corp();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.login_corp, container, false);
        textCliente = rootView.findViewById(R.id.textCliente);
        textUsuario = rootView.findViewById(R.id.textUsuario);
        textPassword = rootView.findViewById(R.id.textPassword);

        buttonRegistrar = rootView.findViewById(R.id.buttonRegistrar);
        buttonRegistrar.setOnClickListener(mClicked);

        return rootView;
    }


    private View.OnClickListener mClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonRegistrar: {

                    String auxCliente = textCliente.getText().toString();
                    String auxUsuario = textUsuario.getText().toString();
                    String auxPassword = textPassword.getText().toString();


                    String cadenavalid =  ValidarDatosIng(auxCliente,auxUsuario,auxPassword);

                    // Empty validation text means all three checks passed; otherwise the messages
                    // appear in an alert and nothing is sent.
                    if (cadenavalid.compareTo("") == 0)
                        RegistrarUsuarioCorp(auxCliente,auxUsuario, auxPassword);
                    else {
                        AlertDialog.Builder butalert = new AlertDialog.Builder((getActivity()), R.style.DialogStyleMini);
                        butalert.setMessage(cadenavalid).setTitle("Mensaje").setNeutralButton("Cerrar", null);
                        butalert.show();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Each field must be longer than 3 characters, and every failure adds its own newline-ended
     * message. Example: client "abc" (length 3) fails while "abcd" passes, so a form where only
     * the client has 3 characters returns one line.
     */
    private String ValidarDatosIng(String mcliente,String musuario,String mpassword) {

        String respuesta = "";

        if (mcliente.length() <= 3)
            respuesta = respuesta + "Debe ingresar un Cliente válido mayor a 3 dígitos" + "\n";
        if (musuario.length() <= 3)
            respuesta = respuesta + "Debe ingresar un Usuario válido mayor a 3 dígitos" + "\n";
        if (mpassword.length() <= 3)
            respuesta = respuesta + "Debe ingresar una contraseña mayor a 3 dígitos" + "\n";

        return respuesta;

    }

    private void RegistrarUsuarioCorp(String codClienteWeb,String codUsuarioWeb,String PasswordWeb) {

        try {

            // A dialog is built only when none is showing; exceptions while showing it are printed
            // and the request still runs.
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

        ClaseValidarUsuCorp validarUsuCorp = null;

        // Modes 1 and 2 from the string resource build the task with 0, and mode 3 builds it with
        // 2; the resource must parse as an integer.
        Integer modo_contumov_cliente = Integer.parseInt(getString(R.string.modo_contumov_cliente));
        switch (modo_contumov_cliente){
            case 1:
            case 2:
                validarUsuCorp = new ClaseValidarUsuCorp(getActivity(),0);
                break;
            case 3:
                validarUsuCorp = new ClaseValidarUsuCorp(getActivity(),2);
                break;
            default:
                break;
        }

        // Arguments go in the order client code, user code, password.
        validarUsuCorp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {codClienteWeb,codUsuarioWeb,PasswordWeb});


    }


    /**
     * Closes the progress dialog whatever the result. Code 0 stores the client, user, password and
     * modo_contumov_default "1", then opens the main menu; 1 shows errorIni; any other code only
     * closes the dialog.
     */
    public void ValidarUsuarioCorp(){

        if (pd!=null&&pd.isShowing())
            pd.dismiss();
        switch (MenuPrincipal.claseVariablesCorp.codErrorIni) {
            case 0:
                mPrefs.edit().putString("codClienteWeb", textCliente.getText().toString()).commit();
                mPrefs.edit().putString("codUsuarioWeb", textUsuario.getText().toString()).commit();
                mPrefs.edit().putString("PasswordWeb", textPassword.getText().toString()).commit();
                mPrefs.edit().putString("modo_contumov_default", "1").commit();

                CargarMenuPrincipal();

                break;
            case 1:
                String ErrorLog = MenuPrincipal.claseVariablesCorp.errorIni;
                classmessage.Displayar(ErrorLog);
                break;


        }

    }


    /**
     * Finishing the host activity after starting MenuPrincipal keeps the login screen out of the
     * back stack.
     */
    protected void CargarMenuPrincipal() {

        Intent menprincipal = new Intent(getActivity(), MenuPrincipal.class);
        startActivity(menprincipal);
        getActivity().finish();

    }

}
