// Stand-in for the Google Maps library: the map's UI switches, kept as plain flags.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled, zoomControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
}
