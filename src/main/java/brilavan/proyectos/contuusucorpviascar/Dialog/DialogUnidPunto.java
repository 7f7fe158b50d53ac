/*
 * Shows a full-screen alert with a transparent backdrop, titled Unidad en el punto, that plays a
 * sound until the user presses its close button. onCreateDialog inflates the layout, wires
 * butCerrar and creates the MediaPlayer; onResume then sizes the window and starts the sound, and
 * onDestroyView releases the player.
 */
package brilavan.proyectos.contuusucorpviascar.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import brilavan.proyectos.contuusucorpviascar.Funciones.FuncBaseDatos;
import brilavan.proyectos.contuusucorpviascar.R;

public class DialogUnidPunto extends DialogFragment {

    private Activity activity;
    private LayoutInflater inflater;
    private Button butCerrar;
    /**
     * Name of the private SharedPreferences file opened in onCreate.
     */
    public static final String TAG = "MyPreferences";
    private SharedPreferences mPrefs;
    private MediaPlayer introSong = null;
    private FuncBaseDatos funcBaseDatos = new FuncBaseDatos(getActivity());

    public static DialogUnidPunto getInstance(String title) {
        DialogUnidPunto f = new DialogUnidPunto();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        activity = getActivity();
        inflater = activity.getLayoutInflater();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.base_unidpunto, null);

        initDialogUi(v);

        Dialog d = new AlertDialog.Builder(activity, R.style.Dialog)
                .setTitle("Unidad en el punto")
                .setView(v)
                .create();

            butCerrar.setOnClickListener(mClickedListener);

        // Created here, before onResume calls SonarAlerta, so the player exists by the time it is
        // asked to play.
        introSong = MediaPlayer.create(activity, R.raw.sonido_2);

        return d;
    }

    private final View.OnClickListener mClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only butCerrar is handled; a click with any other id has no effect.
            switch (view.getId()) {

                case R.id.butCerrar:
                    Cerrar();
                    break;

            }

        }
    };

    private void initDialogUi(View root) {

        butCerrar = root.findViewById(R.id.butCerrar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog is null when the fragment is not shown as a dialog, so the window is changed
        // only when one exists.
        Dialog dialog = this.getDialog();
        if (dialog != null)
        {int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Setting the layout after the window is up makes it fill the screen instead of
            // keeping the default dialog width.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.backtransparent)));

        }

        // Runs on every resume, so coming back to the screen plays the alert again unless it is
        // still sounding.
        SonarAlerta();
    }

    private void SonarAlerta()
    {
        // A stopped player is rewound to 0 before start, so each alert plays from the beginning;
        // one that is already playing is left alone.
        if(!introSong.isPlaying()){
            System.out.println("encender sonido");
            introSong.seekTo(0);
            introSong.start();
        }
        else
        {
            System.out.println("seguir sonando");
        }
    }

    private void Cerrar()
    {
        DialogUnidPunto.this.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player of this dialog ends with it; a rebuilt dialog makes its own.
        introSong.release();
    }
}
