// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions: how to make a marker.
package com.google.android.gms.maps.model;

/** Position and icon of a marker to add; the setters chain. */
public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
