package th.co.bridavio.network.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import th.co.bridavio.network.route.NTAgsGeometry;

/**
 * <p>
 * NTAgsServiceAreaFeature is the data object that contains a feature of service area.
 */
public class NTAgsServiceAreaFeature
{
    private Map<String, Object> attribute;
    private NTAgsGeometry geometry;

    /**
     * Create instance from properties.
     *
     * @param attribute Attribute.
     * @param geometry Geometry.
     */
    private NTAgsServiceAreaFeature(Map<String, Object> attribute, NTAgsGeometry geometry)
    {
        this.attribute = attribute;
        this.geometry = geometry;
    }

    /**
     * Create instance from JSON object.
     *
     * @param json JSON object containing the data in the format of &lt;SEFeature&gt;.
     * @return A NTAgsServiceAreaFeature instance or null if the given data cannot be parsed.
     */
    public static NTAgsServiceAreaFeature fromJson(JSONObject json)
    {
        if (json == null)
            return null;

        NTAgsGeometry    geometry = null;
        // Stays null when "attributes" is missing or is not an object, so getAttribute can return
        // null.
        Map<String, Object> attribute = null;

        if (!json.isNull("geometry"))
        {
            JSONObject geometryJson = json.optJSONObject("geometry");
            // Read only when present and not null. A geometry that is not an object is passed on
            // as null.
            geometry = NTAgsGeometry.fromJson(geometryJson);
        }

        JSONObject attributeJson = json.optJSONObject("attributes");

        if (attributeJson != null)
        {
            Iterator<String> keyIter = attributeJson.keys();
            // Values are stored as org.json returned them. Nested data stays JSONObject or
            // JSONArray, and a JSON null is JSONObject.NULL rather than null. The HashMap does not
            // keep the response key order.
            attribute = new HashMap<String, Object>();

            while (keyIter.hasNext())
            {
                String key = keyIter.next();
                Object value = attributeJson.opt(key);

                attribute.put(key, value);
            }
        }

        return new NTAgsServiceAreaFeature(attribute, geometry);
    }

    /**
     * Get attribute.
     *
     * @return Attribute.
     */
    public Map<String, Object> getAttribute()
    {
        return attribute;
    }

    /**
     * Get geometry.
     *
     * @return Geometry.
     */
    public NTAgsGeometry getGeometry()
    {
        return geometry;
    }
}
