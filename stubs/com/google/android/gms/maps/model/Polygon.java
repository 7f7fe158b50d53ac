// Stand-in for the Google Maps library: a polygon kept on the stand-in map until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> map;
    private final List<LatLng> points;
    private final int fillColor;

    public Polygon(PolygonOptions options, List<Polygon> map) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.fillColor = options.fillColor;
    }

    public List<LatLng> getPoints() { return points; }

    public int getFillColor() { return fillColor; }

    public void remove() { map.remove(this); }
}
