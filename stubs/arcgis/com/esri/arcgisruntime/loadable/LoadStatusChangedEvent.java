/* Stand-in for ArcGIS Runtime's LoadStatusChangedEvent (com.esri.arcgisruntime.loadable). */
package com.esri.arcgisruntime.loadable;

public class LoadStatusChangedEvent {
    private final LoadStatus newLoadStatus;

    public LoadStatusChangedEvent(LoadStatus newLoadStatus) {
        this.newLoadStatus = newLoadStatus;
    }

    public LoadStatus getNewLoadStatus() {
        return newLoadStatus;
    }
}
