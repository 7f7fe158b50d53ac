package brilavan.proyectos.contuusucorpviascar;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The device's geocoder in the tests: it answers with the addresses that the test gives it. */
@Implements(Geocoder.class)
public class GeocoderPrueba {
    static final List<Address> direcciones = new ArrayList<>();
    static final Map<String, List<Address>> porNombre = new HashMap<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /** The nearest of the given addresses. */
    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> r = new ArrayList<>();
        for (Address a : direcciones) {
            if (r.isEmpty() || Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)
                    < Math.hypot(r.get(0).getLatitude() - lat, r.get(0).getLongitude() - lng)) {
                r.clear();
                r.add(a);
            }
        }
        return r;
    }

    @Implementation
    protected List<Address> getFromLocationName(String nombre, int max) {
        return new ArrayList<>(porNombre.getOrDefault(nombre, new ArrayList<>()));
    }

    @Resetter
    public static void reset() {
        direcciones.clear();
        porNombre.clear();
    }

    static Address direccion(String linea, double lat, double lng, String pais) {
        Address a = new Address(new Locale("es", "PE"));
        a.setAddressLine(0, linea);
        a.setFeatureName(linea);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setCountryCode(pais);
        a.setAdminArea("Lima");
        return a;
    }
}
