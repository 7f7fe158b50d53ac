/*
 * Parses a status-prefixed server reply into customer, user, advance-minutes and flag fields, and
 * records the outcome in codErrorIni and errorIni. AsignarDatos reads the status from field 0. On
 * 0 it fills fields from positions 1 to 11 and writes the zone id and a contact mode of 1 into the
 * shared MenuPrincipal.claseVariablesZonas; otherwise it keeps the server's message as errorIni.
 */
package brilavan.proyectos.contuusucorpviascar.Clases;

import android.content.Context;
import android.content.SharedPreferences;

import brilavan.proyectos.contuusucorpviascar.Funciones.Funciones;
import brilavan.proyectos.contuusucorpviascar.MenuPrincipal;

public final class ClaseVariablesCorp  {

	public static final String   TAG = "MyPreferences";
	
	Context context			   =  null;
	private SharedPreferences  mPrefs;
	
	private Funciones functions    = new Funciones();
	private ClaseMensaje classmessage   = null;
		
	public String idCliente		   = "";
	public String Cliente          = "";
	
	public String idUsuario        = "";
	public String Usuario          = "";
	
	/**
	 * Defaults to 30 minutes and is replaced by field 5 on a successful reply.
	 */
	public int NumMinAnticip	   = 30;//minutos

	/**
	 * Raw values from fields 6 to 10. Byte.parseByte accepts only -128 to 127, so text such as
	 * "200" throws and the whole reply is treated as failed.
	 */
	byte esModificServWeb    = 0;
	byte esListServNoWebWeb  = 0;
	byte esCambPassWeb       = 0;
	byte esMostHistServWeb   = 0;
	byte chkEnvServMSMData   = 0;
	
	public String idServicio       = "";
	public boolean esConfirmServCond    = false; 
	
	public String  errorIni		   = "";
	public int     codErrorIni	   = 2;//No se puede conectar al server	

	/**
	 * Returns true once a status is parsed, including a server error, so success is read from
	 * codErrorIni; returns false for an empty buffer, an empty split or an exception.
	 */
	public boolean AsignarDatos(String buffer)
	{
		boolean respuesta = false;		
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

					  		    idCliente             = (ArrayDatos[1].compareTo("")==0)?"":ArrayDatos[1];
								Cliente               = (ArrayDatos[2].compareTo("")==0)?"":ArrayDatos[2];
								idUsuario             = (ArrayDatos[3].compareTo("")==0)?"":ArrayDatos[3];
								Usuario               = (ArrayDatos[4].compareTo("")==0)?"":ArrayDatos[4];
								// Field 5 "45" sets 45 minutes. A blank field here is parsed
								// rather than defaulted, so it throws, sets codErrorIni to 2 and
								// leaves fields 1 to 4 already overwritten.
								NumMinAnticip         = Integer.parseInt(ArrayDatos[5]);	                            
								
						        esModificServWeb            = Byte.parseByte(ArrayDatos[6]);
						        esListServNoWebWeb          = Byte.parseByte(ArrayDatos[7]);
						        esCambPassWeb               = Byte.parseByte(ArrayDatos[8]);
						        esMostHistServWeb           = Byte.parseByte(ArrayDatos[9]);
						        chkEnvServMSMData           = Byte.parseByte(ArrayDatos[10]);
						        
							    codErrorIni         = 0; 
						        errorIni            = "";		        
											        
						        // Field 11 "4" loads zone 4, and an empty field gives 0.
						        MenuPrincipal.claseVariablesZonas.idCargaZona   = (ArrayDatos[11].compareTo("")!=0)?Integer.parseInt(ArrayDatos[11]):0;
						        
						        MenuPrincipal.claseVariablesZonas.modo_contumov_default = 1;
						        respuesta           = true;
					    		break;
					    		
					  	default:codErrorIni     = 1;//ERROR CAPTURADO.
						        errorIni        = (ArrayDatos[1]==null)?"Datos no validos, intente nuevamente":ArrayDatos[1];
						        respuesta       = true;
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
			System.out.println("ClaseVariablesCorp: Error cargadatos -> " + e.getMessage());
		}
		return respuesta;
	}
}
