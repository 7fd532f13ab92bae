/* Stand-in for ArcGIS Runtime's LoadStatusChangedListener (com.esri.arcgisruntime.loadable). */
package com.esri.arcgisruntime.loadable;

public interface LoadStatusChangedListener {
    void loadStatusChanged(LoadStatusChangedEvent event);
}
