/* Stand-in for ArcGIS Runtime's LoadStatus (com.esri.arcgisruntime.loadable). */
package com.esri.arcgisruntime.loadable;

public enum LoadStatus {
    NOT_LOADED, LOADING, LOADED, FAILED_TO_LOAD
}
