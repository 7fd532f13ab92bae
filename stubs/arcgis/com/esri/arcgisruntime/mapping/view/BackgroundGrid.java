/* Stand-in for ArcGIS Runtime's BackgroundGrid (com.esri.arcgisruntime.mapping.view): what a map view shows where no layer draws; kept, not drawn. */
package com.esri.arcgisruntime.mapping.view;

public class BackgroundGrid {
    private final int color;
    private final int gridLineColor;
    private final float gridLineWidth;
    private final float gridSize;

    public BackgroundGrid(int color, int gridLineColor, float gridLineWidth, float gridSize) {
        this.color = color;
        this.gridLineColor = gridLineColor;
        this.gridLineWidth = gridLineWidth;
        this.gridSize = gridSize;
    }

}
