/* Stand-in for ArcGIS Runtime's PictureMarkerSymbol (com.esri.arcgisruntime.symbology): a marker drawn from a picture, kept by its image or URL. */
package com.esri.arcgisruntime.symbology;

import android.graphics.drawable.BitmapDrawable;
import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;

public class PictureMarkerSymbol extends Symbol {
    private final BitmapDrawable image;
    private final String url;

    public PictureMarkerSymbol(String url) {
        this.url = url;
        this.image = null;
    }

    private PictureMarkerSymbol(BitmapDrawable image) {
        this.url = null;
        this.image = image;
    }

    public static ListenableFuture<PictureMarkerSymbol> createAsync(BitmapDrawable image) {
        return CompletedFuture.of(new PictureMarkerSymbol(image));
    }
}
