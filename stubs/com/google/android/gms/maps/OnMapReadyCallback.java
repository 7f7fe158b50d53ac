// Stand-in for the Google Maps library (not served here for the support-library Fragment): the map-ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
