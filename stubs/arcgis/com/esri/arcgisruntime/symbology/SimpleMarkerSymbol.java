/* Stand-in for ArcGIS Runtime's SimpleMarkerSymbol (com.esri.arcgisruntime.symbology): marker shape, colour, size and outline. */
package com.esri.arcgisruntime.symbology;

public class SimpleMarkerSymbol extends Symbol {
    /**
     * Only CIRCLE here; ArcGIS also has square, diamond, triangle, cross and X markers.
     */
    public enum Style {
        CIRCLE
    }

    private final Style style;
    private final int color;
    private final float size;
    private SimpleLineSymbol outline;

    public SimpleMarkerSymbol(Style style, int color, float size) {
        this.style = style;
        this.color = color;
        this.size = size;
    }

    public Style getStyle() {
        return style;
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    public SimpleLineSymbol getOutline() {
        return outline;
    }

    public void setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
    }
}
