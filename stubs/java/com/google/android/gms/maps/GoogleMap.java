// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: a map that keeps its markers,
// circles, camera and listeners and draws nothing.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map behind a SupportMapFragment or MapView. Camera changes apply at once (an animation's
 * callback is told it finished); the map has no location source, so {@link #getMyLocation()} is null.
 */
public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;

    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    public GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            cameraTarget = update.bounds.getCenter();
        }
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void stopAnimation() {
    }

    /** Removes every marker and circle. */
    public void clear() {
        markers.clear();
        circles.clear();
    }

    public Location getMyLocation() {
        return null;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    // What the stand-in keeps, for tests.

    /** The markers on the map (those not removed), in the order added. */
    public List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<Marker>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                shown.add(marker);
            }
        }
        return Collections.unmodifiableList(shown);
    }

    public List<CircleOptions> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public OnMapLongClickListener getOnMapLongClickListener() {
        return onMapLongClickListener;
    }

    public OnMyLocationChangeListener getOnMyLocationChangeListener() {
        return onMyLocationChangeListener;
    }
}
