/* Stand-in for ArcGIS Runtime's ArcGISTiledLayer (com.esri.arcgisruntime.layers): a tile service layer, kept by its URL; no tile is fetched. */
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.arcgisservices.TileInfo;

public class ArcGISTiledLayer extends Layer {
    private final String uri;
    private final TileInfo tileInfo = new TileInfo();

    public ArcGISTiledLayer(String uri) {
        this.uri = uri;
    }

    public TileInfo getTileInfo() {
        return tileInfo;
    }
}
