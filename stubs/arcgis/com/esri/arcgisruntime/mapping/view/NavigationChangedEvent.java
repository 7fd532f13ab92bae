/* Stand-in for ArcGIS Runtime's NavigationChangedEvent (com.esri.arcgisruntime.mapping.view): a map view starts or stops moving. */
package com.esri.arcgisruntime.mapping.view;

public class NavigationChangedEvent {
    private final MapView source;
    private final boolean navigating;

    NavigationChangedEvent(MapView source, boolean navigating) {
        this.source = source;
        this.navigating = navigating;
    }

    public MapView getSource() {
        return source;
    }

    public boolean isNavigating() {
        return navigating;
    }
}
