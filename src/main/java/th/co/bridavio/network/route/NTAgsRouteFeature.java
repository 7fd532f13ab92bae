/*
 * Holds one route feature as a free-form attribute map plus a polyline or polygon geometry.
 * fromJson reads both from a feature object, hands the geometry to NTAgsGeometry.fromJson, and
 * returns null for a null input.
 */
package th.co.bridavio.network.route;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NTAgsRouteFeature {
    private NTAgsGeometry geometry;
    private Map<String, Object> attribute;

    private NTAgsRouteFeature(Map<String, Object> attribute, NTAgsGeometry geometry) {
        this.geometry = geometry;
        this.attribute = attribute;
    }

    public static NTAgsRouteFeature fromJson(JSONObject jFeature) {
        if (jFeature == null) {
            return null;
        }

        NTAgsGeometry geometry = !jFeature.isNull("geometry") ? NTAgsGeometry.fromJson(jFeature.optJSONObject("geometry"))
                : null;

        Map<String, Object> attribute = null;
        // Each attribute value is stored exactly as org.json returns it, so nested values stay
        // JSONObject or JSONArray and JSON nulls stay JSONObject.NULL. The HashMap does not keep
        // the response's key order.
        if (!jFeature.isNull("attributes")) {
            JSONObject jAttribute = jFeature.optJSONObject("attributes");
            Iterator<String> keys = jAttribute.keys();
            attribute = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                attribute.put(key, jAttribute.opt(key));
            }
        }

        return new NTAgsRouteFeature(attribute, geometry);
    }

    public Map<String, Object> getAttribute() {
        return attribute;
    }

    public NTAgsGeometry getGeometry() {
        return geometry;
    }
}
