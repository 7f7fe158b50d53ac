/*
 * Fills the drawer with a plain three-entry list and binds it to the activity's DrawerLayout and
 * action bar through an ActionBarDrawerToggle. The host must call setUp once the drawer view
 * exists, because onConfigurationChanged and onOptionsItemSelected use mDrawerToggle directly;
 * isDrawerOpen answers false until then. A tap closes the drawer, opens ListaReservas for position
 * 0 or ListaServHist for position 1, and then hands the position to the host, which must handle
 * any other entry itself.
 */
package brilavan.proyectos.contuusucorpviascar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Drawer with the sections title_section1..3: pending reservations, service history and log out.
 * The host activity must implement NavigationDrawerCallbacks; it receives every selected position.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException when the host does not implement
		// NavigationDrawerCallbacks, so a wrong host fails as soon as it is attached, not on the
		// first tap.
		mCallbacks = (NavigationDrawerCallbacks) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onOptionsItemSelected is not called, and the home button
		// could not open or close the drawer through the toggle.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView lista = new ListView(getActivity());
		lista.setBackgroundColor(Color.WHITE);
		lista.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new String[]{
				getString(R.string.title_section1), getString(R.string.title_section2), getString(R.string.title_section3)}));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return lista;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Binds the drawer to the activity's action bar through the toggle.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Makes the activity recreate its options menu, so the menu can follow the
				// drawer's new open or closed state.
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// Puts the toggle's indicator in line with whether the drawer is open at the moment of
		// setup.
		mDrawerToggle.syncState();
	}

	private void selectItem(int position) {
		// The null check covers a tap arriving before setUp has run; otherwise the drawer is shut
		// before the next screen opens.
		if (mDrawerLayout != null) mDrawerLayout.closeDrawer(mFragmentContainerView);
		switch (position) {
			case 0:
				startActivity(new Intent(getActivity(), ListaReservas.class));
				break;
			case 1:
				startActivity(new Intent(getActivity(), ListaServHist.class));
				break;
		}
		// Position 2 opens nothing here; its whole action is left to the host through this
		// callback, which also receives positions 0 and 1.
		if (mCallbacks != null) mCallbacks.onNavigationDrawerItemSelected(position);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the toggle adjust its indicator to the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes the home button click and opens or closes the drawer; any other item
		// goes to the default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
