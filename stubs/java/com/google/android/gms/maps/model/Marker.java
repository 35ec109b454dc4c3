// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker a GoogleMap keeps.
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker. */
public final class Marker {

    private final String id;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;
    private boolean draggable;
    private boolean removed;

    /** Made by the stand-in GoogleMap. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** Takes the marker off its map. */
    public void remove() {
        removed = true;
        infoWindowShown = false;
    }

    /** Whether {@link #remove()} was called (stand-in accessor). */
    public boolean isRemoved() {
        return removed;
    }

    /** The icon (stand-in accessor). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
