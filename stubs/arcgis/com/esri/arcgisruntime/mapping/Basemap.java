/* Stand-in for ArcGIS Runtime's Basemap (com.esri.arcgisruntime.mapping): the layers under a map. */
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.layers.Layer;
import java.util.ArrayList;
import java.util.List;

public class Basemap {
    private final List<Layer> baseLayers = new ArrayList<>();

    public Basemap(Layer baseLayer) {
        baseLayers.add(baseLayer);
    }

    public List<Layer> getBaseLayers() {
        return baseLayers;
    }
}
