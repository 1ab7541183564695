/*
 * Stand-in for Google's GoogleMap (Google Maps for Android), which draws only through the Google
 * Play services app that these machines lack. It keeps the camera, markers and circles as its own
 * state, calls the camera-change and marker-click listeners, and draws that state plainly
 * (Web Mercator, no map tiles) on the view that SupportMapFragment gives it. Camera animations end
 * at once.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private View view;
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.invalidate();
            }
        }
    };

    void attach(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        // Zoom is clamped to a fixed 2 to 21 here, whereas the real map's limits depend on the map
        // type and place.
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : Math.max(2f, Math.min(21f, update.zoom));
        camera = new CameraPosition(target, zoom);
        redraw.run();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The duration is ignored and onCancel is never called; onFinish runs before this method
     * returns.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, redraw);
        circles.add(circle);
        redraw.run();
        return circle;
    }

    /** The app draws its own position, so the stand-in has no location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // ---- drawing and touch, for MapCanvas ----

    private static double worldSize(float zoom, float density) {
        return 256 * Math.pow(2, zoom) * density;
    }

    private static double projectX(double longitude, double world) {
        return (longitude + 180) / 360 * world;
    }

    private static double projectY(double latitude, double world) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    /** Screen position of a point on a view of the given size. */
    private float[] toScreen(LatLng point, int width, int height, float density) {
        double world = worldSize(camera.zoom, density);
        return new float[] {
            (float) (width / 2.0 + projectX(point.longitude, world) - projectX(camera.target.longitude, world)),
            (float) (height / 2.0 + projectY(point.latitude, world) - projectY(camera.target.latitude, world)) };
    }

    void draw(Canvas canvas, int width, int height, Resources resources, float density) {
        canvas.drawColor(0xffe6ecd8);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(camera.target.latitude))
                / Math.pow(2, camera.zoom) / density;
        for (Circle circle : sortedCircles()) {
            CircleOptions o = circle.getOptions();
            float[] p = toScreen(o.getCenter(), width, height, density);
            float r = (float) (o.getRadius() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(o.getFillColor());
            canvas.drawCircle(p[0], p[1], r, paint);
            paint.setStyle(Paint.Style.STROKE);
            // The width is scaled by density here, while the real map takes CircleOptions stroke
            // widths in screen pixels.
            paint.setStrokeWidth(o.getStrokeWidth() * density);
            paint.setColor(o.getStrokeColor());
            canvas.drawCircle(p[0], p[1], r, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : sortedMarkers()) {
            MarkerOptions o = marker.getOptions();
            float[] p = toScreen(o.getPosition(), width, height, density);
            Bitmap image = o.getIcon() == null ? null : o.getIcon().load(resources);
            // A marker without a usable icon is drawn as a small dark dot, where the real map
            // draws its default pin.
            if (image == null) {
                paint.setColor(0xff303030);
                canvas.drawCircle(p[0], p[1], 4 * density, paint);
            } else {
                canvas.drawBitmap(image, p[0] - o.getAnchorU() * image.getWidth(),
                        p[1] - o.getAnchorV() * image.getHeight(), null);
            }
        }
    }

    /** A tap hands the top-most marker under it to the marker-click listener. */
    void tap(float x, float y, int width, int height, Resources resources, float density) {
        List<Marker> sorted = sortedMarkers();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            MarkerOptions o = sorted.get(i).getOptions();
            Bitmap image = o.getIcon() == null ? null : o.getIcon().load(resources);
            float w = image == null ? 8 * density : image.getWidth();
            float h = image == null ? 8 * density : image.getHeight();
            float[] p = toScreen(o.getPosition(), width, height, density);
            float left = p[0] - o.getAnchorU() * w;
            float top = p[1] - o.getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                if (markerClickListener != null) {
                    // The listener's return value is ignored, so a tap does nothing more; the real
                    // map centres on the marker and opens its info window when the listener
                    // returns false.
                    markerClickListener.onMarkerClick(sorted.get(i));
                }
                return;
            }
        }
    }

    /** A one-finger drag moves the centre by the dragged pixels. */
    void drag(float dx, float dy, float density) {
        if (!uiSettings.scrollGesturesEnabled) {
            return;
        }
        double world = worldSize(camera.zoom, density);
        double x = projectX(camera.target.longitude, world) - dx;
        double y = projectY(camera.target.latitude, world) - dy;
        double longitude = x / world * 360 - 180;
        double latitude = 90 - 360 * Math.atan(Math.exp((y / world - 0.5) * 2 * Math.PI)) / Math.PI;
        moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }

    private List<Marker> sortedMarkers() {
        List<Marker> sorted = new ArrayList<Marker>(markers);
        sorted.sort((a, b) -> Float.compare(a.getOptions().getZIndex(), b.getOptions().getZIndex()));
        return sorted;
    }

    private List<Circle> sortedCircles() {
        List<Circle> sorted = new ArrayList<Circle>(circles);
        sorted.sort((a, b) -> Float.compare(a.getOptions().getZIndex(), b.getOptions().getZIndex()));
        return sorted;
    }
}
