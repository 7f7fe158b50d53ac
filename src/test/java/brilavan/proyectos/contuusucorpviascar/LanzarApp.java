/*
 * Runs the app's start-up inside a single Robolectric test with native graphics. It follows each
 * activity the app opens for five seconds, then prints and draws whichever screen is current. A
 * socket probe on the port taken from the host resource decides whether a Servidor from the test
 * sources has to be started first.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import servidor.Servidor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the host here, as a device's launcher would: the server
 * stand-in when nothing answers on the port of the string resource host, then Main, then each
 * screen that the app opens. Prints the visible texts of the last screen and saves a picture of it
 * in target/pantalla.png. Not one of the tests: mvn -B test -Dtest=LanzarApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanzarApp {

    @Test
    public void lanzar() throws Exception {
        // Takes the part after the first colon, so the host resource must read host:port; a
        // missing port throws ArrayIndexOutOfBoundsException and a port that is not a number
        // throws NumberFormatException.
        int puerto = Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.host).split(":")[1]);
        try (Socket prueba = new Socket()) {
            // A connect that succeeds within 500 ms means something is already listening, so
            // nothing is started; any IOException, a timeout included, starts Servidor on that
            // port.
            prueba.connect(new InetSocketAddress("127.0.0.1", puerto), 500);
        } catch (java.io.IOException nadieResponde) {
            new Servidor().iniciar(puerto);
        }

        // The launcher action and category make the intent match one sent from a device's home
        // screen.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Main.class);
        Activity pantalla = Robolectric.buildActivity(Main.class, intent).setup().get();
        // Each pass runs pending main-thread work and then builds the next started activity, if
        // any; the loop keeps going for the full 5 s, so later jumps are followed too and the last
        // screen opened wins, while the 50 ms sleep gives background tasks time to finish.
        for (long fin = System.currentTimeMillis() + 5000; System.currentTimeMillis() < fin; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (siguiente != null) pantalla = Robolectric.buildActivity(activityDe(siguiente), siguiente).setup().get();
        }

        View raiz = pantalla.getWindow().getDecorView();
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
        imprimirTextos(raiz);
        // The bitmap takes the decor view's laid-out size, and native graphics mode gives draw
        // real pixels to paint.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream("target/pantalla.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Imagen: target/pantalla.png");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityDe(Intent intent) throws ClassNotFoundException {
        // getComponent is null for an intent with no explicit class, so only explicitly addressed
        // activities can be followed.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void imprimirTextos(View vista) {
        // Hidden views are skipped together with their children, so only what is on screen gets
        // printed, and empty texts are left out.
        if (vista.getVisibility() != View.VISIBLE) return;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println("  " + ((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int t = 0; t < ((ViewGroup) vista).getChildCount(); t++) imprimirTextos(((ViewGroup) vista).getChildAt(t));
        }
    }
}
