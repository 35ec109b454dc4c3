// Stand-in for Google Maps' com.google.android.gms.maps.model.CircleOptions: how to make a circle.
package com.google.android.gms.maps.model;

/** Centre, radius (m) and outline colour of a circle to add; the setters chain. */
public final class CircleOptions {

    private LatLng center;
    private double radius;
    private int strokeColor = 0xFF000000;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
