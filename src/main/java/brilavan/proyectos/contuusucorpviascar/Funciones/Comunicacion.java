/*
 * Builds a base HTTP address from values in the app's private preferences and sends GET requests
 * to it, returning the reply either as text or as an open stream. The constructor reads the stored
 * host and path. When the host is not marked fixed and either a refresh flag is set or no host is
 * stored, it asks a lookup endpoint for a new host, saves it and clears the flag. EnviarTrama and
 * SolicitarObjeto add a query to that base, or use the query as the whole URL when the base is
 * empty. A failed text request sets the refresh flag, so the next instance constructed looks up
 * the host again.
 */
package brilavan.proyectos.contuusucorpviascar.Funciones;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Comunicacion {
    /**
     * Static, so each new instance replaces the context seen by every instance.
     */
    private static Context context;
    /**
     * Stays "" when the constructor gets a null context, and the request methods then treat their
     * argument as a complete URL.
     */
    private String url = "";

    private SharedPreferences mPrefs;
    public final String TAG = "MyPreferences";

    public Comunicacion(Context _context){
        context = _context;
        if (context != null) {
            mPrefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // Defaults to true, so on a fresh install with no stored setting the host is treated
            // as fixed and no lookup runs.
            Boolean esipfijo = mPrefs.getBoolean("esipfijo",true);
            url= mPrefs.getString("urlaplicativo", null);
            String IP = mPrefs.getString("host","");
            if (!esipfijo){
                // The flag is stored as the string "0" or "1" and parsed here; the lookup runs
                // when it is above zero or when no host has been stored yet.
                int essolicitarnuevaip =Integer.parseInt(mPrefs.getString("essolicitarnuevaip", "0"));
                if (essolicitarnuevaip > 0 || IP.compareTo("") == 0){
                    //Obtener IP
                    String nuevaIp = devolverNewIP();
                    // An empty reply from a failed lookup, or a reply equal to the current host,
                    // keeps the stored host and leaves the flag unchanged, so the lookup repeats
                    // on the next construction.
                    if (nuevaIp.compareTo("") != 0 && nuevaIp.compareTo(IP) != 0){
                        mPrefs.edit().putString("host", nuevaIp).commit();
                        mPrefs.edit().putString("essolicitarnuevaip", "0").commit();
                        IP = nuevaIp;
                    }
                }
            }
            url = "http://" +IP + url;
        }
    }
    public String EnviarTrama(String urldatos){
        return EnviarDatos(urldatos);
    }

    // Quita los parámetros de consulta para no registrar credenciales
    private static String sinParametros(URL link){
        return link.getProtocol() + "://" + link.getAuthority() + link.getPath();
    }

    /**
     * Returns the body only on HTTP 200 and "" otherwise; each byte read is appended as one char,
     * with no charset decoding. A non-200 status is not treated as an error, so it does not set
     * the refresh flag.
     */
    private String EnviarDatos(String urlquery){
        StringBuffer b = new StringBuffer();
        String buffer = "";
        InputStream is =null;
        HttpURLConnection c = null;
        boolean isErrorEscritura = false;
        try{
            URL link = null;
            if (url.compareTo("") != 0) {
                link = new URL(url + urlquery);
                System.out.println("Comunicacion: Datos envio -> " + sinParametros(link));
            }
            else{
                link = new URL(urlquery);
                System.out.println("Comunicacion: Datos envio -> " + sinParametros(link));
            }
            c = (HttpURLConnection) link.openConnection();
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            c.setAllowUserInteraction(false);
            c.setInstanceFollowRedirects(true);
            c.setRequestMethod("GET");
            c.connect();

            if (c.getResponseCode()==HttpURLConnection.HTTP_OK){
                is = new BufferedInputStream(c.getInputStream());
                int ch = 0;
                while ((ch = is.read())!= -1){
                    b.append((char)ch);
                }
                buffer = b.toString();
            }
            c.disconnect();
        } catch (MalformedURLException e) {
            isErrorEscritura = true;
            System.out.println("Comunicacion: Error MalformedURLException "+e.getMessage());
        } catch (IOException e){
            isErrorEscritura = true;
            System.out.println("Comunicacion: Error IOException "+e.getMessage());
        }catch (Exception e){
            isErrorEscritura = true;
            System.out.println("Comunicacion: Error Exception "+e.getMessage());
        } finally{
            try{
                if (is != null){
                    is.close();
                }
                if (c !=null){
                    c.disconnect();
                }
            }catch (Exception e){}
        }
        // mPrefs is null only when the constructor got no context, and in that case no flag is
        // written.
        if(isErrorEscritura && mPrefs !=null){
            mPrefs.edit().putString("essolicitarnuevaip", "1").commit();
        }
        return buffer;
    }

    /**
     * Returns the open response stream without reading or disconnecting it; the caller must read
     * and close it. It returns null on any failure, and unlike EnviarDatos it does not set the
     * refresh flag.
     */
    public InputStream SolicitarObjeto(String urlquery){
        InputStream respuesta=null;
        try {
            URL link = null;
            if(url.compareTo("")!=0) {
                link = new URL(url + urlquery);
                System.out.println("Comunicacion: Datos envio -> " + sinParametros(link));
            }
            else {
                link =new URL(urlquery);
                System.out.println("Comunicacion: Datos envio -> " + sinParametros(link));
            }
            URLConnection c = link.openConnection();
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            c.setAllowUserInteraction(false);
            c.connect();
            respuesta = c.getInputStream();
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (IOException e){
            System.out.println("Comunicacion: Error IOException: "+ e.getMessage());
        }catch (Exception e){
            System.out.println("Comunicacion: Error Exception "+e.getMessage());
        }
        return respuesta;
    }

    public String getUrl(){
        return url;
    }

    public boolean isFinishing() {
        return false;
    }

    /**
     * Sends the stored client registration id to the lookup endpoint and returns the raw reply
     * body, which becomes the new host. It returns "" on a non-200 status or an I/O error.
     */
    private String devolverNewIP(){

        StringBuffer b = new StringBuffer();
        String respuesta = "", idregistrocli= "";
        idregistrocli = mPrefs.getString("idregistrocli","");
        String apiRequest = "http://www.ipservice.example/registcontumov/solicitardevip.php?idcliente=" + idregistrocli;
        HttpURLConnection c = null;
        try {
            URL link = new URL(apiRequest);
            c = (HttpURLConnection) link.openConnection();
            c.connect();
            if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = new BufferedInputStream(c.getInputStream());
                int ch = 0;
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }
                is.close();
                respuesta = b.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.disconnect();
        }

        return respuesta;
    }
}
