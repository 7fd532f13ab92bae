/*
 * Holds one stop as an attribute map plus a point geometry, both read by fromJson from a feature
 * object. The geometry is parsed by NTPoint.fromJson, and a null input yields null.
 */
package th.co.bridavio.network.route;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import th.co.bridavio.common.NTPoint;

public class NTAgsStopFeature {
    private Map<String, Object> attributes;
    private NTPoint geometry;

    private NTAgsStopFeature(Map<String, Object> attributes, NTPoint geometry) {
        this.attributes = attributes;
        this.geometry = geometry;
    }

    public static NTAgsStopFeature fromJson(JSONObject jFeature) {
        if (jFeature == null) {
            return null;
        }

        Map<String, Object> attributes = null;
        // An absent or JSON-null "attributes" leaves the map null rather than empty. Values are
        // kept as org.json returns them, including JSONObject.NULL for JSON nulls, and key order
        // is not preserved.
        if (!jFeature.isNull("attributes")) {
            JSONObject jAttribute = jFeature.optJSONObject("attributes");
            Iterator<String> keys = jAttribute.keys();
            attributes = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                attributes.put(key, jAttribute.opt(key));
            }
        }

        NTPoint geometry = !jFeature.isNull("geometry") ? NTPoint.fromJson(jFeature.optJSONObject("geometry")) : null;

        return new NTAgsStopFeature(attributes, geometry);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public NTPoint getGeometry() {
        return geometry;
    }
}
