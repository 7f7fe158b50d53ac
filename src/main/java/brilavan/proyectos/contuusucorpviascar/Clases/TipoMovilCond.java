/*
 * Plain record of a vehicle and its driver, including plate, phone, score and service state, plus
 * the map position and marker used to show it.
 */
package brilavan.proyectos.contuusucorpviascar.Clases;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class TipoMovilCond {

	public int    idEstServ   = 0;
	
	public String idVehiculo    = "";
	public String idConductor   = "";
	public String NumPlaca      = "";
	public String Telefono      = "";
	public String Conductor     = "";
	public String DetVehiculo   = "";		
	public String Puntaje       = "";
	
	public LatLng latlng 	    = null;
	public Marker Marcador      = null;		
}
