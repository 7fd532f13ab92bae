/* Stand-in for ArcGIS Runtime's GraphicsOverlay (com.esri.arcgisruntime.mapping.view): the graphics put on a map view, kept in order. */
package com.esri.arcgisruntime.mapping.view;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay {
    public enum RenderingMode {
        STATIC, DYNAMIC
    }

    private final RenderingMode renderingMode;
    private final List<Graphic> graphics = new ArrayList<>();
    private boolean visible = true;

    public GraphicsOverlay() {
        this(RenderingMode.DYNAMIC);
    }

    public GraphicsOverlay(RenderingMode renderingMode) {
        this.renderingMode = renderingMode;
    }

    public List<Graphic> getGraphics() {
        return graphics;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
