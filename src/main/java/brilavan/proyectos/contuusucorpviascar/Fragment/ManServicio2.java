/*
 * Collects the second page of a service request: client, user, cost and benefit centers, vehicle
 * and service type, date and time. It then confirms with the user and hands processing or
 * cancellation to the host ManServContenedor activity. Behaviour depends on
 * ManServContenedor.modo: "0" and "2" start from the current date and time and load the user's
 * centers in the background, while "1" fills the form from the stored service. Date and time live
 * in static fields shared by the fragment, its static update methods and the nested picker
 * dialogs. onCreateView must run before any update method, since those write to the static label
 * views it assigns.
 */
package brilavan.proyectos.contuusucorpviascar.Fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseMensaje;
import brilavan.proyectos.contuusucorpviascar.Dialog.DialogListaDetalle;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;
import brilavan.proyectos.contuusucorpviascar.ManServContenedor;
import brilavan.proyectos.contuusucorpviascar.MenuPrincipal;
import brilavan.proyectos.contuusucorpviascar.R;

public class ManServicio2 extends Fragment {

    /**
     * Static, so the value set by newInstance or onCreate is shared by every instance and read by
     * the click listener when it builds alert dialogs.
     */
    private static Context context;
    private ClaseMensaje classmessage=null;
    private FuncBaseDatos funcBaseDatos=null;
    public static final String TAG = "MyPreferences";
    private static SharedPreferences mPrefs;
    private View rootView = null;
    //---declaracion de objetos
    public static TextView labelTipVehiculo;
    public static TextView labelTipServicio;
    public static TextView buttonFecha;
    public static TextView buttonHora;
    public EditText editUsuario;
    public EditText editCCostos;
    public EditText editCBeneficio;
    private TextView textCliente;
    private LinearLayout layoutTipServicio;
    private LinearLayout layoutTipVehiculo;
    private LinearLayout layoutCCostBenef;
    private LinearLayout layoutFecha;
    private LinearLayout layoutHora;
    private Button buttonSolicitar;
    private Button buttonAtras;
    /**
     * Shared between the fragment, the static ActulizarBut methods and both picker dialogs. mMonth
     * is zero-based like Calendar.MONTH, while mHora is 0 to 23.
     */
    private static int mYear;
    private static int mMonth;
    private static int mDay;
    private static int mHora;
    private static int mMinuto;
    private Funciones funciones=new Funciones();
    /**
     * Captured when the fragment object is created, not when its view is built, so a recreated
     * view starts from that earlier moment.
     */
    private Calendar FechaHora = Calendar.getInstance();
    private String[][] ArrayListaClientes=null;
    private int modolat=1;

    /**
     * Only the positive button acts; the cast assumes the host activity is a ManServContenedor,
     * and any other host throws ClassCastException.
     */
    DialogInterface.OnClickListener dialogClickYes = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    ManServContenedor manServContenedor=(ManServContenedor)getActivity();
                    manServContenedor.funcProcesarServicio();
                    break;
            }
        }
    };

    DialogInterface.OnClickListener dialogClickAnular = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    ManServContenedor manServContenedor=(ManServContenedor)getActivity();
                    manServContenedor.funcAnularServicio();
                    break;
            }
        }
    };

    /**
     * Only editUsuario with the search action is handled. Returning true for every action consumes
     * all editor actions, including the default ones.
     */
    private TextView.OnEditorActionListener mEdActListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
            switch(tv.getId()){
                case R.id.editUsuario:
                    if(actionId==EditorInfo.IME_ACTION_SEARCH){
                        SolicitarListaDatos(2);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * One listener dispatches on the clicked view's id; the bundle and the list dialog are created
     * on every click, even for ids that do not use them.
     */
    View.OnClickListener mClicked = new View.OnClickListener(){
        AlertDialog.Builder butalert;
        @Override
        public void onClick(View v) {
            Bundle bundle=new Bundle();
            DialogListaDetalle listaDetalle=new DialogListaDetalle();
            System.out.println("button is clicked: "+v.getId());
            switch(v.getId()){
                case R.id.layoutTipServicio:
                    // The service type row here and the vehicle type row further down open the
                    // same DialogListaDetalle and differ only in the modo argument, 3 here and 2
                    // there.
                    bundle.putInt("modo", 3);
                    bundle.putInt("codmanserv", 2);
                    listaDetalle.setArguments(bundle);
                    listaDetalle.show(getActivity().getFragmentManager(), "Fragment mostrar lista");
                    break;
                case R.id.layoutFecha:
                    // The pickers read and write the static date and time fields directly, so a
                    // choice updates buttonFecha or buttonHora through the static update methods.
                    DialogFragment datePickerFragment = new DatePickerFragment();
                    datePickerFragment.show(getActivity().getFragmentManager(),"Fecha");
                    break;
                case R.id.layoutHora:
                    DialogFragment timePickerFragment = new TimePickerFragment();
                    timePickerFragment.show(getActivity().getFragmentManager(),"Hora");
                    break;
                case R.id.buttonAnular:
                    // Confirming calls the container's funcAnularServicio through
                    // dialogClickAnular; "No" passes a null listener and only closes the dialog.
                    butalert = new AlertDialog.Builder(context, R.style.DialogStyleMini);
                    butalert.setTitle("Anulación de servicio")
                            .setMessage("En realidad desea anular el servicio (Si/No)?")
                            .setPositiveButton("Si", dialogClickAnular)
                            .setNeutralButton("No", null).show();
                    break;
                case R.id.buttonAtras:
                    ManServContenedor manServContenedor=(ManServContenedor)getActivity();
                    // Page 0 of the container is the previous page of the form.
                    manServContenedor.MoverPagina(0);
                    break;
                case R.id.buttonSolicitar:
                    String mensaje="";
                    butalert = new AlertDialog.Builder(context, R.style.DialogStyleMini);
                    // Errors are appended, so both checks can show together. When only the address
                    // is missing, the message starts with a newline.
                    if(editUsuario.getText().toString().compareTo("")==0){
                        mensaje+="Debe seleccionar un usuario válido";
                    }
                    if(ManServContenedor.DireccIni.compareTo("")==0){
                        mensaje+="\nDebe ingresar una dirección de origen válido";
                    }
                    if(mensaje.compareTo("")==0){
                        // Any mode other than "0" or "2", such as "1", is treated as an edit. Both
                        // branches confirm through dialogClickYes, so the container runs
                        // funcProcesarServicio either way.
                        if((ManServContenedor.modo.compareTo("0")!=0)&&(ManServContenedor.modo.compareTo("2")!=0)){
                            butalert.setMessage("En realidad desea modificar los datos del servicio?")
                                    .setPositiveButton("Si", dialogClickYes)
                                    .setNeutralButton("No", null).show();
                        }else{
                            butalert.setMessage("Desea enviar la solicitud del servicio?")
                                    .setPositiveButton("Si", dialogClickYes)
                                    .setNeutralButton("No", null).show();
                        }
                    }else{
                        butalert.setMessage(mensaje)
                                .setNeutralButton("Cerrar", null).show();
                    }
                    break;
                case R.id.layoutTipVehiculo:
                    bundle.putInt("modo", 2);
                    bundle.putInt("codmanserv", 2);
                    listaDetalle.setArguments(bundle);
                    listaDetalle.show(getActivity().getFragmentManager(), "Fragment mostrar lista");
                    break;
            }
        }
    };

    /**
     * Stores the context and preferences in static fields. onCreate sets the context again from
     * the fragment's own activity, which is the one a recreated fragment has. The context stays
     * shared by every instance of this class.
     */
    public static ManServicio2 newInstance(Context _context) {
        context=_context;
        mPrefs =context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return new ManServicio2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity replaces whatever context newInstance stored, and the message and database
        // helpers are built from it. funcBaseDatos is later used off the UI thread by
        // ClaseCargarDetalleUsuario.
        context=getActivity();
        classmessage=new ClaseMensaje(context);
        funcBaseDatos=new FuncBaseDatos(context);
       }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The static labels are pointed at this instance's views. The static update methods then
        // write to whichever view was inflated most recently.
        rootView = inflater.inflate(R.layout.manserviciocorp2, container, false);
        //---declaracion de layout
        layoutCCostBenef=rootView.findViewById(R.id.layoutCCostBenef);
        layoutFecha=rootView.findViewById(R.id.layoutFecha);
        layoutHora=rootView.findViewById(R.id.layoutHora);
        layoutTipServicio=rootView.findViewById(R.id.layoutTipServicio);
        layoutTipVehiculo=rootView.findViewById(R.id.layoutTipVehiculo);
        //---declaracion de objectos
        textCliente = rootView.findViewById(R.id.textCliente);
        editUsuario = rootView.findViewById(R.id.editUsuario);
        editCCostos = rootView.findViewById(R.id.editCCostos);
        editCBeneficio = rootView.findViewById(R.id.editCBeneficio);
        labelTipVehiculo = rootView.findViewById(R.id.labelTipVehiculo);
        labelTipServicio = rootView.findViewById(R.id.labelTipServicio);
        buttonFecha = rootView.findViewById(R.id.buttonFecha);
        buttonHora = rootView.findViewById(R.id.buttonHora);
        buttonSolicitar=rootView.findViewById(R.id.buttonSolicitar);
        buttonAtras=rootView.findViewById(R.id.buttonAtras);
        //---declaracion de eventos
        layoutFecha.setOnClickListener(mClicked);
        layoutHora.setOnClickListener(mClicked);
        layoutTipVehiculo.setOnClickListener(mClicked);
        layoutTipServicio.setOnClickListener(mClicked);
        buttonSolicitar.setOnClickListener(mClicked);
        buttonAtras.setOnClickListener(mClicked);
        editUsuario.setOnEditorActionListener(mEdActListener);

        // These fields are static, so building a new view overwrites a date or time chosen earlier
        // with the fragment's creation time.
        mYear = FechaHora.get(Calendar.YEAR);
        mMonth = FechaHora.get(Calendar.MONTH);
        mDay = FechaHora.get(Calendar.DAY_OF_MONTH);
        mHora=FechaHora.get(Calendar.HOUR_OF_DAY);
        mMinuto=FechaHora.get(Calendar.MINUTE);
        //---deshabilitamos el teclado
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //---cargamos lo textos
        textCliente.setText(MenuPrincipal.claseVariablesCorp.Cliente);
        editUsuario.setText(MenuPrincipal.claseVariablesCorp.Usuario);
        // The resource must hold an integer or parseInt throws. A value of 1 hides the cost and
        // benefit row.
        if(Integer.parseInt(getString(R.string.conf_ccostbenef))==1){
            layoutCCostBenef.setVisibility(View.GONE);
        }
        //---Cargamos las listas
        if(ManServContenedor.modo.compareTo("0")==0){
            // The labels must be filled after the static fields are set above, or they would show
            // stale values.
            ActulizarButFecha();
            ActulizarButHora();
            ClaseCargarDetalleUsuario claseCargarDetalleUsuario=new ClaseCargarDetalleUsuario();
            claseCargarDetalleUsuario.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The task first runs after 5000 ms and cancels its own timer, so it runs once. If
            // posting to the UI thread fails, for example when the fragment is detached and
            // getActivity returns null, it cancels directly in the catch.
            final Timer timerbutdireccini=new Timer();
            TimerTask doAny = new TimerTask() {
                public void run() {
                    try{
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                timerbutdireccini.cancel();
                            }
                        });
                    }catch(Exception err){ timerbutdireccini.cancel(); }
                }
            };
            timerbutdireccini.schedule(doAny , 5000,5000);
        }
        //---cargamos nuevamente el detalle del usuario
        if(ManServContenedor.modo.compareTo("0")==0){
            // In mode "0" this starts a second detail load; both tasks write the same edit fields
            // and container fields.
            ClaseCargarDetalleUsuario claseCargarDetalleUsuario=new ClaseCargarDetalleUsuario();
            claseCargarDetalleUsuario.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        //---cargamos datos del servicio cuando es una modificación
        if(ManServContenedor.modo.compareTo("1")==0){
            // In edit mode, CargarDatosServicio replaces the current date and time with the stored
            // ones and may hide this button.
            buttonSolicitar.setText("Guardar");
            CargarDatosServicio();
        }
        //---cargamos datos del servicio cuando es un servicio nuevo
        if(ManServContenedor.modo.compareTo("2")==0){
            ActulizarButFecha();
            ActulizarButHora();
            ClaseCargarDetalleUsuario claseCargarDetalleUsuario=new ClaseCargarDetalleUsuario();
            claseCargarDetalleUsuario.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            buttonSolicitar.setText("Solicitar");
        }
        return rootView;
    }

    protected void SolicitarListaDatos(int modo) {
        switch(modo){
            case 2:
                break;
        }
    }

    /**
     * Función que modifica el botón de Fecha a partir de una fecha con formato dd/MM/yyyy
     */
    static public void ActulizarButFecha(String Fecha) {
        // Fixed positions are read: day from characters 0 to 1, month from 3 to 4 and year from 6
        // to 9. The month is reduced by one to match Calendar, so "03" is stored as 2. A shorter
        // string throws StringIndexOutOfBoundsException and non-digits throw
        // NumberFormatException.
        mDay = Integer.parseInt(Fecha.substring(0, 2));
        mMonth = Integer.parseInt(Fecha.substring(3, 5))-1;
        mYear = Integer.parseInt(Fecha.substring(6, 10));
        ActulizarButFecha();
    }

    /**
     * Función que modifica el botón de Hora a partir de una hora con formato HH:mm
     */
    static public void ActulizarButHora(String Hora) {
        // Hours come from characters 0 to 1 and minutes from 3 to 4. For example, "14:05" gives 14
        // and 5.
        mHora=Integer.parseInt(Hora.substring(0, 2));
        mMinuto=Integer.parseInt(Hora.substring(3, 5));
        ActulizarButHora();
    }

    /**
     * Función que modifica el botón de Fecha de acuerdo a la fecha del calendario
     */
    static public void ActulizarButFecha() {
        //---seteamos las variables que se muestran en pantalla
        String nDay,nMonth,nYear;
        // Values below 10 get a leading zero, so day 5 shows as "05". The month is shown one
        // higher than stored, so 0 appears as "01".
        nDay=(mDay > 9)?mDay+"":"0"+mDay;
        nMonth=((mMonth+1) > 9)?(mMonth+1)+"":"0"+(mMonth+1);
        nYear=mYear+"";
        buttonFecha.setText(nDay + "/" + nMonth + "/" + nYear);
    }

    /**
     * Función que modifica el botón de Hora de acuerdo a la hora del calendario
     */
    static public void ActulizarButHora() {
        String nHora,nMinuto;
        // Same padding as the date: hour 9 shows as "09" and minute 0 shows as "00".
        nHora=(mHora > 9)?mHora+"":"0"+mHora;
        nMinuto=(mMinuto > 9)?mMinuto+"":"0"+mMinuto;
        buttonHora.setText(nHora + ":" + nMinuto);
    }

    /**
     * Función para cargar los datos del servicio solicitado y los muestra en el formulario de ingreso de servicio
     */
    private void CargarDatosServicio(){
        // ManServContenedor.Fecha and Hora must be in dd/MM/yyyy and HH:mm form, since the parsing
        // overloads read fixed positions.
        ActulizarButFecha(ManServContenedor.Fecha);
        ActulizarButHora(ManServContenedor.Hora);
        editUsuario.setText(ManServContenedor.Usuario);
        editCCostos.setText(ManServContenedor.CCostos);
        editCBeneficio.setText(ManServContenedor.CBeneficio);
        //----mostramos el botón solicitar si la diferencia con la hora de reserva supera el tiempo configurado
        switch (Integer.parseInt(getString(R.string.conf_botanulacion))){
            case 1:
                //-tiempo restante
                int tiempoRestAnulacion=Integer.parseInt(getString(R.string.conf_botanultiempant));
                //----obtenemos la diferencia de fechas ingresada y la actual
                Date fechaSys=new Date(System.currentTimeMillis());
                // The calendar starts at the current instant and only year to minute are replaced,
                // so the current seconds and milliseconds remain in fechaReserva.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, mYear);
                cal.set(Calendar.MONTH, mMonth);
                cal.set(Calendar.DAY_OF_MONTH, mDay);
                cal.set(Calendar.HOUR_OF_DAY, mHora);
                cal.set(Calendar.MINUTE, mMinuto);
                Date fechaReserva=cal.getTime();
                float DifHora=(float)Math.floor(fechaReserva.getTime()-fechaSys.getTime());
                System.out.println("Fechas: "+tiempoRestAnulacion+" * "+DifHora+" # "+fechaReserva+" - "+fechaSys);
                // The configured value is in minutes. For 30 the limit is 30*60*1000 = 1,800,000
                // ms. A past reservation, with a negative difference, is never shown the button.
                if(DifHora>(tiempoRestAnulacion*60*1000)){
                    //--mostramos el boton de solicitar
                    buttonSolicitar.setVisibility(View.VISIBLE);
                }else{
                    buttonSolicitar.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Static nested class; it reaches the form only through the outer class's static fields and
     * methods.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens at the last chosen or loaded date, not necessarily today.
            int year = mYear;
            int month = mMonth;
            int day = mDay;
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month,int day) {
            // Do something with the date chosen by the user
            mYear=year;
            mMonth=month;
            mDay=day;
            ActulizarButFecha();
        }
    }

    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            int hour = mHora;
            int minute = mMinuto;
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, true);
        }
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Do something with the time chosen by the user
            mHora=hourOfDay;
            mMinuto=minute;
            ActulizarButHora();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Tarea Asincrona para cargar el centro de costos y de beneficio del usuario
     */
    private class ClaseCargarDetalleUsuario extends AsyncTask<String, Integer, String> {
        /**
         * ArrayDetalle is replaced in onPostExecute, so this initial two-element array is never
         * read.
         */
        String[] ArrayDetalle=new String[2];
        String bufferresp="";
        @Override
        protected String doInBackground(String... params) {
            //---obtenemos ids del cliente y del usuario
            String idCliente=MenuPrincipal.claseVariablesCorp.idCliente;
            String idUsuario=MenuPrincipal.claseVariablesCorp.idUsuario;
            //---consultamos a la base de datos el detalle del usuario
            bufferresp=funcBaseDatos.DevolvDetalleUsuarioCorp(idCliente,idUsuario);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Indexes 0 and 1 are both read whenever the result is non-empty. The values go to the
            // edit fields and to the container's static fields, which the container can read when
            // processing the service.
            ArrayDetalle=funciones.splitString(bufferresp,2,"|");
            if(ArrayDetalle.length>0){
                editCCostos.setText(ArrayDetalle[0]);
                editCBeneficio.setText(ArrayDetalle[1]);
                ManServContenedor.CCostos=ArrayDetalle[0];
                ManServContenedor.CBeneficio=ArrayDetalle[1];
            }else{
                // An empty result clears both the form and the container's values, so stale
                // centers from an earlier load are not kept.
                editCCostos.setText("");
                editCBeneficio.setText("");
                ManServContenedor.CCostos="";
                ManServContenedor.CBeneficio="";
            }
        }
    }

}
