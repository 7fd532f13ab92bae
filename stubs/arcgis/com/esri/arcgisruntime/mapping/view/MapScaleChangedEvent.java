/* Stand-in for ArcGIS Runtime's MapScaleChangedEvent (com.esri.arcgisruntime.mapping.view). */
package com.esri.arcgisruntime.mapping.view;

public class MapScaleChangedEvent {
    private final MapView source;

    MapScaleChangedEvent(MapView source) {
        this.source = source;
    }

    public MapView getSource() {
        return source;
    }
}
