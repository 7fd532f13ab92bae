/*
 * Wraps the map permission entries parsed from a service response and lets callers look one up by
 * service id.
 */
package th.co.bridavio.map;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

public class NTMapPermissionResultSet extends NTResult {

    private NTMapPermissionResult[] results;

    private NTMapPermissionResultSet(NTMapPermissionResult[] results) {
        this.results = results;
    }

    /**
     * Returns null for a null object, a non-null errorMessage, or a missing or null results value;
     * otherwise each array element is parsed in order.
     */
    public static NTMapPermissionResultSet fromJson(JSONObject json) {
        if (json == null) return null;
        if (!json.isNull("errorMessage")) return null;
        if (json.isNull("results")) return null;
        JSONArray json_results = json.optJSONArray("results");
        NTMapPermissionResult[] results = new NTMapPermissionResult[json_results.length()];
        for (int i = 0; i < json_results.length(); i++) {
            NTMapPermissionResult result = NTMapPermissionResult.fromJson(json_results.optJSONObject(i));
            results[i] = result;
        }
        return new NTMapPermissionResultSet(results);
    }

    /**
     * Scans in array order and returns the first entry whose id matches, or null when none does or
     * the array is empty; ids that fromJson parsed as 0 can match 0.
     */
    public NTMapPermissionResult getMapPermissionForServiceId(int serviceID) {
        if (results.length == 0)
            return null;
        NTMapPermissionResult selected = null;
        for (NTMapPermissionResult result : results) {
            if (result.getServiceId() == serviceID) {
                selected = result;
                break;
            }
        }
        return selected;
    }

    public NTMapPermissionResult[] getResults() {
        return this.results;
    }

}
