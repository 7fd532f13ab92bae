/* Stand-in for ArcGIS Runtime's FeatureLayer (com.esri.arcgisruntime.layers): shows a feature table's features; here it only keeps the table. */
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.data.ServiceFeatureTable;

public class FeatureLayer extends Layer {
    private final ServiceFeatureTable featureTable;

    public FeatureLayer(ServiceFeatureTable featureTable) {
        this.featureTable = featureTable;
    }

}
