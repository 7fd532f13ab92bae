/* Stand-in for ArcGIS Runtime's NavigationChangedListener (com.esri.arcgisruntime.mapping.view). */
package com.esri.arcgisruntime.mapping.view;

public interface NavigationChangedListener {
    void navigationChanged(NavigationChangedEvent event);
}
