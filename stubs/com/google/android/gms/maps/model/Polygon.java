// Stand-in for the Google Maps library: a polygon kept on the stand-in map until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> map;
    private final List<LatLng> points;

    public Polygon(PolygonOptions options, List<Polygon> map) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() { return points; }

    public void remove() { map.remove(this); }
}
