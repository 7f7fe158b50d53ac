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
        return tarde(r);
    }

    @Implementation
    protected List<Address> getFromLocationName(String nombre, int max) {
        return tarde(new ArrayList<>(porNombre.getOrDefault(nombre, new ArrayList<>())));
    }

    /** An address whose extras hold "demora" (ms) is answered that late, as a slow geocoder would, deaf to interrupts. */
    private static List<Address> tarde(List<Address> r) {
        long fin = System.currentTimeMillis();
        for (Address a : r) if (a.getExtras() != null) fin += a.getExtras().getLong("demora");
        while (System.currentTimeMillis() < fin) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // a cancelled task still waits for its answer
            }
        }
        return r;
    }

    /** Makes the address slow to give, in milliseconds. */
    static Address lenta(Address a, long demora) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putLong("demora", demora);
        a.setExtras(extras);
        return a;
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
