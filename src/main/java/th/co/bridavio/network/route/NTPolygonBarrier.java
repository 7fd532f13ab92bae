package th.co.bridavio.network.route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.common.NTPoint;

/**
 * This model represents polygon barriers on the network; the vehicle will not be allowed to
 * travel through these barriers.
 */
public class NTPolygonBarrier {
    private final String name;
    private final NTPoint[] points;

    /**
     * Constructs a new instance of NTPolygonBarrier object.
     *
     * @param name The name of barrier.
     * @param points The locations.
     */
    public NTPolygonBarrier(String name, NTPoint[] points) {
        this.name = name;
        // Stored as given, not copied, so later changes to the array show up in toJson.
        this.points = points;
    }

    /**
     * Gets the name.
     *
     * @return The name of barrier.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the points.
     *
     * @return The points.
     */
    public NTPoint[] getPoints() {
        return points;
    }

    /**
     * Converts this object to {@link JSONObject}.
     *
     * @return A {@link JSONObject}, or null if there is an error.
     */
    public JSONObject toJson() {
        try {
            JSONArray arrLocations = new JSONArray();
            // The points array and its entries must be non-null. A null throws
            // NullPointerException, which is not caught. Vertices are sent in the given order, and
            // no closing point is added.
            for (NTPoint location : points) {
                JSONObject jLocation = new JSONObject()
                        .put("lat", location.getY())
                        .put("lon", location.getX());
                arrLocations.put(jLocation);
            }
            // Same "location" key as a point barrier, but here it holds an array. Three points
            // give three {lat, lon} objects.
            return new JSONObject()
                    .put("name", name)
                    .put("location", arrLocations);
        } catch (JSONException e) {
            // Only JSONException maps to null. Other exceptions still propagate.
            return null;
        }
    }
}
