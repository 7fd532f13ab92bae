package th.co.bridavio.network.route;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of paths, each a list of coordinate arrays, as read from a "paths" member (a polyline)
 * or a "rings" member (a polygon).
 */
public class NTAgsGeometry {
    private List<List<double[]>> paths;

    private NTAgsGeometry(List<List<double[]>> paths) {
        this.paths = paths;
    }

    public static NTAgsGeometry fromJson(JSONObject jGeometry) {
        if (jGeometry == null) {
            return null;
        }

        // Stays null when "paths" (or "rings") is missing or not an array, which is distinct from
        // an empty list.
        List<List<double[]>> paths = null;
        JSONArray arrPaths = jGeometry.has("rings") ? jGeometry.optJSONArray("rings") : jGeometry.optJSONArray("paths");
        if (arrPaths != null) {
            paths = new ArrayList<>(arrPaths.length());
            for (int i = 0; i < arrPaths.length(); i++) {
                JSONArray arrLocation = arrPaths.optJSONArray(i);
                // A non-array entry is dropped, so list positions may not match the JSON indexes.
                if (arrLocation == null) {
                    continue;
                }

                List<double[]> locations = new ArrayList<>(arrLocation.length());
                for (int j = 0; j < arrLocation.length(); j++) {
                    JSONArray arrXy = arrLocation.optJSONArray(j);
                    if (arrXy == null) {
                        continue;
                    }

                    // Keeps each coordinate's own length. Missing or non-numeric values become
                    // NaN, the optDouble default.
                    double[] xy = new double[arrXy.length()];
                    for (int k = 0; k < arrXy.length(); k++) {
                        xy[k] = arrXy.optDouble(k);
                    }
                    locations.add(xy);
                }

                paths.add(locations);
            }
        }

        return new NTAgsGeometry(paths);
    }

    public List<List<double[]>> getPaths() {
        return paths;
    }
}
