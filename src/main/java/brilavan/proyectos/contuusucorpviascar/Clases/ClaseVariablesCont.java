/*
 * Parses a status-prefixed server reply into customer fields and records the outcome in
 * codErrorIni and errorIni. AsignarDatos reads the status from field 0. On 0 it stores the
 * customer id, name, email and phone, then writes the zone id and a contact mode of 2 into the
 * shared MenuPrincipal.claseVariablesZonas; on any other status it keeps the server's message.
 */
package brilavan.proyectos.contuusucorpviascar.Clases;

import android.content.Context;
import android.content.SharedPreferences;

import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;
import brilavan.proyectos.contuusucorpviascar.MenuPrincipal;

public final class ClaseVariablesCont {

	public static final String   TAG = "MyPreferences";
	
	Context context			   =  null;
	private SharedPreferences  mPrefs;
	
	private Funciones functions    = new Funciones();  
	private ClaseMensaje classmessage   = null;

	public String idCliente		   = "";      
	public String Cliente          = "";
	
	private String Email		   = "";
	private String Telefono		   = "";

	
	public int NumMinAnticip	   = 30;//minutos
	public String idServicio       = "";
	public boolean esConfirmServCond    = false; 
	
	/**
	 * codErrorIni values: 0 means the reply was accepted, 1 means the server sent an error text
	 * now held in errorIni, and 2 means no usable reply was read; starting at 2 makes an
	 * unprocessed reply read as failure.
	 */
	public String  errorIni		   = "";     
	public int     codErrorIni	   = 2;//No se puede conectar al server
	
	/**
	 * Returns true once a status is parsed, even a server error, so callers must read codErrorIni;
	 * returns false for an empty or null buffer, an empty split or any exception.
	 */
	public boolean AsignarDatos(String buffer)
	{
		boolean respuesta =false;
		try
		{
			System.out.println("CargaVariables: Datos Menu -> " + buffer);
			
			if (buffer.compareTo("") != 0)
			{
				String[] ArrayDatos=functions.splitString(buffer, 12, "|");
				
				if (ArrayDatos.length>0)
				{
					switch (Integer.parseInt(ArrayDatos[0]))
					{
					  	case  0: System.out.println("Main: registrando datos celular");
								idCliente           = (ArrayDatos[1].compareTo("")==0)?"":ArrayDatos[1];
								Cliente             = (ArrayDatos[2].compareTo("")==0)?"":ArrayDatos[2];
							    Email               = (ArrayDatos[3].compareTo("")==0)?"":ArrayDatos[3];
							    Telefono            = (ArrayDatos[4].compareTo("")==0)?"":ArrayDatos[4];
								
							    codErrorIni         = 0; 
						        errorIni            = "";
						        
						        // An empty field 5 gives zone 0; non-numeric text throws, so the
						        // catch resets codErrorIni to 2 and returns false while fields 1
						        // to 4 stay overwritten.
						        MenuPrincipal.claseVariablesZonas.idCargaZona							            =(ArrayDatos[5].compareTo("")!=0)?Integer.parseInt(ArrayDatos[5]):0;
					        	MenuPrincipal.claseVariablesZonas.modo_contumov_default  = 2;
					        							        	
						        respuesta         = true;
					    		break;
					    		
					  	default:codErrorIni        = 1;//ERROR CAPTURADO.
						        errorIni           = (ArrayDatos[1]==null)?"Datos no validos, intente nuevamente":ArrayDatos[1];
						        respuesta          = true;
					        	break;
					}
				}
				else
				{
					codErrorIni = 2;
					classmessage.Displayar("No se obtuvo respuesta del servidor");
				}
			}
			else
			{
				codErrorIni = 2;
				classmessage.Displayar("No se puede conectar con el servidor");
			}
		}
		catch (Exception e)
		{
			codErrorIni = 2;
			System.out.println("ClaseVariablesCont: Error cargadatos -> " + e.getMessage());
		}
		return respuesta;
	}
}
