/*
 * Parses the routing service's JSON reply into an NTRouteResult. It rejects a missing reply, a
 * reply with an error message and a reply without results. Otherwise it reads the totals, route
 * shape, directions and stops from the "results" object. Only the first path of "route" is kept,
 * with each point as a two-element Double array.
 */
package th.co.bridavio.network.route;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.network.NTDirection;

/**
 * The result of {@link NTRouteService#execute(NTRouteParameter)} or {@link NTRouteService#executeAsync(NTRouteParameter, th.co.bridavio.ServiceRequestListener)}
 */
public class NTRouteResult extends NTRouteBase {

    /**
     * The stops as returned in the reply, or null when the reply has no "stops".
     */
    private NTStop[] stops;

    private NTRouteResult(double totalTime, double totalLength, boolean useTollRoad, List<Double[]> routes, NTDirection[] directions, NTStop[] stops) {
        super(totalTime, totalLength, useTollRoad, routes, directions);
        this.stops = stops;
    }

    /**
     * To construct an {@link NTRouteResult} from {@link JSONObject}
     * @return the parsed result, or null if the response is missing, has an error or has no results
     */
    public static NTRouteResult fromJson(JSONObject json) {
        // Check the completeness of the result
        if (json == null) {
            return null;
        }
        // isNull is true both for an absent key and for JSON null, so any non-null errorMessage
        // rejects the whole reply even when results are present.
        if (!json.isNull("errorMessage")) {
            return null;
        }
        if (json.isNull("results")) {
            return null;
        }

        JSONObject resultsJsonObj = json.optJSONObject("results");

        // Parse totals and route shape
        double totalTime = resultsJsonObj.optDouble("totalTime", 0.0);
        // Missing totals default to 0.0, and a missing toll flag defaults to false.
        double totalLength = resultsJsonObj.optDouble("totalLength", 0.0);
        boolean useTollRoad = resultsJsonObj.optBoolean("useTollRoad");

        List<Double[]> routes;
        if (!resultsJsonObj.isNull("route")) {
            JSONArray routeJsonArr = resultsJsonObj.optJSONArray("route");
            // Points are nested inside paths, so "route": [[[100.5,13.7],[100.6,13.8]]] yields the
            // inner list of two points. An empty route gives an empty list rather than null.
            JSONArray pathJsonArr = routeJsonArr.length() > 0 ? routeJsonArr.optJSONArray(0) : new JSONArray();

            routes = new ArrayList<>(pathJsonArr.length());
            for (int i = 0; i < pathJsonArr.length(); i++) {
                JSONArray pointJsonArr = pathJsonArr.optJSONArray(i);
                // A missing coordinate reads as 0.0, so [100.5] becomes {100.5, 0.0}.
                routes.add(new Double[]{
                        pointJsonArr.optDouble(0, 0.0),
                        pointJsonArr.optDouble(1, 0.0)
                });
            }
        } else {
            routes = null;
        }

        // Parse directions
        NTDirection[] directions;
        if (!resultsJsonObj.isNull("directions")) {
            JSONArray directionsJsonArray = resultsJsonObj.optJSONArray("directions");
            // Each element goes to NTDirection.fromJson, and the array keeps the reply's order.
            directions = new NTDirection[directionsJsonArray.length()];
            for (int i = 0; i < directionsJsonArray.length(); i++) {
                directions[i] = NTDirection.fromJson(directionsJsonArray.optJSONObject(i));
            }
        } else {
            directions = null;
        }

        // Parse stops
        NTStop[] stops = null;
        if (!resultsJsonObj.isNull("stops")) {
            JSONArray stopsJsonArray = resultsJsonObj.optJSONArray("stops");
            stops = new NTStop[stopsJsonArray.length()];
            for (int i = 0; i < stopsJsonArray.length(); i++) {
                stops[i] = NTStop.fromJson(stopsJsonArray.optJSONObject(i));
            }
        }

        return new NTRouteResult(totalTime, totalLength, useTollRoad, routes, directions, stops);
    }

    public NTStop[] getStops() {
        return stops;
    }
}
