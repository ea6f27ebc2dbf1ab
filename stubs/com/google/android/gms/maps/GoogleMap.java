// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps, left out of the build).
// Draws nothing: keeps its markers, tile overlays, other shapes, map type, style and listeners. A camera move sets the
// camera at once, then (posted to the main looper) calls the camera-idle listener and the map-loaded callback.
// The projection is computed from the camera and the map view's size (see Projection).
package com.google.android.gms.maps;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * The maximum zoom is fixed at 21 for every map type and place, whereas the real
     * getMaxZoomLevel varies with map type and location.
     */
    private static final float MAX_ZOOM = 21f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<TileOverlay> tileOverlays = new CopyOnWriteArrayList<>();
    private final List<Object> shapes = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    private volatile View view;
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
    private volatile int mapType = MAP_TYPE_NORMAL;
    private volatile MapStyleOptions mapStyle;
    private volatile boolean myLocationEnabled;

    private volatile OnMapLoadedCallback onMapLoadedCallback;
    private volatile OnMapClickListener onMapClickListener;
    private volatile OnMarkerClickListener onMarkerClickListener;
    private volatile OnCameraIdleListener onCameraIdleListener;
    private volatile InfoWindowAdapter infoWindowAdapter;
    private volatile OnInfoWindowClickListener onInfoWindowClickListener;
    private volatile OnInfoWindowLongClickListener onInfoWindowLongClickListener;
    private volatile OnMarkerDragListener onMarkerDragListener;
    private volatile OnCircleClickListener onCircleClickListener;
    private volatile OnGroundOverlayClickListener onGroundOverlayClickListener;
    private volatile OnPolygonClickListener onPolygonClickListener;
    private volatile OnPolylineClickListener onPolylineClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    void setView(View view) {
        this.view = view;
    }

    // ---- camera and projection ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /**
     * Jumps straight to the new camera, exactly as moveCamera does, with no movement over time,
     * whereas the real map animates toward the target.
     */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /**
     * The map-loaded callback fires only after some camera move, so a map whose camera never moves
     * never reports loaded, whereas the real map calls it once its tiles have rendered.
     */
    private void applyCamera(CameraUpdate update) {
        camera = update.move.apply(camera, MAX_ZOOM);
        mainHandler.post(() -> {
            OnCameraIdleListener idle = onCameraIdleListener;
            if (idle != null) {
                idle.onCameraIdle();
            }
            OnMapLoadedCallback loaded = onMapLoadedCallback;
            if (loaded != null) {
                // invoked once, like the real callback
                onMapLoadedCallback = null;
                loaded.onMapLoaded();
            }
        });
    }

    public Projection getProjection() {
        View v = view;
        return new Projection(camera, v.getWidth(), v.getHeight());
    }

    /**
     * The bitmap handed back is blank and the size of the view, or null while the view has no size
     * yet, whereas the real map renders its current contents into the snapshot.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        mainHandler.post(() -> {
            View v = view;
            int width = v.getWidth();
            int height = v.getHeight();
            callback.onSnapshotReady(width > 0 && height > 0
                    ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null);
        });
    }

    // ---- map type, style, settings ----

    public void setMapType(int type) {
        this.mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** Returns false, as the real map does, when the style JSON cannot be parsed. */
    public boolean setMapStyle(MapStyleOptions style) {
        this.mapStyle = style;
        if (style == null) {
            return true;
        }
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Stand-in accessor (not in the real API): the style last given to setMapStyle. */
    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            android.content.Context context = view.getContext();
            if (context.checkPermission("android.permission.ACCESS_FINE_LOCATION", Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED
                    && context.checkPermission("android.permission.ACCESS_COARSE_LOCATION", Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    // ---- markers, overlays, shapes ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /** Stand-in accessor (not in the real API): the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays, options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Stand-in accessor (not in the real API): the tile overlays on the map. */
    public List<TileOverlay> getTileOverlays() {
        return tileOverlays;
    }

    /**
     * The options are ignored, so the circle keeps none of their center, radius or colors, unlike
     * the real addCircle.
     */
    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(shapes);
        shapes.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(shapes, options);
        shapes.add(overlay);
        return overlay;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(shapes, options);
        shapes.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(shapes, options);
        shapes.add(polyline);
        return polyline;
    }

    // ---- listeners ----

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.onMapLoadedCallback = callback;
    }

    /**
     * Click, drag and info-window listeners and the info-window adapter are only stored, and
     * nothing here ever calls them, whereas the real map calls them on user touches.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        this.onInfoWindowLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.onMarkerDragListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        this.onCircleClickListener = listener;
    }

    public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
        this.onGroundOverlayClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        this.onPolygonClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        this.onPolylineClickListener = listener;
    }

    /** Stand-in accessor (not in the real API), so a test can play a tap on the map. */
    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    /** Stand-in accessor (not in the real API), so a test can play a tap on a marker. */
    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    /** Stand-in accessor (not in the real API). */
    public OnCameraIdleListener getOnCameraIdleListener() {
        return onCameraIdleListener;
    }

    /** Stand-in accessor (not in the real API). */
    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return onInfoWindowClickListener;
    }

    // ---- nested interfaces ----

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnGroundOverlayClickListener {
        void onGroundOverlayClick(GroundOverlay groundOverlay);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }
}
