/*
 * Hosts the main screen: a navigation drawer plus one GPS-location fragment placed in the
 * container during onCreate. The fragment is kept in a static field, so the static methods
 * ProcesarMostrarUnidades and MostrarDatosMovil can pass data to it from elsewhere, and activity
 * results are forwarded to it too. These static paths work only after onCreate has run. The
 * drawer's third entry asks for confirmation and then clears the stored session values. The back
 * key closes the screen only when pressed twice within three seconds. A refresh menu item,
 * captured while the options menu is built, can be turned into a spinning indicator and back.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Date;

import brilavan.proyectos.contuusucorpviascar.Clases.ClaseMensaje;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseVariablesCont;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseVariablesCorp;
import brilavan.proyectos.contuusucorpviascar.Clases.ClaseVariablesZonas;
import brilavan.proyectos.contuusucorpviascar.Fragment.UbicGpsCliente;

public class MenuPrincipal extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks{

	public static final String TAG = "MyPreferences";

	private SharedPreferences mPrefs;
	/**
	 * Static so the static helpers below can reach the fragment without an activity instance; it
	 * is replaced by each onCreate, so it points to the fragment of the latest instance.
	 */
	private static Fragment fragmentUbicGpsClienteCorp;

	/**
	 * Time of the last back press that showed the exit hint; null until the first press.
	 */
	private Date HoraActual = null;
	/**
	 * Set only when the options menu is inflated with the drawer closed; until then the animation
	 * methods do nothing.
	 */
	private MenuItem item_refresh = null;

	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;

	//clases globales de variables
	public static final ClaseVariablesZonas claseVariablesZonas = new ClaseVariablesZonas();
	/**
	 * These holders are created once when the class loads and shared through static access for the
	 * whole process, not per activity instance.
	 */
	public static final ClaseVariablesCorp claseVariablesCorp = new ClaseVariablesCorp();
	public static final ClaseVariablesCont claseVariablesCont = new ClaseVariablesCont();

	//******************************************* Metodos *******************************************//
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.menuprincipal);

		// The same preference name is used by RegUsuario and UnidadPunto, so all three screens
		// read and write one store, including the session keys cleared in dialogSalir.
		mPrefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		mNavigationDrawerFragment =(NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout));
		mTitle = getTitle();

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The instance is kept in the static field before the transaction commits, so the static
		// helpers can find it even before it is attached.
		fragmentUbicGpsClienteCorp = UbicGpsCliente.newInstance(this);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, fragmentUbicGpsClienteCorp);
		ft.commit();
	}

	/**
	 * Casts the stored fragment to UbicGpsCliente and passes the mode through; it fails with a
	 * NullPointerException if called before any onCreate.
	 */
	public static void ProcesarMostrarUnidades(int modo){
		UbicGpsCliente frag = (UbicGpsCliente) fragmentUbicGpsClienteCorp;
		frag.ProcesarMostrarUnidades(modo);
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = null;
		boolean replaceFragment = false;
		// Only position 2 does anything: it opens a Yes/No dialog whose Yes handler is
		// dialogSalir. Other positions fall through with replaceFragment still false.
		switch (position) {
			case 2:/*Cerrar sesion*/
				new AlertDialog.Builder(this,R.style.DialogStyleMini)
						  .setMessage("En realidad desea cerrar la sesión?")
						  .setPositiveButton("Si", dialogSalir)
						  .setNegativeButton("No", null)
						  .show();
			break;
			default:
		  break;
		}
		if (replaceFragment) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.container, fragment);
			ft.commit();
		}
	}

	/**
	 * Static entry point that passes distance and duration text to the current GPS fragment; it
	 * needs onCreate to have set the fragment first.
	 */
	public static void MostrarDatosMovil(String Distancia,String Duracion) {
		UbicGpsCliente frag;

		System.out.println("paso mostrar");
		frag = (UbicGpsCliente)fragmentUbicGpsClienteCorp;
		frag.AsignarDatosMovil(Distancia, Duracion);

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/**
	 * Maps section numbers 1 to 3 to title strings; any other number keeps the previous title.
	 * restoreActionBar shows the stored title.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
			case 1:
				mTitle = getString(R.string.title_section1);
				break;
			case 2:
				mTitle = getString(R.string.title_section2);
				break;
			case 3:
				mTitle = getString(R.string.title_section3);
				break;
		  default:
	  	break;
		}
	}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      System.out.println("onActivityResult ------> "+requestCode+" "+resultCode+" "+data);
      // The fragment gets the result before the activity's own handling, so requests started from
      // the fragment reach its handler.
      fragmentUbicGpsClienteCorp.onActivityResult(requestCode, resultCode, data);
	super.onActivityResult(requestCode, resultCode, data);
  }

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar ();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		boolean bres = false;
		// When the drawer is open the menu is left to the superclass and item_refresh keeps its
		// old value.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			item_refresh=menu.findItem(R.id.action_actualizar);
			bres = true;
		}else{
			bres = super.onCreateOptionsMenu(menu);
		}
		return bres;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bres = false;
		ClaseMensaje claseMensaje = new ClaseMensaje(this);
		// Exit needs two back presses no more than 3000 ms apart. A press at t shows the hint, and
		// a second press at t+2500 finishes. A second press at t+4000 restarts the window and
		// shows the hint again.
		if(keyCode == KeyEvent.KEYCODE_BACK){ //Salir
			Date HoraClck;
			if(HoraActual==null){
				HoraActual = new Date(System.currentTimeMillis());
				claseMensaje.Displayar("Presione nuevamente REGRESAR para salir");
			}else{
				HoraClck = new Date(System.currentTimeMillis());
				float DifHora = (float) Math.floor(HoraClck.getTime()-HoraActual.getTime());
		        if(Math.abs(DifHora)<=3000){
		      	   finish();
				  bres = true;
		        }else{
		      	HoraActual = new Date(System.currentTimeMillis());
		      	  claseMensaje.Displayar("Presione nuevamente REGRESAR para salir");
		        }
			}
		}else{
			bres = super.onKeyDown(keyCode, event);
		}
		return bres;
	}

	/**
	 * Replaces the refresh item's icon with an inflated ImageView that rotates without end, and
	 * makes the item visible.
	 */
	public void activarAnimacion() {
		if(item_refresh!=null){
			item_refresh.setVisible(true);
	        LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       ImageView iv=(ImageView) inflater.inflate(R.layout.refresh_loading_view,null);
	         Animation rotation=AnimationUtils.loadAnimation(this,R.anim.clockwise_reload);
	         rotation.setRepeatCount(Animation.INFINITE);
	         iv.startAnimation(rotation);
	         item_refresh.setActionView(iv);

		}
	}  
  
    /**
     * Stops the rotation, removes the action view and hides the item. An error while clearing the
     * animation is only printed, so the item is still reset.
     */
    public void detenerAnimacion() {
        if(item_refresh!=null){
            try{
            	if(item_refresh.getActionView()!=null)item_refresh.getActionView().clearAnimation();
            }catch(Exception e){
                System.out.println("paso error "+e.getMessage().toString());
            }
            item_refresh.setActionView(null);
            item_refresh.setVisible(false);
        }
    }	
	
  @Override
  public void onPause(){
	super.onPause();
  }
  
  @Override
  public void onDestroy(){
	super.onDestroy();
  }
  
	DialogInterface.OnClickListener dialogSalir = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Each key is written with its own commit before finish, so the session values
					// are stored even though the activity closes right away.
					mPrefs.edit().putString("idcliente", null).commit();
					mPrefs.edit().putString("idusuario", null).commit();
					mPrefs.edit().putString("modo_contumov_default", null).commit();
					finish();
			  break;
			  case DialogInterface.BUTTON_NEGATIVE:
			  break;
			}
		}
	};

}
