/*
 * Base for route results that keeps the total time and length, the toll-road flag, the route shape
 * as a list of coordinate pairs and the turn directions. All of these are set once through the
 * protected constructor. getShape re-encodes the stored pairs as a JSON string for callers that
 * want the geometry as text.
 */
package th.co.bridavio.network.route;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTResult;
import th.co.bridavio.network.NTDirection;

public abstract class NTRouteBase extends NTResult {

    private double totalTime;
    private double totalLength;
    private boolean useTollRoad;
    /**
     * Each element is one point of the route's single path, as filled by NTRouteResult.fromJson
     * from the first path in the reply.
     */
    private List<Double[]> routes;
    private NTDirection[] directions;

    protected NTRouteBase(double totalTime,
                          double totalLength,
                          boolean useTollRoad,
                          List<Double[]> routes,
                          NTDirection[] directions) {
        this.totalTime = totalTime;
        this.totalLength = totalLength;
        this.useTollRoad = useTollRoad;
        this.routes = routes;
        this.directions = directions;
    }

    public NTDirection[] getDirections() {
        return directions;
    }

    public List<Double[]> getRoutes() {
        return routes;
    }

    /**
     * Wraps the points as one path, so two points give {"paths":[[[x1,y1],[x2,y2]]]}; it returns
     * null when there is no shape or the encoding throws.
     */
    public String getShape() {
        if (this.routes != null) {
            try {
                JSONArray routesJsonArr = new JSONArray(this.routes);
                JSONArray pathsJsonArr = new JSONArray();
                pathsJsonArr.put(routesJsonArr);
                JSONObject resultJsonObj = new JSONObject();
                resultJsonObj.put("paths", pathsJsonArr);
                return resultJsonObj.toString();
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public double getTotalLength() {
        return totalLength;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public boolean isUseTollRoad() {
        return useTollRoad;
    }
}
