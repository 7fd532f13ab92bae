/*
 * Builds one closest-facility route from a response object. fromJson reads the totals, the toll
 * flag, the route coordinates, the direction steps and the facility name and rank, then passes the
 * route fields to the NTRouteBase constructor. Instances come only from fromJson, because the
 * constructor is private.
 */
package th.co.bridavio.network.facility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.network.NTDirection;
import th.co.bridavio.network.route.NTRouteBase;
import th.co.bridavio.util.JsonHelper;

public class NTClosestFacilityResult extends NTRouteBase {
    private int facilityRank;
    private String facilityName;

    private NTClosestFacilityResult(double totalTime, double totalLength, boolean useTollRoad,
            List<Double[]> polyLineCoordinates, NTDirection[] directions, String facilityName, int facilityRank) {
        super(totalTime, totalLength, useTollRoad, polyLineCoordinates, directions);
        this.facilityRank = facilityRank;
        this.facilityName = facilityName;
    }

    public static NTClosestFacilityResult fromJson(JSONObject jResult) {
        if (jResult == null) {
            return null;
        }

        // A missing or non-numeric total becomes 0 instead of failing, and a missing toll flag
        // reads as false.
        double totalTime = jResult.optDouble("totalTime", 0);
        double totalLength = jResult.optDouble("totalLength", 0);
        boolean useTollRoad = jResult.optBoolean("useTollRoad");

        List<Double[]> polyLineCoordinates = null;
        // Only the first path inside "route" is read and any later paths are ignored. For "route":
        // [[[100.5,13.7],[100.6,13.8]]] the list holds two pairs, {100.5,13.7} then {100.6,13.8},
        // in the order given. When "route" is present but is not a nested array, the list ends up
        // empty rather than null.
        if (!jResult.isNull("route")) {
            JSONArray arrPaths = jResult.optJSONArray("route");
            JSONArray arrRoute = arrPaths == null ? null : arrPaths.optJSONArray(0);
            if (arrRoute == null) {
                arrRoute = new JSONArray();
            }
            polyLineCoordinates = new ArrayList<>(arrRoute.length());
            for (int i = 0; i < arrRoute.length(); i++) {
                JSONArray arrCoordinate = arrRoute.optJSONArray(i);
                // A pair that lacks its first or second element gets 0 in that slot.
                polyLineCoordinates.add(new Double[] { arrCoordinate.optDouble(0, 0), arrCoordinate.optDouble(1, 0) });
            }
        }

        NTDirection[] directions = null;
        // An absent or JSON-null "directions" leaves the array null, which is different from the
        // empty array produced for [].
        if (!jResult.isNull("directions")) {
            JSONArray arrDirection = jResult.optJSONArray("directions");
            directions = new NTDirection[arrDirection.length()];
            for (int i = 0; i < arrDirection.length(); i++) {
                directions[i] = NTDirection.fromJson(arrDirection.optJSONObject(i));
            }
        }

        String facilityName = JsonHelper.optString(jResult, "facilityName");
        int facilityRank = JsonHelper.nonNullInt(jResult, "facilityRank", 0);

        return new NTClosestFacilityResult(totalTime, totalLength, useTollRoad, polyLineCoordinates, directions, facilityName,
                facilityRank);
    }

    public String getFacilityName() {
        return facilityName;
    }

    public int getFacilityRank() {
        return facilityRank;
    }
}
