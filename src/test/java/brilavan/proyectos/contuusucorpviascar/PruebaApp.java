package brilavan.proyectos.contuusucorpviascar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseValidarUsuCont;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseValidarUsuCorp;
import brilavan.proyectos.contuusucorpviascar.Clases.TipoZona;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import servidor.Servidor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the screen tests: the server stand-in on a free port, the prefs pointing at it, the
 * app's static state as a fresh start leaves it, and waiting for the background tasks.
 */
@Config(shadows = GeocoderPrueba.class)
public abstract class PruebaApp {
    protected Servidor servidor;
    protected SharedPreferences prefs;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = new Servidor();
        int puerto = servidor.iniciar(0);
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        prefs.edit().putString("host", "127.0.0.1:" + puerto).putString("urlaplicativo", "/").commit();
        MenuPrincipal.claseVariablesZonas.ArregloGenZonas = new TipoZona[0];
        MenuPrincipal.claseVariablesZonas.ArregloTipServicio = null;
        MenuPrincipal.claseVariablesZonas.ArregloTipVehiculo = null;
        MenuPrincipal.claseVariablesZonas.modo_contumov_default = 0;
        MenuPrincipal.claseVariablesCorp.codErrorIni = 2;
        MenuPrincipal.claseVariablesCont.codErrorIni = 2;
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    /** A corporate login of company "demo" as the login screen makes it, zones loaded; notifies no screen. */
    protected void sesionCorp(String usuario) {
        new ClaseValidarUsuCorp(RuntimeEnvironment.getApplication(), 9)
                .executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, "demo", usuario, "clave123");
        esperarZonas();
    }

    /** A cash-client login as the login screen makes it, zones loaded; notifies no screen. */
    protected void sesionCont(String email, String clave) {
        new ClaseValidarUsuCont(RuntimeEnvironment.getApplication(), 9)
                .executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, email, clave, "");
        esperarZonas();
    }

    protected static void esperarZonas() {
        esperar(() -> MenuPrincipal.claseVariablesZonas.ArregloGenZonas.length == 4
                && MenuPrincipal.claseVariablesZonas.ArregloGenZonas[3].PoligonalLatLng != null);
    }

    @After
    public void detenerServidor() {
        if (menu != null) menu.pause().stop().destroy();
        servidor.detener();
    }

    protected ActivityController<MenuPrincipal> menu;
    protected GoogleMap mapa;

    /** Opens the map screen as a login does, with its map, and waits for the search of a service under way. */
    protected MenuPrincipal abrirMenu() {
        menu = Robolectric.buildActivity(MenuPrincipal.class).setup();
        mapa = mapaDe(menu.get().getSupportFragmentManager().findFragmentById(R.id.container));
        esperar(() -> prefs.contains("idServSolicit"));
        return menu.get();
    }

    protected static GoogleMap mapaDe(android.support.v4.app.Fragment contenedor) {
        android.support.v4.app.FragmentManager fm = contenedor == null ? null : contenedor.getChildFragmentManager();
        return mapaDe((SupportMapFragment) fm.findFragmentById(R.id.map));
    }

    protected static GoogleMap mapaDe(SupportMapFragment fragmento) {
        GoogleMap[] m = new GoogleMap[1];
        fragmento.getMapAsync(g -> m[0] = g);
        esperar(() -> m[0] != null);
        return m[0];
    }

    /** Picks a section of the map screen's drawer. */
    protected void seccionMenu(int posicion) {
        android.widget.ListView lista = (android.widget.ListView) menu.get().getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        lista.performItemClick(lista.getAdapter().getView(posicion, null, lista), posicion, posicion);
        esperar(() -> true);
    }

    /** Runs the main looper and lets background tasks work until the condition holds (10 s unless given). */
    public static void esperar(BooleanSupplier condicion) {
        esperar(10000, condicion);
    }

    public static void esperar(long milisegundos, BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + milisegundos;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            assertTrue("tiempo agotado", System.currentTimeMillis() < limite);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Intent siguienteActividad() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The message of the dialog on screen, or null. */
    protected static String mensajeDialogo() {
        esperar(() -> true);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /** Presses a button of the dialog on screen: android.R.id.button1 positive, button2 negative, button3 neutral. */
    protected static void pulsar(int boton) {
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(boton).performClick();
        esperar(() -> true);
    }

    /** A text of the map screen opened by abrirMenu. */
    protected String textoMenu(int id) {
        return texto(menu.get().getWindow().getDecorView(), id);
    }

    protected static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }
}
