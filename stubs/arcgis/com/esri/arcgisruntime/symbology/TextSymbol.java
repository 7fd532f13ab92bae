/* Stand-in for ArcGIS Runtime's TextSymbol (com.esri.arcgisruntime.symbology): a text label and how it sits on its point. */
package com.esri.arcgisruntime.symbology;

public class TextSymbol extends Symbol {
    /**
     * Only CENTER here; ArcGIS also aligns text to the left, to the right or justified.
     */
    public enum HorizontalAlignment {
        CENTER
    }

    /**
     * Only BOTTOM here; ArcGIS also aligns text to the top, the middle or the baseline.
     */
    public enum VerticalAlignment {
        BOTTOM
    }

    private String text = "";
    private float size;
    private int backgroundColor;
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
    private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }
}
