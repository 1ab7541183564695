/*
 * Part of the Google Maps stand-in: the view SupportMapFragment shows. It draws the stand-in
 * GoogleMap and turns a tap into a marker click and a one-finger drag into a camera move.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

final class MapCanvas extends View {
    private final GoogleMap map;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapCanvas(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.attach(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas, getWidth(), getHeight(), getResources(), getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float density = getResources().getDisplayMetrics().density;
        // Only the masked action and the first pointer's position are read, so a second finger
        // neither zooms nor rotates as on the real map.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            float dx = event.getX() - lastX;
            float dy = event.getY() - lastY;
            if (dragging || Math.hypot(dx, dy) > 8 * density) {
                dragging = true;
                map.drag(dx, dy, density);
                lastX = event.getX();
                lastY = event.getY();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (!dragging) {
                map.tap(event.getX(), event.getY(), getWidth(), getHeight(), getResources(), density);
            }
            return true;
        default:
            return true;
        }
    }
}
