/*
 * Record for one zone: its id, name and centroid text, polygon points as [latitude, longitude]
 * rows filled by ClaseVariablesZonas, the map shapes, and vehicle and service counts.
 */
package brilavan.proyectos.contuusucorpviascar.Clases;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

public class TipoZona {
	
	public String idZona   = "";
	public String Zona     = "";
	public String CGLat    = null;
	public String CGLng    = null;	
	
	public double PoligonalLatLng[][] = null;	
	public Polygon Poligono  = null;
	public Marker Marcador 	 = null;		
	
	public int    CantMoviles   = 0;
	public int    CantServicios = 0;
	
	public String ListaMoviles   = null;
	public String ListaServicios = null;
	
	public TipoZona()
	{
		
	}
	
	/**
	 * Keeps the given array reference, so later changes to that array show in the zone.
	 */
	public TipoZona(String _idZona, double _PoligonalLatLng[][])
	{
		idZona = _idZona;
		PoligonalLatLng = _PoligonalLatLng;
	}

}
