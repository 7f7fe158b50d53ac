/*
 * Each test here sends a push as the push service would and checks what the app shows.
 * entregarPush first broadcasts the push to the app, then checks that the receiver started
 * GcmIntentService, and then runs that service on the same intent. With an idcliente saved, the
 * first test expects the push "1|0" to open the UnidadPunto screen. With a corporate session, the
 * second expects a sound notice over the open map, and then expects "1|2" to bring up a rating
 * dialog and reset the map's origin and destination labels.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import brilavan.proyectos.contuusucorpviascar.GCM.GcmIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, delivered as the push service does, through the receiver and the service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends PruebaApp {

    private void entregarPush(String cadmodo) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // setPackage aims the broadcast at this app only, and the two extras are the whole message
        // the service reads.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("cadmodo", cadmodo).putExtra("idservicio", "1001"));
        esperar(() -> true);
        // getNextStartedService gives null if the receiver started no service, so a missing
        // forward fails on the next line.
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), servicio.getComponent().getClassName());
        // Robolectric records started services but does not run them, so the test builds the
        // service on the forwarded intent and calls handleIntent to run its work.
        Robolectric.buildIntentService(GcmIntentService.class, servicio).create().handleIntent();
        esperar(() -> true);
    }

    @Test
    public void unidadEnElPuntoConClienteAbreSuPantallaQueCierraConSuBoton() {
        // A saved idcliente sends the push down the cash-client path, which opens a screen rather
        // than a dialog.
        prefs.edit().putString("idcliente", "1").commit();
        entregarPush("1|0");
        Intent pantalla = siguienteActividad();
        assertEquals(UnidadPunto.class.getName(), pantalla.getComponent().getClassName());
        UnidadPunto unidad = Robolectric.buildActivity(UnidadPunto.class, pantalla).setup().get();
        unidad.findViewById(R.id.butCerrar).performClick();
        assertTrue(unidad.isFinishing());
    }

    @Test
    public void enElMapaAvisaLaUnidadEnElPuntoYAlTerminarPideCalificarYReinicia() {
        sesionCorp("luis");
        // Removing idcliente keeps the corporate session, so the push is shown over the open map.
        prefs.edit().remove("idcliente").commit();
        abrirMenu();
        List<ShadowMediaPlayer> sonidos = new ArrayList<>();
        // From here on, every MediaPlayer that is created adds its shadow, so sonidos.get(0) is
        // the first sound the notice played.
        ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> sonidos.add(sombra));
        entregarPush("1|0");
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertTrue(aviso.isShowing());
        aviso.findViewById(R.id.butCerrar).performClick();
        esperar(() -> !aviso.isShowing());
        // Robolectric's MediaPlayer shadow enters END only on release(), so closing the notice
        // must release its sound.
        assertEquals(ShadowMediaPlayer.State.END, sonidos.get(0).getState());

        // Choosing the destination first changes the label, so the later "Origen - Seleccionar"
        // shows that the "1|2" push reset it.
        menu.get().findViewById(R.id.butDestino).performClick();
        assertEquals("Destino - Seleccionar", textoMenu(R.id.labelOrigen));
        entregarPush("1|2");
        Dialog calificar = ShadowDialog.getLatestDialog();
        assertNotNull(calificar.findViewById(R.id.butt5));
        calificar.findViewById(R.id.butt3).performClick();
        int[] estrellas = {R.id.butt1, R.id.butt2, R.id.butt3, R.id.butt4, R.id.butt5};
        // After a tap on the third star, indexes 0 to 2 must show star_fill and indexes 3 and 4
        // star_unfill_wh.
        for (int t = 0; t < 5; t++) {
            ImageView estrella = calificar.findViewById(estrellas[t]);
            assertEquals(t < 3 ? R.drawable.star_fill : R.drawable.star_unfill_wh, shadowOf(estrella.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Origen - Seleccionar", textoMenu(R.id.labelOrigen));
        assertEquals("Destino >>", textoMenu(R.id.butDestino));
        // Back must not close the rating dialog; only its butCerrar button does.
        calificar.onBackPressed();
        assertTrue(calificar.isShowing());
        calificar.findViewById(R.id.butCerrar).performClick();
        esperar(() -> !calificar.isShowing());
        assertFalse(menu.get().isFinishing());
    }
}
