/* Stand-in for ArcGIS Runtime's Graphic (com.esri.arcgisruntime.mapping.view): a geometry with attributes and a symbol. */
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.Symbol;
import java.util.HashMap;
import java.util.Map;

/**
 * Symbol, visibility and z-index are only stored here, unlike ArcGIS Runtime, where they decide
 * how and whether the graphic is drawn.
 */
public class Graphic {
    private Geometry geometry;
    private Symbol symbol;
    private final Map<String, Object> attributes = new HashMap<>();
    private boolean visible = true;
    private int zIndex;

    public Graphic(Geometry geometry) {
        this.geometry = geometry;
    }

    public Graphic(Geometry geometry, Symbol symbol) {
        this.geometry = geometry;
        this.symbol = symbol;
    }

    public Graphic(Geometry geometry, Map<String, ?> attributes, Symbol symbol) {
        this.geometry = geometry;
        this.symbol = symbol;
        if (attributes != null) this.attributes.putAll(attributes);
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Graphics with a higher z-index draw above the others of their overlay. */
    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
