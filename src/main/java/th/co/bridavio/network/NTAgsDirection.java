/*
 * Holds one parsed direction set from a JSON response: a route id and name, optional hasZ/hasM
 * flags, an array of NTAgsDirectionFeature and an NTAgsRouteSummary. Only the static fromJson
 * factory builds instances. It hands each feature to NTAgsDirectionFeature.fromJson and the
 * summary object to NTAgsRouteSummary.fromJson, and the getters return the stored references.
 */
package th.co.bridavio.network;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.network.facility.NTAgsDirectionFeature;

public class NTAgsDirection
{
    private NTAgsDirectionFeature[] features;
    private int routeId;
    private String routeName;
    /**
     * Boxed so that an absent or JSON null flag stays null, which is distinct from an explicit
     * false.
     */
    private Boolean hasZ = null;
    private Boolean hasM = null;
    private NTAgsRouteSummary summary;

    private NTAgsDirection(int routeId, String routeName, Boolean hasZ, Boolean hasM, NTAgsDirectionFeature[] features, NTAgsRouteSummary summary)
    {
        this.features = features;
        this.routeId = routeId;
        this.routeName = routeName;
        this.hasZ = hasZ;
        this.hasM = hasM;
        this.summary = summary;
    }

    public static NTAgsDirection fromJson(JSONObject jsonObject)
    {
        // Null input gives null, so parent parsers can pass optJSONObject results straight
        // through.
        if (jsonObject == null) return null;

        NTAgsDirectionFeature[] features = null;
        if (!jsonObject.isNull("features")) {
            JSONArray array = jsonObject.optJSONArray("features");
            features = new NTAgsDirectionFeature[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // A non-object element gives null from optJSONObject, and
                // NTAgsDirectionFeature.fromJson turns null into null, so that slot stays null.
                features[i] = NTAgsDirectionFeature.fromJson(array.optJSONObject(i));
            }
        }
        // optInt yields 0 when the key is missing.
        int routeId = jsonObject.optInt("routeId");
        String routeName = jsonObject.isNull("routeName") ? null : jsonObject.optString("routeName");
        Boolean hasZ = jsonObject.isNull("hasZ") ? null : jsonObject.optBoolean("hasZ", false);
        Boolean hasM = jsonObject.isNull("hasM") ? null : jsonObject.optBoolean("hasM", false);
        NTAgsRouteSummary summary = NTAgsRouteSummary.fromJson(jsonObject.optJSONObject("summary"));

        return new NTAgsDirection(routeId, routeName, hasZ, hasM, features, summary);
    }

    public NTAgsDirectionFeature[] getFeatures() {return features;}

    public Boolean getHasM() {return hasM;}

    public Boolean getHasZ() {return hasZ;}

    public int getRouteId() {return routeId;}

    public String getRouteName() {return routeName;}

    public NTAgsRouteSummary getSummary() {return summary;}
}
