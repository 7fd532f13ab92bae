package th.co.bridavio.network.service;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.common.NTSpatialReference;

/**
 * <p>
 * NTAgsServiceArea class is the data object containing service area information consisting of &lt;saPolygon&gt; and &lt;saPolylines&gt; sub-elements.
 * <p>
 * If multiple facilities are used to calculate each individual service area polygon/polyline, the response may include multiple &lt;feature&gt; sub-elements. Each feature represents the service
 * area for one facility. The attributes of each feature indicate the FacilityID, FromBreak, ToBreak, Name, ObjectID, Shape_Length (for polylines), Shape_Area (for polygons). The geometry represents
 * the service area.
 * <p>
 * The geometry of the service area polygon is composed of outer rings and, if any, inner rings (holes).
 */
public class NTAgsServiceArea
{
    private NTSpatialReference       spatialReference;
    private NTAgsServiceAreaFeature[] features;
    /**
     * Null means the response had no hasZ value or held an explicit JSON null. Null is kept apart
     * from false.
     */
    private Boolean                  hasZ = null;
    private Boolean                  hasM = null;

    /**
     * Create instance.
     *
     * @param spatialReference The spatial reference.
     * @param features Features.
     * @param hasZ Has Z array data.
     * @param hasM Has M array data.
     */
    private NTAgsServiceArea(NTSpatialReference spatialReference, NTAgsServiceAreaFeature[] features, Boolean hasZ, Boolean hasM)
    {
        this.spatialReference = spatialReference;
        this.features = features;
        this.hasZ = hasZ;
        this.hasM = hasM;
    }

    /**
     * Create instance from JSON object.
     *
     * @param json JSON object containing the data in the format of &lt;featureSet&gt;.
     * @return A NTAgsServiceArea instance or null if the given data cannot be parsed.
     */
    public static NTAgsServiceArea fromJson(JSONObject json)
    {
        if (json == null)
            return null;

        NTSpatialReference               spatialReference = null;
        Boolean                         hasZ = null;
        // hasZ and hasM are set only when their key holds a non-null value. optBoolean turns
        // anything that is not a boolean or a "true"/"false" string into false.
        Boolean                         hasM = null;
        // Stays null when "features" is absent, so callers must tell a missing list from an empty
        // one.
        NTAgsServiceAreaFeature[] features = null;

        // Spatial Reference
        if (!json.isNull("spatialReference"))
        {
            JSONObject spatialReferenceJson = json.optJSONObject("spatialReference");
            // Parsed only when the key is present and not null. A value that is not an object
            // reaches fromJson as null.
            spatialReference = NTSpatialReference.fromJson(spatialReferenceJson);
        }

        // Has Z
        if (!json.isNull("hasZ"))
            hasZ = json.optBoolean("hasZ", false);

        // Has M
        if (!json.isNull("hasM"))
            hasM = json.optBoolean("hasM", false);

        // Features
        if (!json.isNull("features"))
        {
            JSONArray featuresJson = json.optJSONArray("features");
            features = new NTAgsServiceAreaFeature[featuresJson.length()];

            for (int i = 0; i < featuresJson.length(); i++)
            {
                JSONObject featureJson = featuresJson.optJSONObject(i);
                // An entry that is not an object gives a null slot, so indices still match the
                // response array.
                features[i] = NTAgsServiceAreaFeature.fromJson(featureJson);
            }
        }

        return new NTAgsServiceArea(spatialReference, features, hasZ, hasM);
    }

    /**
     * Get Service area features.
     *
     * @return Service area features.
     */
    public NTAgsServiceAreaFeature[] getFeatures()
    {
        return features;
    }

    /**
     * Is geometry has M array data.
     *
     * @return True, if geometry has M array data, otherwise false.
     */
    public Boolean getHasM()
    {
        // May be null when the response did not state it. Unboxing it to boolean would then throw.
        return this.hasM;
    }

    /**
     * Is geometry has Z array data.
     *
     * @return True, if geometry has Z array data, otherwise false.
     */
    public Boolean getHasZ()
    {
        return this.hasZ;
    }

    /**
     * Get spatial reference.
     *
     * @return Spatial reference.
     */
    public NTSpatialReference getSpatialReference()
    {
        return spatialReference;
    }
}
