// Stand-in for the app's own server (its ASP pages under javacliente/), which is not in this repo
// and can't be had. It serves the same pages over HTTP on 127.0.0.1, from tables seeded from
// datos.txt beside this file, and keeps what the app writes while it runs. Replies are text in
// Latin-1: fields split by "|", rows by "\". Start: java -cp target/classes servidor.Servidor [port]
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class Servidor {

    public static final int PUERTO = 8090;
    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter FECHA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    public static class Cliente { public String id, nombre, email, telefono, clave, regid = ""; }
    public static class Empresa { public String id, codigo, nombre, minAnticip, permisos; }
    public static class Usuario { public String idEmpresa, id, nombre, login, clave, ccostos, cbeneficio, regid = ""; }
    public static class Zona { public String id, nombre, lat, lng; public final List<String[]> poligono = new ArrayList<>(); }
    public static class Conductor { public String id, nombre, telefono, foto; }
    public static class Vehiculo { public String id, placa, detalle, idConductor; public double lat, lng; }
    public static class Servicio {
        public String id, idCliente, idUsuario = "", usuario, fecha, hora, idVehiculo = "", idZonaIni, direccIni,
                latIni, lngIni, idZonaFin, direccFin, latFin, lngFin, observ, ccostos = "", cbeneficio = "",
                idTipVehiculo = "1", idTipServicio = "1";
        public boolean corporativo;
        public int estado;
        public double montoContado, montoCredito;
        public final List<String[]> ruta = new ArrayList<>();
    }

    public final Map<String, Cliente> clientes = new LinkedHashMap<>();
    public final Map<String, Empresa> empresas = new LinkedHashMap<>();
    public final Map<String, Usuario> usuarios = new LinkedHashMap<>();
    public final Map<String, Zona> zonas = new LinkedHashMap<>();
    public final Map<String, Conductor> conductores = new LinkedHashMap<>();
    public final Map<String, Vehiculo> vehiculos = new LinkedHashMap<>();
    public final Map<String, Servicio> servicios = new LinkedHashMap<>();
    public final Map<String, String> tarifas = new HashMap<>();
    public final Map<String, String> tiposVehiculo = new LinkedHashMap<>();
    public final Map<String, String> tiposServicio = new LinkedHashMap<>();
    public final Set<String> promociones = new LinkedHashSet<>();
    public String cargaZona = "0";
    private HttpServer http;

    public Servidor() throws IOException {
        try (InputStream datos = Servidor.class.getResourceAsStream("datos.txt")) {
            cargar(new BufferedReader(new InputStreamReader(datos, StandardCharsets.UTF_8)));
        }
    }

    public static void main(String[] args) throws IOException {
        int puerto = new Servidor().iniciar(args.length > 0 ? Integer.parseInt(args[0]) : PUERTO);
        System.out.println("Servidor en http://127.0.0.1:" + puerto + "/javacliente/");
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int iniciar(int puerto) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        http.createContext("/", this::atender);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public void detener() {
        http.stop(0);
    }

    private void cargar(BufferedReader lector) throws IOException {
        String linea;
        while ((linea = lector.readLine()) != null) {
            if (linea.isEmpty() || linea.startsWith("#")) continue;
            String[] f = linea.split("\\|", -1);
            switch (f[0]) {
                case "cargazona": cargaZona = f[1]; break;
                case "promocion": promociones.add(f[1].toUpperCase(Locale.ROOT)); break;
                case "tipovehiculo": tiposVehiculo.put(f[1], f[2]); break;
                case "tiposervicio": tiposServicio.put(f[1], f[2]); break;
                case "tarifa": tarifas.put(f[1] + "|" + f[2], f[3]); tarifas.put(f[2] + "|" + f[1], f[3]); break;
                case "poligono": zonas.get(f[1]).poligono.add(new String[]{f[2], f[3]}); break;
                case "posicion": servicios.get(f[1]).ruta.add(new String[]{f[2], f[3]}); break;
                case "cliente": {
                    Cliente c = new Cliente();
                    c.id = f[1]; c.nombre = f[2]; c.email = f[3]; c.telefono = f[4]; c.clave = f[5];
                    clientes.put(c.id, c);
                    break;
                }
                case "empresa": {
                    Empresa e = new Empresa();
                    e.id = f[1]; e.codigo = f[2]; e.nombre = f[3]; e.minAnticip = f[4];
                    e.permisos = String.join("|", f[5], f[6], f[7], f[8], f[9]);
                    empresas.put(e.id, e);
                    break;
                }
                case "usuario": {
                    Usuario u = new Usuario();
                    u.idEmpresa = f[1]; u.id = f[2]; u.nombre = f[3]; u.login = f[4]; u.clave = f[5];
                    u.ccostos = f[6]; u.cbeneficio = f[7];
                    usuarios.put(u.id, u);
                    break;
                }
                case "zona": {
                    Zona z = new Zona();
                    z.id = f[1]; z.nombre = f[2]; z.lat = f[3]; z.lng = f[4];
                    zonas.put(z.id, z);
                    break;
                }
                case "conductor": {
                    Conductor c = new Conductor();
                    c.id = f[1]; c.nombre = f[2]; c.telefono = f[3]; c.foto = f[4];
                    conductores.put(c.id, c);
                    break;
                }
                case "vehiculo": {
                    Vehiculo v = new Vehiculo();
                    v.id = f[1]; v.placa = f[2]; v.detalle = f[3]; v.idConductor = f[4];
                    v.lat = Double.parseDouble(f[5]); v.lng = Double.parseDouble(f[6]);
                    vehiculos.put(v.id, v);
                    break;
                }
                case "servicio": {
                    // id|cont o corp|idcliente|idusuario|días desde hoy|hora|estado|idvehiculo|zona ini|dirección ini|
                    // lat ini|lng ini|zona fin|dirección fin|lat fin|lng fin|observación|tarifa|tipo vehículo|tipo servicio
                    Servicio s = new Servicio();
                    s.id = f[1]; s.corporativo = f[2].equals("corp"); s.idCliente = f[3]; s.idUsuario = f[4];
                    s.fecha = LocalDate.now().plusDays(Integer.parseInt(f[5])).format(FECHA); s.hora = f[6];
                    s.estado = Integer.parseInt(f[7]); s.idVehiculo = f[8];
                    s.idZonaIni = f[9]; s.direccIni = f[10]; s.latIni = f[11]; s.lngIni = f[12];
                    s.idZonaFin = f[13]; s.direccFin = f[14]; s.latFin = f[15]; s.lngFin = f[16]; s.observ = f[17];
                    s.idTipVehiculo = f[19]; s.idTipServicio = f[20];
                    if (s.corporativo) {
                        Usuario u = usuarios.get(s.idUsuario);
                        s.usuario = u.nombre; s.ccostos = u.ccostos; s.cbeneficio = u.cbeneficio;
                        s.montoCredito = Double.parseDouble(f[18]);
                    } else {
                        s.usuario = clientes.get(s.idCliente).nombre;
                        s.montoContado = Double.parseDouble(f[18]);
                    }
                    servicios.put(s.id, s);
                    break;
                }
                default: throw new IOException("datos.txt: fila desconocida " + linea);
            }
        }
    }

    private void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getRawPath();
        String pagina = ruta.substring(ruta.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        Map<String, String> q = parametros(ex.getRequestURI().getRawQuery());
        byte[] cuerpo;
        String tipo = "text/plain; charset=ISO-8859-1";
        if (!ruta.toLowerCase(Locale.ROOT).contains("/javacliente/")) {
            cuerpo = null;
        } else if (pagina.equals("retfotoent.asp")) {
            cuerpo = foto(q.get("codigo"));
            tipo = "image/png";
        } else {
            String texto = responder(pagina, q);
            cuerpo = texto == null ? null : texto.getBytes(StandardCharsets.ISO_8859_1);
        }
        if (cuerpo == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", tipo);
            ex.sendResponseHeaders(200, cuerpo.length == 0 ? -1 : cuerpo.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(cuerpo);
            }
        }
        ex.close();
    }

    /** Query values arrive as Latin-1 %xx escapes; "+" is kept as it is. */
    static Map<String, String> parametros(String query) {
        Map<String, String> q = new HashMap<>();
        if (query == null) return q;
        for (String par : query.split("&")) {
            int igual = par.indexOf('=');
            if (igual < 0) continue;
            ByteArrayOutputStream valor = new ByteArrayOutputStream();
            String v = par.substring(igual + 1);
            for (int i = 0; i < v.length(); i++) {
                char c = v.charAt(i);
                if (c == '%' && i + 2 < v.length()) {
                    valor.write(Integer.parseInt(v.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    valor.write(c);
                }
            }
            q.put(par.substring(0, igual).toLowerCase(Locale.ROOT), valor.toString(StandardCharsets.ISO_8859_1));
        }
        return q;
    }

    private synchronized String responder(String pagina, Map<String, String> q) {
        String p = q.getOrDefault("modo", "");
        switch (pagina) {
            case "validusuariocorp.asp": return validarUsuarioCorp(q.get("mcliente"), q.get("musuario"), q.get("mpassword"));
            case "validclientecont.asp": return validarClienteCont(q.get("memail"), q.get("mpassword"), q.getOrDefault("codpromo", ""));
            case "registrarclientecont.asp": return registrarCliente(q.get("mcliente"), q.get("memail"), q.get("mtelefono"), q.get("mpassword"));
            case "devlistado.asp": return listado(p);
            case "devdetalleusuariocorp.asp": {
                Usuario u = usuario(q.get("idempresa"), q.get("idusuario"));
                return u == null ? "" : u.ccostos + "|" + u.cbeneficio;
            }
            case "detservicio.asp": {
                Servicio s = servicios.get(q.get("idservicio"));
                return s == null ? "" : registro(s);
            }
            case "devdatservpendusucorp.asp": return enCurso(true, q.get("idempresa"), q.get("idusuario"));
            case "devdatservpendusucont.asp": return enCurso(false, q.get("idcliente"), "");
            case "querybusqueda.asp": return "4".equals(q.get("comando")) ? buscarUsuarios(q.get("idempresa"), q.get("consulta")) : "";
            case "ingresarservusuariocorp.asp":
                return p.equals("4") ? anular(q.get("idservicio"), q.get("idusureserva")) : ingresar(true, p, q);
            case "ingresarservclientecont.asp": return ingresar(false, p, q);
            case "devoltarifclizona.asp": return tarifas.getOrDefault(q.get("idzonaini") + "|" + q.get("idzonafin"), "");
            case "devposmovilgps.asp": return posicionMovil(q.get("idvehiculo"));
            case "servpendusuariocorp.asp": return lista(true, q.get("idempresa"), q.get("idusuario"), true);
            case "servpendclientecont.asp": return lista(false, q.get("idcliente"), "", true);
            case "histservusuariocorp.asp": return lista(true, q.get("idempresa"), q.get("idusuario"), false);
            case "histservclientecont.asp": return lista(false, q.get("idcliente"), "", false);
            case "histposservicio.asp": {
                Servicio s = servicios.get(q.get("idservicio"));
                List<String> filas = new ArrayList<>();
                if (s != null) for (String[] r : s.ruta) filas.add(r[0] + "|" + r[1]);
                return String.join("\\", filas);
            }
            case "regusucorpapp.asp": {
                Usuario u = usuario(q.get("idcliente"), q.get("idusuario"));
                if (u == null) return "1|Usuario no registrado";
                u.regid = q.getOrDefault("idregistro", "");
                return "0|" + u.id;
            }
            case "regclicontapp.asp": {
                Cliente c = clientes.get(q.get("idcliente"));
                if (c == null) return "1|Cliente no registrado";
                c.regid = q.getOrDefault("idregistro", "");
                return "0|" + c.id;
            }
            default: return null;
        }
    }

    private Usuario usuario(String idEmpresa, String idUsuario) {
        Usuario u = usuarios.get(idUsuario);
        return u != null && u.idEmpresa.equals(idEmpresa) ? u : null;
    }

    private String validarUsuarioCorp(String codigo, String login, String clave) {
        for (Usuario u : usuarios.values()) {
            Empresa e = empresas.get(u.idEmpresa);
            if (e.codigo.equalsIgnoreCase(codigo) && u.login.equalsIgnoreCase(login) && u.clave.equals(clave)) {
                return String.join("|", "0", e.id, e.nombre, u.id, u.nombre, e.minAnticip, e.permisos, cargaZona);
            }
        }
        return "1|Cliente, usuario o contraseña incorrectos";
    }

    private String validarClienteCont(String email, String clave, String promocion) {
        if (!promocion.isEmpty() && !promociones.contains(promocion.toUpperCase(Locale.ROOT))) {
            return "1|El código de promoción " + promocion + " no es válido";
        }
        for (Cliente c : clientes.values()) {
            if (c.email.equalsIgnoreCase(email) && c.clave.equals(clave)) {
                return String.join("|", "0", c.id, c.nombre, c.email, c.telefono, cargaZona);
            }
        }
        return "1|Email o contraseña incorrectos";
    }

    private String registrarCliente(String nombre, String email, String telefono, String clave) {
        if (nombre == null || email == null || telefono == null || clave == null || nombre.isEmpty() || email.isEmpty()) {
            return "1|Datos incompletos";
        }
        for (Cliente c : clientes.values()) {
            if (c.email.equalsIgnoreCase(email)) return "1|El email " + email + " ya se encuentra registrado";
        }
        Cliente c = new Cliente();
        c.id = siguienteId(clientes.keySet());
        c.nombre = nombre; c.email = email; c.telefono = telefono; c.clave = clave;
        clientes.put(c.id, c);
        return "0|" + c.id;
    }

    private static String siguienteId(Set<String> ids) {
        int mayor = 0;
        for (String id : ids) mayor = Math.max(mayor, Integer.parseInt(id));
        return String.valueOf(mayor + 1);
    }

    private String listado(String modo) {
        List<String> filas = new ArrayList<>();
        switch (modo) {
            case "2": for (Map.Entry<String, String> t : tiposServicio.entrySet()) filas.add(t.getKey() + "|" + t.getValue()); break;
            case "6": for (Map.Entry<String, String> t : tiposVehiculo.entrySet()) filas.add(t.getKey() + "|" + t.getValue()); break;
            case "3": for (Zona z : zonas.values()) filas.add(String.join("|", z.id, z.nombre, z.lat, z.lng)); break;
            case "4":
                for (Zona z : zonas.values()) {
                    for (int i = 0; i < z.poligono.size(); i++) filas.add(String.join("|", z.id, String.valueOf(i + 1), z.poligono.get(i)[0], z.poligono.get(i)[1]));
                }
                break;
        }
        return String.join("\\", filas);
    }

    private String nombreZona(String idZona) {
        Zona z = zonas.get(idZona);
        return z == null ? "" : z.nombre;
    }

    /** The 30 fields of one service, as DetServicio.asp gives them. */
    private String registro(Servicio s) {
        Vehiculo v = vehiculos.get(s.idVehiculo);
        Conductor c = v == null ? null : conductores.get(v.idConductor);
        String cliente = s.corporativo ? empresas.get(s.idCliente).nombre : clientes.get(s.idCliente).nombre;
        return String.join("|", s.id, s.fecha, s.hora, cliente, s.usuario, String.valueOf(s.estado), s.idTipServicio,
                s.idTipVehiculo, v == null ? "" : v.id, c == null ? "" : c.id, s.idZonaIni, nombreZona(s.idZonaIni),
                s.direccIni, s.idZonaFin, nombreZona(s.idZonaFin), s.direccFin, s.observ, String.valueOf(s.montoContado),
                String.valueOf(s.montoCredito), "0", s.latIni, s.lngIni, s.latFin, s.lngFin, c == null ? "" : c.nombre,
                v == null ? "" : v.placa, v == null ? "" : v.detalle, c == null ? "" : c.telefono, s.ccostos, s.cbeneficio);
    }

    private boolean esDe(Servicio s, boolean corporativo, String idCliente, String idUsuario) {
        return s.corporativo == corporativo && s.idCliente.equals(idCliente) && (!corporativo || s.idUsuario.equals(idUsuario));
    }

    private static boolean enCurso(int estado) {
        return estado == 2 || estado == 7 || estado == 8 || estado == 15 || estado == 18;
    }

    /** The first of the caller's services under way: assigned, accepted, at the point or in process. */
    private String enCurso(boolean corporativo, String idCliente, String idUsuario) {
        for (Servicio s : servicios.values()) {
            if (esDe(s, corporativo, idCliente, idUsuario) && enCurso(s.estado)) return registro(s);
        }
        return "";
    }

    /** Reservations: the caller's services from today on; history: the earlier ones. By date and time. */
    private String lista(boolean corporativo, String idCliente, String idUsuario, boolean pendientes) {
        List<Servicio> elegidos = new ArrayList<>();
        for (Servicio s : servicios.values()) {
            if (esDe(s, corporativo, idCliente, idUsuario) && !LocalDate.parse(s.fecha, FECHA).isBefore(LocalDate.now()) == pendientes) {
                elegidos.add(s);
            }
        }
        elegidos.sort((a, b) -> LocalDateTime.parse(a.fecha + " " + a.hora, FECHA_HORA).compareTo(LocalDateTime.parse(b.fecha + " " + b.hora, FECHA_HORA)));
        List<String> filas = new ArrayList<>();
        for (Servicio s : elegidos) {
            List<String> f = new ArrayList<>(List.of(s.id, s.fecha, s.hora));
            if (corporativo) f.add(s.usuario);
            f.add(s.direccIni);
            if (pendientes) f.add(String.valueOf(s.estado));
            filas.add(String.join("|", f));
        }
        return String.join("\\", filas);
    }

    private String buscarUsuarios(String idEmpresa, String texto) {
        List<String> filas = new ArrayList<>();
        String buscado = texto == null ? "" : texto.toLowerCase(Locale.ROOT);
        for (Usuario u : usuarios.values()) {
            if (u.idEmpresa.equals(idEmpresa) && u.nombre.toLowerCase(Locale.ROOT).contains(buscado)) filas.add(u.id + "|" + u.nombre);
        }
        return String.join("\\", filas);
    }

    /** modo 0 registers a new programmed service, modo 1 changes a programmed one of the caller. */
    private String ingresar(boolean corporativo, String modo, Map<String, String> q) {
        String idCliente = q.getOrDefault("idcliente", "");
        String idUsuario = corporativo ? q.getOrDefault("idusureserva", "") : "";
        if (corporativo ? usuario(idCliente, idUsuario) == null : !clientes.containsKey(idCliente)) return "1|Usuario no registrado";
        try {
            LocalDateTime.parse(q.get("fecha") + " " + q.get("hora"), FECHA_HORA);
        } catch (RuntimeException e) {
            return "1|Fecha u hora no válida";
        }
        if (q.getOrDefault("direccini", "").isEmpty()) return "1|Debe ingresar una dirección de origen";
        Servicio s;
        if (modo.equals("0")) {
            s = new Servicio();
            s.id = siguienteId(servicios.keySet());
            s.corporativo = corporativo; s.idCliente = idCliente; s.idUsuario = idUsuario; s.estado = 1;
            s.usuario = corporativo ? usuarios.get(idUsuario).nombre : clientes.get(idCliente).nombre;
            servicios.put(s.id, s);
        } else if (modo.equals("1")) {
            s = servicios.get(q.get("idservicio"));
            if (s == null || !esDe(s, corporativo, idCliente, idUsuario)) return "1|El servicio no pertenece al usuario";
            if (s.estado != 1) return "2|El servicio ya no puede modificarse";
        } else {
            return "1|Operación no válida";
        }
        s.fecha = q.get("fecha"); s.hora = q.get("hora");
        s.direccIni = q.get("direccini"); s.direccFin = q.getOrDefault("direccfin", "");
        s.idZonaIni = q.getOrDefault("idzonaini", ""); s.idZonaFin = q.getOrDefault("idzonafin", "");
        s.latIni = q.getOrDefault("latitudini", ""); s.lngIni = q.getOrDefault("longitudini", "");
        s.latFin = q.getOrDefault("latitudfin", ""); s.lngFin = q.getOrDefault("longitudfin", "");
        s.observ = q.getOrDefault("observ", "");
        double tarifa;
        try {
            tarifa = Double.parseDouble(q.getOrDefault("tarifa", ""));
        } catch (NumberFormatException e) {
            tarifa = 0;
        }
        boolean credito = "1".equals(q.get("escredito"));
        s.montoContado = credito ? 0 : tarifa;
        s.montoCredito = credito ? tarifa : 0;
        if (corporativo) {
            if (!q.getOrDefault("usuario", "").isEmpty()) s.usuario = q.get("usuario");
            s.ccostos = q.getOrDefault("ccostos", ""); s.cbeneficio = q.getOrDefault("cbeneficio", "");
            s.idTipVehiculo = q.getOrDefault("idtipauto", "1"); s.idTipServicio = q.getOrDefault("idtipservicio", "1");
        }
        return "0|" + s.id;
    }

    /** Cancels a programmed service of the caller: the user for a corporate one, the client for a cash one. */
    private String anular(String idServicio, String idCaller) {
        Servicio s = servicios.get(idServicio);
        if (s == null || !(s.corporativo ? s.idUsuario : s.idCliente).equals(idCaller)) return "1|El servicio no pertenece al usuario";
        if (s.estado != 1) return "2|El servicio ya no puede anularse";
        s.estado = 4;
        return "0|" + s.id;
    }

    /**
     * The vehicle's position. While it serves an accepted service it draws a quarter nearer the
     * pickup at each request, and nearer the destination while the service is in process; the
     * positions go into the service's route.
     */
    private String posicionMovil(String idVehiculo) {
        Vehiculo v = vehiculos.get(idVehiculo);
        if (v == null) return "";
        for (Servicio s : servicios.values()) {
            if (!idVehiculo.equals(s.idVehiculo) || (s.estado != 8 && s.estado != 2)) continue;
            String lat = s.estado == 8 ? s.latIni : s.latFin, lng = s.estado == 8 ? s.lngIni : s.lngFin;
            if (!lat.isEmpty() && !lng.isEmpty()) {
                v.lat += (Double.parseDouble(lat) - v.lat) / 4;
                v.lng += (Double.parseDouble(lng) - v.lng) / 4;
                s.ruta.add(new String[]{String.valueOf(v.lat), String.valueOf(v.lng)});
            }
            break;
        }
        return v.lat + "|" + v.lng;
    }

    private byte[] foto(String idConductor) throws IOException {
        Conductor c = conductores.get(idConductor);
        if (c == null) return null;
        try (InputStream is = Servidor.class.getResourceAsStream(c.foto)) {
            return is == null ? null : is.readAllBytes();
        }
    }
}
