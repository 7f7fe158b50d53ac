/*
 * Wraps each server operation in a method that builds a relative path and query string and sends
 * it through a new Comunicacion. Because of that, every call rereads preferences, and may run the
 * host lookup, before its own request. Most methods return the server's text reply unchanged,
 * which is "" on failure. BuscarZonaXLatLngXXX instead splits the reply into an array, and
 * SolicitarObjeto returns a byte stream. Some text fields pass through Funciones.ReplaceStrURL,
 * while ids, dates and coordinates are joined exactly as given.
 */
package brilavan.proyectos.contuusucorpviascar.Funciones;

import android.content.Context;

import java.io.InputStream;

public class FuncBaseDatos {
    /**
     * Shared helper, used both to transform free-text query values and to split replies.
     */
    private Funciones funciones = new Funciones();
    private Context context = null;

    /**
     * With a null context, Comunicacion keeps an empty base, so these relative paths become
     * malformed URLs. Each call then returns "" (or null for the stream) without touching
     * preferences.
     */
    public FuncBaseDatos(Context _context){
        context = _context;
    }

    public String ValidarUsuarioCorp(String cliente, String usuario, String password){
        Comunicacion conexion = new Comunicacion(context);
        // The client, user and password values each pass through ReplaceStrURL before being joined
        // into the query.
        String urlquery="javacliente/ValidUsuarioCorp.asp?mcliente="+funciones.ReplaceStrURL(cliente)+"&musuario="+funciones.ReplaceStrURL(usuario)+"&mpassword="+funciones.ReplaceStrURL(password);
        return conexion.EnviarTrama(urlquery);
    }
    public String DevolverDatosCelular(String IMEI){
        Comunicacion conexion = new Comunicacion(context);
        // The IMEI is sent unchanged as the NumCelular parameter.
        String urlquery="javacliente/default3g.asp?NumCelular="+IMEI;
        return conexion.EnviarTrama(urlquery);
    }
    /**
     * This method and the five that follow call the same listing page and differ only in modo,
     * from 1 to 6, which picks the list the server returns.
     */
    public String DevolverDatoEmpresas(){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="javacliente/devlistado.asp?modo=1";
        return conexion.EnviarTrama(urlquery);
    }
    public String DevolverTipServicio(){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="javacliente/devlistado.asp?modo=2";
        return conexion.EnviarTrama(urlquery);
    }
    public String DevolverZonasLatLng(){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="javacliente/devlistado.asp?modo=3";
        return conexion.EnviarTrama(urlquery);
    }
    public String DevolverPoligZonas(){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="javacliente/devlistado.asp?modo=4";
        return conexion.EnviarTrama(urlquery);
    }
    public String DevQueryPosVehiculosCont(){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="javacliente/devlistado.asp?modo=5";
        return conexion.EnviarTrama(urlquery);
    }
    public String DevolverTipVehiculo(){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="javacliente/devlistado.asp?modo=6";
        return conexion.EnviarTrama(urlquery);
    }
    /**
     * Returns null when the reply is empty or when splitting throws, so callers must check for
     * null before indexing.
     */
    public String[] BuscarZonaXLatLngXXX(String idcliente, String latitud, String longitud){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="", Datos="";
        String[] ArrayDatos=null;
        urlquery="JavaCliente/funciones/BusqCliZonaLatLng.asp?idcliente="+idcliente+"&latitud="+latitud+"&longitud="+longitud;
        Datos = conexion.EnviarTrama(urlquery);
        try {
            // EnviarTrama returns "" rather than null on failure, so this comparison cannot meet a
            // null.
            if (Datos.compareTo("") != 0) {
                ArrayDatos = funciones.splitString(Datos, 2, "|");
            }
        }catch (Exception e){}
        return ArrayDatos;
    }
    public String DevolvDetalleUsuarioCorp(String idCliente, String idUsuario){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="javacliente/DevDetalleUsuarioCorp.asp?idEmpresa="+idCliente+"&idUsuario="+idUsuario;
        return conexion.EnviarTrama(urlquery);
    }
    /**
     * modo must be non-null. Only "1" selects mode 1, and any other value, for example "3", sends
     * modo=2.
     */
    public String DevolvDatServicio(String modo, String idServicio){
        String respuesta="";
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="";
        if (modo.compareTo("1")==0) {
            urlquery = "javacliente/DetServicio.asp?modo=1&idServicio=" + idServicio;
            respuesta = conexion.EnviarTrama(urlquery);
        }else{
            urlquery = "javacliente/DetServicio.asp?modo=2&idServicio=" + idServicio;
            respuesta = conexion.EnviarTrama(urlquery);
        }
        return respuesta;
    }
    public String DevDatServPendUsuCorp(String idEmpresa, String idUsuario){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="javacliente/DevDatServPendUsuCorp.asp?idempresa="+idEmpresa+"&idusuario="+idUsuario;
        return conexion.EnviarTrama(urlquery);
    }
    public String DevDatServPendUsuCont(String idCliente){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="javacliente/DevDatServPendUsuCont.asp?idcliente="+idCliente;
        return conexion.EnviarTrama(urlquery);
    }
    public String DevolverListaUsuarios(String filtconsulta, String idCliente){
        Comunicacion conexion = new Comunicacion(context);
        // The filter text is joined unchanged under consulta, next to the company id under
        // idempresa.
        String urlquery="javacliente/QueryBusqueda.asp?comando=4&consulta="+filtconsulta+"&idempresa="+idCliente;
        return conexion.EnviarTrama(urlquery);
    }
    //IngresarServicioCorp
    public String IngresarServicioCorp(String modo, String idservicio, String idcliente, String idusureserva, String usuario,
                                       String ccostos, String cbeneficio, String fecha, String hora, String direccini,
                                       String direccfin, String idzonaini, String idzonafin, String latitudini, String longitudini,
                                       String latitudfin, String longitudfin, String observ, String escredito, String tarifa,
                                       String idTipAuto, String idTipServicio){
        // modo is passed straight to the server; the same page is called with modo=4 by
        // AnularServicio. User, cost centre, beneficiary, both addresses and the remark pass
        // through ReplaceStrURL, while ids, date, time, coordinates, credit flag and fare are
        // joined as given.
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="javacliente/IngresarServUsuarioCorp.asp?modo="+modo+"&idservicio="+idservicio+"&idcliente="+idcliente+
                        "&idusureserva="+idusureserva+"&usuario="+funciones.ReplaceStrURL(usuario)+"&ccostos="+funciones.ReplaceStrURL(ccostos)+
                        "&cbeneficio="+funciones.ReplaceStrURL(cbeneficio)+"&fecha="+fecha+"&hora="+hora+
                        "&direccini="+funciones.ReplaceStrURL(direccini)+"&direccfin="+funciones.ReplaceStrURL(direccfin)+"&idzonaini="+idzonaini+
                        "&idzonafin="+idzonafin+"&latitudini="+latitudini+"&longitudini="+longitudini+"&latitudfin="+latitudfin+
                        "&longitudfin="+longitudfin+"&observ="+funciones.ReplaceStrURL(observ)+"&escredito="+escredito+"&tarifa="+tarifa+
                        "&idtipauto="+idTipAuto+"&idtipservicio="+idTipServicio;
        return conexion.EnviarTrama(urlquery);
    }
    public String IngresarServicioCont(String modo, String idservicio, String idcliente, String fecha, String hora, String direccini,
                                        String direccfin, String idzonaini, String idzonafin, String latitudini, String longitudini,
                                        String latitudfin, String longitudfin, String observ, String escredito, String tarifa){
        Comunicacion conexion = new Comunicacion(context);
        // Uses the same field layout as the corporate version, minus the user, cost-centre,
        // beneficiary and vehicle or service type fields.
        String urlquery="JavaCliente/IngresarServClienteCont.asp?modo="+modo+"&idservicio="+idservicio+"&idcliente="+idcliente+
                "&fecha="+fecha+"&hora="+hora+"&direccini="+funciones.ReplaceStrURL(direccini)+"&direccfin="+funciones.ReplaceStrURL(direccfin)+"&idzonaini="+idzonaini+
                "&idzonafin="+idzonafin+"&latitudini="+latitudini+"&longitudini="+longitudini+"&latitudfin="+latitudfin+
                "&longitudfin="+longitudfin+"&observ="+funciones.ReplaceStrURL(observ)+"&escredito="+escredito+"&tarifa="+tarifa;
        return conexion.EnviarTrama(urlquery);
    }

    public String AnularServicio(String idservicio, String idusureserva){
        Comunicacion conexion = new Comunicacion(context);
        // Cancels by calling the corporate booking page with modo=4 and only the service id and
        // the booking user's id.
        String urlquery ="javacliente/IngresarServUsuarioCorp.asp?modo=4&idservicio="+idservicio+"&idusureserva="+idusureserva;
        return conexion.EnviarTrama(urlquery);
    }
    public String DevolverTarifaCliZona(String idcliente, String idzonaini, String idzonafin){
        Comunicacion conexion = new Comunicacion(context);
        // Sends the client and the start and end zone ids; the reply text is returned unparsed.
        String urlquery="javacliente/DevolTarifCliZona.asp?idcliente="+idcliente+"&idzonaini="+idzonaini+"&idzonafin="+idzonafin;
        return conexion.EnviarTrama(urlquery);
    }
    public String DevolPosMovilGPS(String idVehiculo, String idConductor){
        Comunicacion conexion = new Comunicacion(context);
        // Sends the vehicle and driver ids to get the mobile's GPS position text.
        String urlquery="javacliente/DevPosMovilGPS.asp?idvehiculo="+idVehiculo+"&idconductor="+idConductor;
        return conexion.EnviarTrama(urlquery);
    }
    /**
     * Requests the image entity with tipent=1 for the given driver id. The caller owns the
     * returned stream and must close it, and gets null when the request fails.
     */
    public InputStream SolicitarObjeto(String idConductor){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="JavaCliente/RetFotoEnt.asp?tipent=1&codigo="+idConductor;
        return conexion.SolicitarObjeto(urlquery);
    }
    /**
     * This method and the next call separate pages for corporate users (company plus user id) and
     * contract clients (client id only); the two history methods below follow the same split.
     */
    public String DevolverServProgramUsuCorp(String idEmpresa, String idUsuario){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="JavaCliente/ServPendUsuarioCorp.asp?idEmpresa="+idEmpresa+"&idUsuario="+idUsuario;
        return conexion.EnviarTrama(urlquery);
    }
    public String DevolverServProgClienteCont(String idCliente){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="JavaCliente/ServPendClienteCont.asp?idcliente="+idCliente;
        return conexion.EnviarTrama(urlquery);
    }
    public String DevolverHistoricoServUsuarioCorp(String idEmpresa, String idUsuario){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="JavaCliente/HistServUsuarioCorp.asp?idEmpresa="+idEmpresa+"&idUsuario="+idUsuario;
        return conexion.EnviarTrama(urlquery);
    }
    public String DevolverHistoricoServClienteCont(String idCliente){
        Comunicacion conexion = new Comunicacion(context);
        String urlquery="JavaCliente/HistServClienteCont.asp?idcliente="+idCliente;
        return conexion.EnviarTrama(urlquery);
    }
    public String DevolverPostHistServ(String idServicio){
        Comunicacion conexion = new Comunicacion(context);
        // Takes only the service id and returns the recorded position history for that service.
        String urlquery="javaCliente/HistPosServicio.asp?idServicio="+idServicio;
        return conexion.EnviarTrama(urlquery);
    }
    public String  RegistrarClienteCont(String cliente, String email, String telefono, String password){
        Comunicacion conexion = new Comunicacion(context);
        // Unlike ValidarClienteCont, all four values are joined as given, without ReplaceStrURL.
        String urlquery="JavaCliente/RegistrarClienteCont.asp?mcliente="+cliente+"&memail="+email+"&mtelefono="+telefono+"&mpassword="+password;
        return conexion.EnviarTrama(urlquery);
    }
    public String  ValidarClienteCont(String email, String password, String codpromocion){
        Comunicacion conexion = new Comunicacion(context);
        // The email, password and promotion code each pass through ReplaceStrURL.
        String urlquery="JavaCliente/ValidClienteCont.asp?memail="+funciones.ReplaceStrURL(email)+"&mpassword="+funciones.ReplaceStrURL(password)+"&codpromo="+funciones.ReplaceStrURL(codpromocion);
        return conexion.EnviarTrama(urlquery);
    }
    public String RegUsuarioCorpApp(String idCliente, String idUsuario, String regid){
        Comunicacion conexion = new Comunicacion(context);
        // tipsistop is always sent as 0, and regid goes out under the idregistro parameter.
        String urlquery="JavaCliente/RegUsuCorpApp.asp?tipsistop=0&idcliente="+idCliente+"&idusuario=" +idUsuario+"&idregistro="+regid;
        return conexion.EnviarTrama(urlquery);
    }
    public String RegClienteContApp(String idCliente, String regid){
        Comunicacion conexion = new Comunicacion(context);
        // This is the contract-client counterpart of RegUsuarioCorpApp, keyed by the client id
        // only.
        String urlquery="JavaCliente/RegCliContApp.asp?tipsistop=0&idcliente="+idCliente+"&idregistro="+regid;
        return conexion.EnviarTrama(urlquery);
    }

}
