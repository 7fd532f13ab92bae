/*
 * Stand-in for ArcGIS Runtime's TileInfo (com.esri.arcgisruntime.arcgisservices): a tiled layer's
 * tiling scheme. No service is asked for it, so it is the standard Web Mercator scheme: 256-pixel
 * tiles at 96 dpi, levels 0 to 23, each level half the resolution of the one before.
 */
package com.esri.arcgisruntime.arcgisservices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TileInfo {
    private final List<LevelOfDetail> levelsOfDetail = new ArrayList<>();

    public TileInfo() {
        double resolution = 2 * Math.PI * 6378137.0 / 256;
        for (int level = 0; level <= 23; level++, resolution /= 2) {
            levelsOfDetail.add(new LevelOfDetail(level, resolution, resolution * 96 / 0.0254));
        }
    }

    public List<LevelOfDetail> getLevelsOfDetail() {
        return Collections.unmodifiableList(levelsOfDetail);
    }
}
