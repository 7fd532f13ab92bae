/*
 * Holds a named line of points that routes must avoid, and turns it into the JSON that
 * NTRouteParameter.toJson puts under "lines".
 */
package th.co.bridavio.network.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.common.NTPoint;

public class NTPolylineBarrier {

    private final String name;
    private final NTPoint[] points;

    public NTPolylineBarrier(String name, NTPoint[] points) {
        this.name = name;
        this.points = points;
    }

    public String getName() {
        return this.name;
    }

    public NTPoint[] getPoints() {
        return this.points;
    }

    public JSONObject toJson() {
        try {
            JSONArray pointsJsonArr = new JSONArray();
            // Each point's Y goes out as "lat" and its X as "lon", so points are read as longitude
            // in X and latitude in Y.
            for (NTPoint point : this.points) {
                pointsJsonArr.put(new JSONObject()
                        .put("lat", point.getY())
                        .put("lon", point.getX())
                );
            }
            return new JSONObject()
                    .put("name", this.name)
                    .put("location", pointsJsonArr);
        } catch (JSONException e) {
            // org.json rejects NaN or infinite numbers, and the null return makes NTRouteParameter
            // skip this barrier instead of failing.
            return null;
        }
    }
}
