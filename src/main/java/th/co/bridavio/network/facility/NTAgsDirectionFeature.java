/*
 * One direction feature parsed from JSON: a flat attribute map plus the geometry, kept as its
 * encoded string without parsing it.
 */
package th.co.bridavio.network.facility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NTAgsDirectionFeature
{
    private Map<String, Object> attributes;
    private String compressedGeometry;

    private NTAgsDirectionFeature(Map<String, Object> attributes, String compressedGeometry)
    {
        this.attributes = attributes;
        this.compressedGeometry = compressedGeometry;
    }

    public static NTAgsDirectionFeature fromJson(JSONObject jsonObject)
    {
        if (jsonObject == null) return null;

        Map<String, Object> map = null;

        // An absent or JSON null "attributes" leaves the map null rather than empty. Otherwise
        // each key is copied with its raw org.json value, so nested objects stay JSONObject
        // instances.
        if (!jsonObject.isNull("attributes")) {
            JSONObject children = jsonObject.optJSONObject("attributes");

            // get map of JSONObject
            Iterator<String> iterator = children.keys();
            map = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, children.opt(key));
            }

        }

        // optString gives an empty string when the key is missing, so this field is never null.
        String compressedGeometry = jsonObject.optString("compressedGeometry");
        return new NTAgsDirectionFeature(map, compressedGeometry);
    }

    public Map<String, Object> getAttributes() {return attributes;}

    public String getCompressedGeometry() {return compressedGeometry;}
}
