/*
 * Reads a set of route stops from ArcGIS-style JSON: the spatial reference, each stop feature
 * through NTAgsStopFeature.fromJson, and an optional flag for z values. A null input gives null.
 */
package th.co.bridavio.network.route;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.common.NTSpatialReference;

public class NTAgsStop {
    private NTSpatialReference spatialReference;
    private NTAgsStopFeature[] features;
    private Boolean hasZ;

    private NTAgsStop(NTSpatialReference spatialReference, NTAgsStopFeature[] features, Boolean hasZ) {
        this.spatialReference = spatialReference;
        this.features = features;
        this.hasZ = hasZ;
    }

    public static NTAgsStop fromJson(JSONObject jStops) {
        if (jStops == null) {
            return null;
        }

        NTSpatialReference spatialReference = NTSpatialReference.fromJson(jStops.optJSONObject("spatialReference"));

        NTAgsStopFeature[] features;
        // An absent or non-array "features" gives null, while [] gives an empty array.
        JSONArray arrFeatures = jStops.optJSONArray("features");
        if (arrFeatures != null) {
            features = new NTAgsStopFeature[arrFeatures.length()];
            for (int i = 0; i < arrFeatures.length(); i++) {
                features[i] = NTAgsStopFeature.fromJson(arrFeatures.optJSONObject(i));
            }
        } else {
            features = null;
        }

        // hasZ has three states: null when the key is missing or JSON null, and otherwise the
        // boolean value. A value that org.json cannot read as a boolean becomes false.
        Boolean hasZ = !jStops.isNull("hasZ") ? jStops.optBoolean("hasZ", false) : null;

        return new NTAgsStop(spatialReference, features, hasZ);
    }

    public NTAgsStopFeature[] getFeatures() {
        return features;
    }

    public NTSpatialReference getSpatialReference() {
        return spatialReference;
    }

    public Boolean hasZ() {
        return hasZ;
    }
}
