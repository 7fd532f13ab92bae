/*
 * Stand-in for ArcGIS Runtime's ArcGISMapImageLayer (com.esri.arcgisruntime.layers): a map image
 * service layer, kept by its URL. Loading asks the service for its layers and makes them the
 * sublayers, nested by their parents; a service that cannot be reached leaves none.
 */
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.ServiceRequest;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    @Override
    protected void onLoad() {
        try {
            JSONArray layers = ServiceRequest.get(uri).getJSONArray("layers");
            Map<Integer, ArcGISMapImageSublayer> byId = new HashMap<>();
            for (int i = 0; i < layers.length(); i++) {
                JSONObject layer = layers.getJSONObject(i);
                ArcGISMapImageSublayer sublayer = new ArcGISMapImageSublayer(layer.getString("name"));
                byId.put(layer.getInt("id"), sublayer);
                ArcGISMapImageSublayer parent = byId.get(layer.optInt("parentLayerId", -1));
                if (parent == null) sublayers.add(sublayer);
                else parent.getSublayers().add(sublayer);
            }
        } catch (IOException | JSONException e) {
            sublayers.clear();
        }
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
