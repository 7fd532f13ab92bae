/*
 * Stand-in for ArcGIS Runtime's ArcGISMap (com.esri.arcgisruntime.mapping): a basemap, operational
 * layers and the viewpoint to open at. Loading the map loads its layers; a layer added to a loaded
 * map is loaded as it comes.
 */
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.LoadableBase;
import java.util.ArrayList;
import java.util.List;

public class ArcGISMap extends LoadableBase {
    private Basemap basemap;
    private Viewpoint initialViewpoint;
    private final List<Layer> operationalLayers = new ArrayList<Layer>() {
        @Override
        public boolean add(Layer layer) {
            boolean added = super.add(layer);
            loadIfMapLoaded(layer);
            return added;
        }

        @Override
        public void add(int index, Layer layer) {
            super.add(index, layer);
            loadIfMapLoaded(layer);
        }
    };

    public ArcGISMap(Basemap basemap) {
        this.basemap = basemap;
    }

    public Basemap getBasemap() {
        return basemap;
    }

    public void setBasemap(Basemap basemap) {
        this.basemap = basemap;
    }

    /**
     * A plain List here, where ArcGIS Runtime returns a LayerList.
     */
    public List<Layer> getOperationalLayers() {
        return operationalLayers;
    }

    public Viewpoint getInitialViewpoint() {
        return initialViewpoint;
    }

    public void setInitialViewpoint(Viewpoint initialViewpoint) {
        this.initialViewpoint = initialViewpoint;
    }

    @Override
    protected void onLoad() {
        if (basemap != null) {
            for (Layer layer : basemap.getBaseLayers()) layer.loadAsync();
        }
        for (Layer layer : new ArrayList<>(operationalLayers)) layer.loadAsync();
    }

    private void loadIfMapLoaded(Layer layer) {
        if (getLoadStatus() == LoadStatus.LOADED) layer.loadAsync();
    }
}
