/*
 * Stand-in for ArcGIS Runtime's ArcGISMapImageLayer (com.esri.arcgisruntime.layers): a map image
 * service layer, kept by its URL. The service is not asked for its sublayers, so it has none.
 */
package com.esri.arcgisruntime.layers;

import java.util.ArrayList;
import java.util.List;

public class ArcGISMapImageLayer extends Layer {
    public enum ImageFormat {
        PNG, PNG32
    }

    private final String uri;
    private final List<ArcGISMapImageSublayer> sublayers = new ArrayList<>();
    private ImageFormat imageFormat = ImageFormat.PNG;

    public ArcGISMapImageLayer(String uri) {
        this.uri = uri;
    }

    public List<ArcGISMapImageSublayer> getSublayers() {
        return sublayers;
    }

    public ImageFormat getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(ImageFormat imageFormat) {
        this.imageFormat = imageFormat;
    }
}
