/*
 * Shows a pick list of payment, vehicle or service types and writes the chosen entry back into the
 * static fields and labels of the screen that opened it. onCreate reads the list kind (modo) and
 * the calling screen (codmanserv) from the arguments. onCreateDialog builds the table and starts
 * ClaseCargarDetalles, which fills arreglodetalle off the UI thread and then adds one clickable
 * row per entry. Vehicle and service lists are read through FuncBaseDatos once and cached in
 * MenuPrincipal.claseVariablesZonas for later openings. Each row's view id encodes its array
 * index, which mClickedListServ uses to find the id and label to store before dismissing.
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
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import brilavan.proyectos.contuusucorpviascar.Fragment.ManServicio1;
import brilavan.proyectos.contuusucorpviascar.Fragment.ManServicio2;
import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;
import brilavan.proyectos.contuusucorpviascar.ManServContenedor;
import brilavan.proyectos.contuusucorpviascar.ManServicioCont;
import brilavan.proyectos.contuusucorpviascar.ManServicioCorp;
import brilavan.proyectos.contuusucorpviascar.MenuPrincipal;
import brilavan.proyectos.contuusucorpviascar.R;

public class DialogListaDetalle extends DialogFragment {

    private Activity activity;
    private LayoutInflater inflater;

    private Funciones funciones = new Funciones();

    /**
     * List kind: 1 is payment types (fixed), 2 vehicle types, 3 service types; the value here is
     * replaced in onCreate from the arguments.
     */
    private int modo = 1;
    /**
     * Which screen receives the choice: 1 means the ManServicioCorp/ManServicioCont screens, 2
     * means ManServContenedor with labels on ManServicio1/ManServicio2.
     */
    private int codManServ = 1;

    private TableLayout tablaDetalle;
    private FuncBaseDatos funcBaseDatos;
    /**
     * Rows of [id, label] pairs, filled by doInBackground and read both by onPostExecute and by
     * the click listener, which indexes it by row.
     */
    private String[][] arreglodetalle;

    public static DialogListaDetalle getInstance(String title) {
        DialogListaDetalle f = new DialogListaDetalle();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        inflater = activity.getLayoutInflater();

        // The arguments must carry the ints "modo" and "codmanserv"; Bundle.getInt yields 0 for a
        // missing key, which matches no list and no screen, so the table stays empty.
        Bundle bundle = this.getArguments();
        modo = bundle.getInt("modo");
        codManServ = bundle.getInt("codmanserv");

        funcBaseDatos = new FuncBaseDatos(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because AlertDialog.Builder.setView attaches it to the dialog.
        View v = inflater.inflate(R.layout.base_list_detalles, null);

        initDialogUi(v);

        ClaseCargarDetalles claseCargarDetalles = new ClaseCargarDetalles();
        // initDialogUi must run first, because onPostExecute adds the rows into the table it
        // stores in tablaDetalle.
        claseCargarDetalles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // No buttons are set; choosing a row is what closes the dialog, through dismiss in
        // mClickedListServ.
        return new AlertDialog.Builder(activity, R.style.Dialog)
                .setTitle("Seleccionar")
                .setView(v)
                .create();
    }

    private void initDialogUi(View root) {
        tablaDetalle = root.findViewById(R.id.tabladetalle);
    }

    /**
     * Loads arreglodetalle in doInBackground on a pool thread, then builds the rows in
     * onPostExecute on the UI thread after loading ends; the String result is always null.
     */
    private class ClaseCargarDetalles extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String buffer = "";

            System.out.println(modo+"<-------------------");

            // A modo outside 1 to 3 leaves arreglodetalle untouched, so on a first load it stays
            // null and onPostExecute adds no rows.
            switch (modo) {
                case 1:

                    // Payment types need no database read: id "0" is Contado and id "1" is
                    // Credito.
                    arreglodetalle = new String[2][2];

                    arreglodetalle[0][0] = "0";
                    arreglodetalle[0][1] = "Contado";
                    arreglodetalle[1][0] = "1";
                    arreglodetalle[1][1] = "Credito";

                    break;
                case 2: // Tipo de vehiculos

                    // On the first opening the database is read and the parsed array is stored in
                    // the shared static holder; later openings, from either calling screen, reuse
                    // it.
                    if(MenuPrincipal.claseVariablesZonas.ArregloTipVehiculo == null)
                    {
                        buffer = funcBaseDatos.DevolverTipVehiculo();

                        // An empty result is not cached, so the next opening queries the database
                        // again; meanwhile arreglodetalle stays null and no rows appear.
                        if(buffer.compareTo("") != 0)
                        {
                            // The resulting rows are used with column 0 as the id and column 1 as
                            // the label shown.
                            arreglodetalle = funciones.dblSplitString(buffer, "\\", "|");
                            MenuPrincipal.claseVariablesZonas.ArregloTipVehiculo = arreglodetalle;
                        }
                    }
                    else
                    {
                        arreglodetalle = MenuPrincipal.claseVariablesZonas.ArregloTipVehiculo;
                    }

                    break;
                case 3 : //Tipo de servicios

                    // Same caching rule as for vehicle types, using ArregloTipServicio.
                    if(MenuPrincipal.claseVariablesZonas.ArregloTipServicio == null)
                    {
                        buffer = funcBaseDatos.DevolverTipServicio();

                        if(buffer.compareTo("") != 0)
                        {
                            arreglodetalle = funciones.dblSplitString(buffer, "\\", "|");
                            MenuPrincipal.claseVariablesZonas.ArregloTipServicio = arreglodetalle;
                        }
                    }
                    else
                    {
                        arreglodetalle = MenuPrincipal.claseVariablesZonas.ArregloTipServicio;
                    }
                    break;
            }

            return null;
        }

        protected void onPostExecute(final String result) {

            Boolean esSeleccionado = false;

            if( arreglodetalle != null && arreglodetalle.length > 0) {
                for (int current = 0; current < arreglodetalle.length; ++current ) {
                    try {
                        esSeleccionado = false;

                        // tablaDetalle is passed only for layout params; false leaves attaching to
                        // the addView call below.
                        ViewGroup newView = (ViewGroup) LayoutInflater.from(DialogListaDetalle.this.getActivity()).inflate(R.layout.base_detalle, tablaDetalle, false);

                        ((TextView) newView.findViewById(R.id.txtDetalle)).setText(arreglodetalle[current][1]);

                        // Row id is 5000 plus the index, so the third entry gets 5002, which the
                        // click listener turns back into index 2.
                        newView.setId(5000+current);

                        // Marks the row whose id matches the one already chosen on the calling
                        // screen, so reopening the list shows the current pick as selected.
                        switch (codManServ)
                        {
                            case 1:
                                switch (modo)
                                {
                                    case 1:
                                        if(arreglodetalle[current][0].compareTo(ManServicioCorp.idTipPago) == 0)
                                            esSeleccionado = true;
                                        break;

                                    case 2:
                                        if(arreglodetalle[current][0].compareTo(ManServicioCorp.idTipVehiculo) == 0)
                                            esSeleccionado = true;
                                        break;

                                    case 3:
                                        // For codManServ 1 the service id comes from
                                        // ManServicioCorp when modo_contumov_default is 1 and from
                                        // ManServicioCont otherwise; payment and vehicle always
                                        // compare with ManServicioCorp.
                                        if(MenuPrincipal.claseVariablesZonas.modo_contumov_default == 1)
                                        {
                                            if(arreglodetalle[current][0].compareTo(ManServicioCorp.idTipServicio) == 0)
                                                esSeleccionado = true;
                                        }else{
                                            if(arreglodetalle[current][0].compareTo(ManServicioCont.idTipServicio) == 0)
                                                esSeleccionado = true;
                                        }
                                        break;
                                }
                                break;
                            case 2:

                                switch (modo)
                                {
                                    case 1:
                                        if(arreglodetalle[current][0].compareTo(ManServContenedor.idTipPago) == 0)
                                            esSeleccionado = true;
                                        break;
                                    case 2:
                                        if(arreglodetalle[current][0].compareTo(ManServContenedor.idTipVehiculo) == 0)
                                            esSeleccionado = true;
                                        break;
                                    case 3:
                                        if(arreglodetalle[current][0].compareTo(ManServContenedor.idTipServicio) == 0)
                                            esSeleccionado = true;
                                        break;
                                }
                                break;
                        }

                        newView.setOnClickListener(mClickedListServ);

                        if(esSeleccionado)
                            newView.setSelected(true);

                        tablaDetalle.addView(newView);

                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * One listener serves every row; the index comes from the clicked view's id rather than from a
     * captured loop variable.
     */
    private final View.OnClickListener mClickedListServ = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    // Reverses the id set in onPostExecute: id 5003 gives index 3; the check below
                    // ignores ids under 5000.
                    int seleccion = view.getId() - 5000;
                    if( seleccion>=0 )
                    {
                        String idSelecc = arreglodetalle[seleccion][0];
                        String txtSelecc = arreglodetalle[seleccion][1];

                        // Writes the pick into the caller's static id field and updates its label,
                        // matching the screen and field pairs used for preselection in
                        // onPostExecute.
                        switch (codManServ)
                        {
                            case 1:

                                // When modo_contumov_default is not 1, only a service pick is
                                // written (to ManServicioCont); payment and vehicle picks just
                                // close the dialog.
                                if(MenuPrincipal.claseVariablesZonas.modo_contumov_default == 1)
                                {
                                    switch (modo) {
                                        case 1:
                                            ManServicioCorp.idTipPago = idSelecc;
                                            ManServicioCorp.labelTipPago.setText(txtSelecc);
                                            break;
                                        case 2:
                                            ManServicioCorp.idTipVehiculo = idSelecc;
                                            ManServicioCorp.labelTipVehiculo.setText(txtSelecc);
                                            break;
                                        case 3:
                                            ManServicioCorp.idTipServicio = idSelecc;
                                            ManServicioCorp.labelTipServicio.setText(txtSelecc);
                                            break;
                                    }
                                }
                                else
                                {
                                    switch (modo) {
                                        case 3:
                                            ManServicioCont.idTipServicio = idSelecc;
                                            ManServicioCont.labelTipServicio.setText(txtSelecc);
                                            break;
                                    }

                                }
                                break;
                            case 2:

                                final ManServContenedor activity = (ManServContenedor) getActivity();

                                // For codManServ 2 the ids go to ManServContenedor while the
                                // labels live on ManServicio1 (payment) and ManServicio2 (vehicle
                                // and service).
                                switch (modo)
                                {
                                    case 1 :
                                        ManServContenedor.idTipPago = idSelecc;
                                        ManServicio1.labelTipPago.setText(txtSelecc);
                                        break;
                                    case 2:
                                        ManServContenedor.idTipVehiculo = idSelecc;
                                        ManServicio2.labelTipVehiculo.setText(txtSelecc);
                                        break;
                                    case 3:
                                        ManServContenedor.idTipServicio = idSelecc;
                                        ManServicio2.labelTipServicio.setText(txtSelecc);
                                        break;
                                }

                                break;

                        }

                        // Runs for any non-negative index, also when codManServ or modo matched no
                        // case and nothing was stored.
                        dismiss();
                    }
                    break;
            }
        }
    };

}
