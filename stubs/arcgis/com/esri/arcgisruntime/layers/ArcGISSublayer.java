/* Stand-in for ArcGIS Runtime's ArcGISSublayer (com.esri.arcgisruntime.layers): a named, showable part of a map image layer, with its own parts. */
package com.esri.arcgisruntime.layers;

import java.util.ArrayList;
import java.util.List;

public abstract class ArcGISSublayer {
    private final String name;
    private boolean visible = true;
    private final List<ArcGISSublayer> sublayers = new ArrayList<>();

    ArcGISSublayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public List<ArcGISSublayer> getSublayers() {
        return sublayers;
    }
}
