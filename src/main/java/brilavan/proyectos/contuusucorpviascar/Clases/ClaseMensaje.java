/*
 * Shows a short Toast on the looper of the thread that built the object, by posting one reusable
 * Runnable to the Handler created at that time.
 */
package brilavan.proyectos.contuusucorpviascar.Clases;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ClaseMensaje extends Handler {

    private String MENSAJE = "";
    private Context contexto = null;
    final Handler mHandler = new Handler();

    public ClaseMensaje(Context _contexto){
        this.contexto = _contexto;
    }

    final Runnable ProcMensaje = new Runnable() {
        public void run() {
            Toast.makeText(contexto, MENSAJE, Toast.LENGTH_SHORT).show();
        }
    };

    public void Displayar(String mensaje){
        // The text sits in one field that is read only when the Runnable runs, so two quick calls
        // both show the later text.
        MENSAJE = mensaje;
        mHandler.post(ProcMensaje);
    }
}
