/*
 * Stand-in for ArcGIS Runtime's ServiceFeatureTable (com.esri.arcgisruntime.data): a feature service
 * table, kept by its URL. A query asks the service's query operation for the features that meet the
 * query's extent (sent in WGS 84) and gives them with their attributes and point geometries in the
 * query's output spatial reference; a service that cannot be reached fails the query's future.
 */
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.ServiceRequest;
import com.esri.arcgisruntime.concurrent.CompletedFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.security.UserCredential;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceFeatureTable {
    public enum QueryFeatureFields {
        LOAD_ALL
    }

    private final String uri;
    private UserCredential credential;

    public ServiceFeatureTable(String uri) {
        this.uri = uri;
    }

    public UserCredential getCredential() {
        return credential;
    }

    public void setCredential(UserCredential credential) {
        this.credential = credential;
    }

    /**
     * Unlike ArcGIS Runtime, which queries in the background, this stub makes the request on the
     * calling thread and returns an already-done future; it ignores the fields argument, the
     * spatial relationship and the credential, and sends only the geometry's extent.
     */
    public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query, QueryFeatureFields fields) {
        try {
            Envelope box = GeometryEngine.project(query.getGeometry(), SpatialReferences.getWgs84()).getExtent();
            JSONArray found = ServiceRequest.get(uri + "/query?geometry=" + box.getXMin() + "," + box.getYMin() + ","
                    + box.getXMax() + "," + box.getYMax() + "&inSR=4326&outFields=*").getJSONArray("features");
            List<Feature> features = new ArrayList<>();
            for (int i = 0; i < found.length(); i++) {
                JSONObject feature = found.getJSONObject(i), at = feature.getJSONObject("geometry");
                Map<String, Object> attributes = new HashMap<>();
                for (Iterator<String> keys = feature.getJSONObject("attributes").keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    attributes.put(key, feature.getJSONObject("attributes").get(key));
                }
                Point point = new Point(at.getDouble("x"), at.getDouble("y"), SpatialReferences.getWgs84());
                Geometry geometry = query.getOutSpatialReference() == null ? point : GeometryEngine.project(point, query.getOutSpatialReference());
                features.add(new Feature() {
                    @Override
                    public Geometry getGeometry() {
                        return geometry;
                    }

                    @Override
                    public Map<String, Object> getAttributes() {
                        return attributes;
                    }
                });
            }
            return CompletedFuture.of(new FeatureQueryResult(features));
        } catch (Exception e) {
            return CompletedFuture.failed(e);
        }
    }
}
