package brilavan.proyectos.contuusucorpviascar.Clases;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Camera moves and the drawn route on one map, and the web geocoding fallback.
 */
public class ClaseFuncGPS {

	private static final float ZOOM_INICIAL = 15;

	private GoogleMap mapa = null;
	private Polyline rutaServicio = null;

	public ClaseFuncGPS(GoogleMap _mapa, Context _context) {
		mapa = _mapa;
	}

	/**
	 * Releases a location client, also one still connecting or waiting for its first fix.
	 */
	public static void LiberarClienteGps(GoogleApiClient cliente, LocationListener listener) {
		if (cliente != null) {
			if (cliente.isConnected())
				LocationServices.FusedLocationApi.removeLocationUpdates(cliente, listener);
			cliente.disconnect();
		}
	}

	public void UbicarCamara(LatLng localizacion) {
		UbicarCamaraZoom(localizacion, ZOOM_INICIAL);
	}

	public void UbicarCamaraZoom(LatLng localizacion, float zoom) {
		mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(localizacion, zoom));
	}

	/**
	 * Frames both points, with 100 pixels of padding.
	 */
	public void UbicarCamara2puntos(LatLng punto1, LatLng punto2) {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		b.include(punto1);
		b.include(punto2);
		mapa.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 100));
	}

	/**
	 * Rows of {latitude, longitude} as text. The route drawn before is replaced.
	 */
	public void MostarRutaServicio(String[][] ArrayRutas) {
		BorrarRutaServicio();
		PolylineOptions lineaRuta = new PolylineOptions().color(Color.BLUE).width(5f);
		for (int t = 0; t < ArrayRutas.length; t++) {
			lineaRuta.add(new LatLng(Double.parseDouble(ArrayRutas[t][0]), Double.parseDouble(ArrayRutas[t][1])));
		}
		rutaServicio = mapa.addPolyline(lineaRuta);
	}

	public void BorrarRutaServicio() {
		if (rutaServicio != null) {
			rutaServicio.remove();
			rutaServicio = null;
		}
	}

	/**
	 * placesName is "lat,lng". A failed request or a body that is not JSON gives an empty object.
	 */
	public JSONObject getLocationFormGoogle(String placesName) {
		StringBuffer stringBuilder = new StringBuffer();
		String apiRequest = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + placesName + "&ka&sensor=false";
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(apiRequest).openConnection();
			c.connect();
			if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The reply is UTF-8, so it is read as characters, not as single bytes.
				InputStreamReader is = new InputStreamReader(new BufferedInputStream(c.getInputStream()), "UTF-8");
				int ch;
				while ((ch = is.read()) != -1) stringBuilder.append((char) ch);
				is.close();
			}
		} catch (IOException e) {
			System.out.println("ClaseFuncGPS: " + e.getMessage());
		} finally {
			if (c != null) c.disconnect();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(stringBuilder.toString());
		} catch (JSONException e) {
			System.out.println("ClaseFuncGPS: " + e.getMessage());
		}
		return jsonObject;
	}

	/**
	 * The long_name of the first "route" component of the first result, or null.
	 */
	public String getCityAddress(JSONObject result) {
		if (result.has("results")) {
			try {
				JSONArray results = result.getJSONArray("results");
				if (results.length() > 0) {
					JSONArray componentes = results.getJSONObject(0).getJSONArray("address_components");
					for (int i = 0; i < componentes.length(); i++) {
						JSONArray types = componentes.getJSONObject(i).getJSONArray("types");
						for (int j = 0; j < types.length(); j++) {
							if (types.getString(j).equals("route")) return componentes.getJSONObject(i).getString("long_name");
						}
					}
				}
			} catch (JSONException e) {
				System.out.println("ClaseFuncGPS: " + e.getMessage());
			}
		}
		return null;
	}
}
