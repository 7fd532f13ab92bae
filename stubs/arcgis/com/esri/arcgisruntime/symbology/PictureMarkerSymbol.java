/* Stand-in for ArcGIS Runtime's PictureMarkerSymbol (com.esri.arcgisruntime.symbology): a marker drawn from a picture, kept by its image or URL. */
package com.esri.arcgisruntime.symbology;

import android.graphics.drawable.BitmapDrawable;
import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;

public class PictureMarkerSymbol extends Symbol {
    private final BitmapDrawable image;
    private final String url;
    private float width;
    private float height;
    private float offsetX;
    private float offsetY;

    public PictureMarkerSymbol(String url) {
        this.url = url;
        this.image = null;
    }

    private PictureMarkerSymbol(BitmapDrawable image) {
        this.url = null;
        this.image = image;
        if (image != null) {
            width = image.getIntrinsicWidth();
            height = image.getIntrinsicHeight();
        }
    }

    public static ListenableFuture<PictureMarkerSymbol> createAsync(BitmapDrawable image) {
        return CompletedFuture.of(new PictureMarkerSymbol(image));
    }

    public String getUrl() {
        return url;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
