/*
 * Groups an address text with its zone, its map position and the map marker drawn for it.
 */
package brilavan.proyectos.contuusucorpviascar.Clases;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class TipoDireccion {
	
	public TipoZona tipZona   = new TipoZona();
	
	public LatLng   latlng 	  = null;
	public Marker   Marcador  = null;		
	public String   Direccion = "";

}
