/*
 * A facility set from a closest-facility result: an array of NTAgsFacilityFeature, an optional
 * spatial reference and an optional hasZ flag. NTAgsClosestFacilityResult.fromJson calls fromJson
 * with the "facilities" object. Each array element then goes through NTAgsFacilityFeature.fromJson
 * in order.
 */
package th.co.bridavio.network.facility;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.common.NTSpatialReference;

public class NTAgsFacility
{
    private NTAgsFacilityFeature[] features;
    private NTSpatialReference spatialReference;
    /**
     * Null means the key was absent or JSON null; an explicit boolean becomes TRUE or FALSE.
     */
    private Boolean hasZ = null;

    private NTAgsFacility(NTAgsFacilityFeature[] features, NTSpatialReference spatialReference, Boolean hasZ)
    {
        this.features = features;
        this.spatialReference = spatialReference;
        this.hasZ = hasZ;
    }

    public static NTAgsFacility fromJson(JSONObject jsonObject)
    {
        if (jsonObject == null) return null;

        NTAgsFacilityFeature[] features = null;
        // A missing "features" key leaves the array null, while "features": [] gives a zero-length
        // array.
        if (!jsonObject.isNull("features")) {
            JSONArray array = jsonObject.optJSONArray("features");
            features = new NTAgsFacilityFeature[array.length()];
            for (int i = 0; i < array.length(); i++) {
                features[i] = NTAgsFacilityFeature.fromJson(array.optJSONObject(i));
            }
        }

        NTSpatialReference spatialReference = jsonObject.isNull("spatialReference") ? null : NTSpatialReference.fromJson(jsonObject.optJSONObject("spatialReference"));
        Boolean hasZ = jsonObject.isNull("hasZ") ? null : jsonObject.optBoolean("hasZ", false);

        return new NTAgsFacility(features, spatialReference, hasZ);
    }

    public NTAgsFacilityFeature[] getFeatures() {return features;}

    public NTSpatialReference getSpatialReference() {return spatialReference;}

    public Boolean hasZ() {return hasZ;}
}
