/* Stand-in for ArcGIS Runtime's ArcGISVectorTiledLayer (com.esri.arcgisruntime.layers): a vector tile layer, kept by its URL; no tile is fetched. */
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.arcgisservices.TileInfo;

public class ArcGISVectorTiledLayer extends Layer {
    private final String uri;
    private final TileInfo sourceInfo = new TileInfo();

    public ArcGISVectorTiledLayer(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /** The tiling scheme of the tiles; as no service is asked, the standard Web Mercator one. */
    public TileInfo getSourceInfo() {
        return sourceInfo;
    }
}
