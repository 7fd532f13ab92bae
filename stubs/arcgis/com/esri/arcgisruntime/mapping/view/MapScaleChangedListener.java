/* Stand-in for ArcGIS Runtime's MapScaleChangedListener (com.esri.arcgisruntime.mapping.view). */
package com.esri.arcgisruntime.mapping.view;

public interface MapScaleChangedListener {
    void mapScaleChanged(MapScaleChangedEvent event);
}
