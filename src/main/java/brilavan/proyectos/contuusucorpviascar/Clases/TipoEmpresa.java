/*
 * Plain record of company data, including a connection string and an IP, with idCliente preset to
 * a fixed default.
 */
package brilavan.proyectos.contuusucorpviascar.Clases;

public class TipoEmpresa {
	
	public String idEmpresa    = "";
	public String Empresa      = ""; 
	public String CadConexion  = ""; 
	public String IPEmpresa    = "";
	public String Observacion  = "";  
	public String idCliente    = "31379";    
	public String idServicio   = "";
	public String idEstServ    = "";

}
