/*
 * Holds the zone catalogue and fills it from server buffers that functions.dblSplitString turns
 * into rows of fields using the '\\' and '|' separators. procesarZonas must run first: it replaces
 * ArregloGenZonas with fresh TipoZona entries, and procesarPoligonoZonas then attaches polygon
 * points to those entries by idZona through guardarIndexZona. Reloading zones afterwards therefore
 * drops the polygons. The Dev lookups scan the array linearly and return data for the first
 * matching id, or null. ClaseVariablesCont and ClaseVariablesCorp write idCargaZona and
 * modo_contumov_default through MenuPrincipal.claseVariablesZonas.
 */
package brilavan.proyectos.contuusucorpviascar.Clases;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;

public final class ClaseVariablesZonas {
	
public static final String   TAG = "MyPreferences";
	
	Context context			   =  null;
	private SharedPreferences  mPrefs;
	
	private Funciones functions    = new Funciones();  
	private ClaseMensaje classmessage   = null;
	
	/**
	 * Set to 2 by a ClaseVariablesCont reply and to 1 by a ClaseVariablesCorp reply.
	 */
	public int modo_contumov_default = 0;
	
	public int idCargaZona               = 0;
	
	public TipoZona ArregloGenZonas[] 	 =  new TipoZona[0];
		
	public String[][] ArregloTipVehiculo = null;    	
	public String[][] ArregloTipServicio = null;
	
	/****************************************************************************************************/
    //RECEPCIONANDO ZONAS
    /*****************************************************************************************************/	
	public void procesarZonas(String buffer)
	{
		// Each row is id, name, centroid latitude and centroid longitude; a null result leaves the
		// previous catalogue in place.
		String[][] ArregloZonas = functions.dblSplitString(buffer, "\\", "|");
    	if (ArregloZonas != null)
    	{
    		TipoZona ArrayZonas[] = new TipoZona[ArregloZonas.length];
        	for (int t=0;t<ArregloZonas.length;t++)
        	{
        		ArrayZonas[t]         = new TipoZona();	
	    		ArrayZonas[t].idZona  = ArregloZonas[t][0];
	    	    ArrayZonas[t].Zona    = ArregloZonas[t][1];
	    	    ArrayZonas[t].CGLat   = ArregloZonas[t][2];
	    	    ArrayZonas[t].CGLng   = ArregloZonas[t][3];
	    	}
        	
        	ArregloGenZonas=ArrayZonas;
    	}
	}
	
	/**
	 * Groups consecutive rows with the same zone id into one polygon, so rows must arrive ordered
	 * by zone, and a zone split across two runs keeps only its later run. Trace for ids A, A, B: A
	 * opens at 0 and its count grows to 2; B then saves A from 0 with 2 points, and the final
	 * block saves B from 2 with 1 point.
	 */
	public void procesarPoligonoZonas(String buffer)
	{
		String[][] ArregloPoligonoZonas       = functions.dblSplitString(buffer, "\\", "|");
    	
		String idZonaAux                      = "";
		int PosIni                            = 0;
		int cantRegistros                     = 0;
		
    	if (ArregloPoligonoZonas != null)
    	{
        	for (int t=0;t<ArregloPoligonoZonas.length;t++)
        	{        		
        		if (ArregloPoligonoZonas[t][0].compareTo(idZonaAux)!=0)
        		{
        			if (t>0)
        			{
        				guardarIndexZona (idZonaAux, PosIni, cantRegistros, ArregloPoligonoZonas);
            			PosIni=t;
                		idZonaAux=ArregloPoligonoZonas[t][0];
                		cantRegistros=1;
        			}
            		else
            		{
            			idZonaAux=ArregloPoligonoZonas[0][0];
            			cantRegistros=1;
            		}
        		}
        		else
        		{
        			cantRegistros+=1;
        		}
        	}
    	}
    	
    	// Saves the last run, which the loop never closes.
    	if (cantRegistros>0)
    	{
    		guardarIndexZona (idZonaAux, PosIni, cantRegistros, ArregloPoligonoZonas);
    	}
	}
	
	/**
	 * Returns the stored array itself, or null when the id is unknown or its polygon was never
	 * loaded.
	 */
	public double[][] DevPoligonalByidZona(String idZona)
	{
		double[][] respuesta = null;
		
		if (ArregloGenZonas!=null)
		{
			for (int t=0;t<ArregloGenZonas.length;t++)
			{
				if (ArregloGenZonas[t].idZona.compareTo(idZona)==0)
				{
					respuesta=ArregloGenZonas[t].PoligonalLatLng;
					break;
				}
			}
		}
		return respuesta;
	}
	
	/**
	 * Returns the shared TipoZona, so changes the caller makes show in the catalogue.
	 */
	public TipoZona DevTipoZonasByidZona(String idZona)
	{
		TipoZona respuesta = null;
		
		if (ArregloGenZonas!=null)
		{
			for (int t=0;t<ArregloGenZonas.length;t++)
			{
				if (ArregloGenZonas[t].idZona.compareTo(idZona)==0)
				{
					respuesta=ArregloGenZonas[t];
					break;
				}
			}
		}
		return respuesta;
	}
	
	public LatLng DevCGPoligonolByidZona(String idZona)
	{
		LatLng respuesta = null;
		
		if (ArregloGenZonas!=null)
		{
			for (int t=0;t<ArregloGenZonas.length;t++)
			{
				if (ArregloGenZonas[t].idZona.compareTo(idZona)==0)
				{
					// The centroid strings are parsed as they stand; null or non-numeric text
					// throws NumberFormatException.
					respuesta = new LatLng(Double.parseDouble(ArregloGenZonas[t].CGLat), Double.parseDouble(ArregloGenZonas[t].CGLng));
					break;
				}
			}
		}
		return respuesta;
	}
	
	/**
	 * Builds a [Cantidad][2] array of latitude/longitude pairs from rows PosIni to
	 * PosIni+Cantidad-1 (columns 2 and 3) and attaches it to the first zone with that id; an id
	 * missing from ArregloGenZonas is ignored.
	 */
	private void guardarIndexZona (String idZona, int PosIni, int Cantidad, String[][] ArrayPoligonos)
	{
		if (ArregloGenZonas!=null)
		{
			for (int t=0;t<ArregloGenZonas.length;t++)
			{
				if (ArregloGenZonas[t].idZona.compareTo(idZona)==0)
				{
					double[][] Arreglo  = new double[Cantidad][2];
					for (int r=0;r<Cantidad;r++)
					{
						// Commas become dots, so "-12,5" parses as -12.5.
						Arreglo[r][0]   = Double.parseDouble(ArrayPoligonos[PosIni + r][2].replace(",","."));
						Arreglo[r][1]   = Double.parseDouble(ArrayPoligonos[PosIni + r][3].replace(",","."));
					}
					
					ArregloGenZonas[t].PoligonalLatLng=Arreglo;
					break;
				}
			}
		}
	}
	
}
