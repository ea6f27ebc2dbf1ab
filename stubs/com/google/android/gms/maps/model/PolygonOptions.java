// Stand-in for com.google.android.gms.maps.model.PolygonOptions (play-services-maps, left out of the build).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real PolygonOptions, this stub keeps its points and holes but has no add(LatLng),
 * getPoints() or getHoles(), so they cannot be read back.
 */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private final List<List<LatLng>> holes = new ArrayList<>();
    private float strokeWidth = 10f;
    private int strokeColor = 0xff000000;
    private int fillColor = 0;
    private float zIndex;
    private boolean visible = true;
    private boolean geodesic;
    private boolean clickable;
    private int strokeJointType;
    private List<PatternItem> strokePattern;

    public PolygonOptions() {
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> points) {
        List<LatLng> hole = new ArrayList<>();
        for (LatLng point : points) {
            hole.add(point);
        }
        holes.add(hole);
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolygonOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public PolygonOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public PolygonOptions strokeJointType(int jointType) {
        this.strokeJointType = jointType;
        return this;
    }

    public PolygonOptions strokePattern(List<PatternItem> pattern) {
        this.strokePattern = pattern;
        return this;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getStrokeJointType() {
        return strokeJointType;
    }

    public List<PatternItem> getStrokePattern() {
        return strokePattern;
    }
}
