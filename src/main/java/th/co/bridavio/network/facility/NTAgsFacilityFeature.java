/*
 * One facility feature: its attribute map and its point geometry, built by fromJson from a JSON
 * object with optional "attributes" and "geometry" keys.
 */
package th.co.bridavio.network.facility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import th.co.bridavio.common.NTPoint;

public class NTAgsFacilityFeature
{
    private Map<String, Object> attribute;
    private NTPoint geometry;

    private NTAgsFacilityFeature(Map<String, Object> attribute, NTPoint geometry)
    {
        this.attribute = attribute;
        this.geometry = geometry;
    }

    public static NTAgsFacilityFeature fromJson(JSONObject jsonObject)
    {
        if (jsonObject == null) return null;

        // Geometry is parsed only when present and otherwise stays null; the whole geometry object
        // is handed to NTPoint.fromJson.
        NTPoint pointer = jsonObject.isNull("geometry") ? null : NTPoint.fromJson(jsonObject.optJSONObject("geometry"));

        Map<String, Object> attribute = null;
        // Shallow copy of the attributes object into a HashMap; values keep their org.json types,
        // and JSON null becomes JSONObject.NULL.
        if (!jsonObject.isNull("attributes")) {
            JSONObject children = jsonObject.optJSONObject("attributes");

            // get map of JSONObject
            Iterator<String> iterator = children.keys();
            attribute = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                attribute.put(key, children.opt(key));
            }
        }

        return new NTAgsFacilityFeature(attribute, pointer);
    }

    public Map<String, Object> getAttribute() {return attribute;}

    public NTPoint getGeometry() {return geometry;}
}
