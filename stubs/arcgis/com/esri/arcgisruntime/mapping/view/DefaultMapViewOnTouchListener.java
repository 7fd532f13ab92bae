/*
 * Stand-in for ArcGIS Runtime's DefaultMapViewOnTouchListener (com.esri.arcgisruntime.mapping.view):
 * turns a map view's touches into taps and long presses for a subclass to handle.
 */
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DefaultMapViewOnTouchListener implements View.OnTouchListener {
    protected final MapView mMapView;
    private final GestureDetector gestureDetector;

    public DefaultMapViewOnTouchListener(Context context, MapView mapView) {
        mMapView = mapView;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return DefaultMapViewOnTouchListener.this.onDown(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return DefaultMapViewOnTouchListener.this.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                DefaultMapViewOnTouchListener.this.onLongPress(e);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only downs, confirmed single taps, long presses and lifts reach the subclass here, while
        // ArcGIS Runtime's listener also pans, zooms and turns the map on drags, pinches and
        // twists; nothing here calls onRotate.
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) handled |= onUp(event);
        return handled;
    }

    public boolean onDown(MotionEvent e) {
        return true;
    }

    public boolean onUp(MotionEvent e) {
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    /** Turns the map by the angle, in degrees. */
    public boolean onRotate(MotionEvent event, double rotationAngle) {
        mMapView.setViewpointRotation(mMapView.getMapRotation() + rotationAngle);
        return true;
    }
}
