/*
 * Wraps a route result: an array of NTAgsRouteFeature, an optional NTSpatialReference and optional
 * hasM/hasZ flags, all read once by the static fromJson factory. Each feature object goes to
 * NTAgsRouteFeature.fromJson in array order, so index i of getFeatures matches index i of the JSON
 * array.
 */
package th.co.bridavio.network;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.common.NTSpatialReference;
import th.co.bridavio.network.route.NTAgsRouteFeature;

public class NTAgsRoute
{
    private NTAgsRouteFeature[] features;
    private NTSpatialReference spatialReference;
    private Boolean hasM = null;
    private Boolean hasZ = null;

    private NTAgsRoute(NTAgsRouteFeature[] features, NTSpatialReference spatialReference, Boolean hasM, Boolean hasZ)
    {
        this.features = features;
        this.spatialReference = spatialReference;
        this.hasM = hasM;
        this.hasZ = hasZ;
    }

    public static NTAgsRoute fromJson(JSONObject jsonObject)
    {
        if(jsonObject == null) return null;

        // Stays null when "features" is absent or JSON null, which differs from the zero-length
        // array given by "features": [].
        NTAgsRouteFeature[] features = null;
        if (!jsonObject.isNull("features")) {
            JSONArray array = jsonObject.optJSONArray("features");
            features = new NTAgsRouteFeature[array.length()];
            for (int i = 0; i < array.length(); i++) {
                features[i] = NTAgsRouteFeature.fromJson(array.optJSONObject(i));
            }
        }
        // isNull covers both a missing key and JSON null, so NTSpatialReference.fromJson is called
        // only when some value is present.
        NTSpatialReference spatial = jsonObject.isNull("spatialReference") ? null :NTSpatialReference.fromJson(jsonObject.optJSONObject("spatialReference"));
        // Example: {"hasM": true} gives TRUE, while {"hasM": null} or no key gives null.
        Boolean hasM = jsonObject.isNull("hasM") ? null : jsonObject.optBoolean("hasM", false);
        Boolean hasZ = jsonObject.isNull("hasZ") ? null : jsonObject.optBoolean("hasZ", false);

        return new NTAgsRoute(features, spatial, hasM, hasZ);
    }

    public NTAgsRouteFeature[] getFeatures() {return features;}

    public NTSpatialReference getSpatialReference() {return spatialReference;}

    public Boolean hasM() {return hasM;}

    public Boolean hasZ() {return hasZ;}
}
