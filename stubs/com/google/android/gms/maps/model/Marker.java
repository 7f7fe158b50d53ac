// Stand-in for the Google Maps library: a marker kept on the stand-in map until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final BitmapDescriptor icon;
    private LatLng position;
    private boolean visible = true, infoWindowShown;
    private String title, snippet;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latLng) { position = latLng; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    /**
     * Title and snippet are never set here, so both give null; the library takes them from
     * MarkerOptions.
     */
    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public void showInfoWindow() { infoWindowShown = true; }

    public void remove() { map.remove(this); }
}
