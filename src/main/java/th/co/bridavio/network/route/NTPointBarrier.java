package th.co.bridavio.network.route;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.common.NTPoint;

/**
 * Point barriers are similar to turn restrictions in that if a barrier is encountered while
 * traveling, you are forbidden from passing. However, turn restrictions are embedded in the
 * road network data, while point barriers can be specified for each network solve.
 */
public class NTPointBarrier {
    private final String name;
    private final NTPoint point;

    /**
     * Constructs a new instance of NTPointBarrier object.
     *
     * @param name The name of barrier.
     * @param latitude The latitude.
     * @param longitude The longitude.
     */
    public NTPointBarrier(String name, double latitude, double longitude) {
        this.name = name;
        // NTPoint holds x as longitude and y as latitude, which toJson relies on. The argument
        // order here is the reverse of this constructor's.
        this.point = new NTPoint(longitude, latitude);
    }

    /**
     * Constructs a new instance of NTPointBarrier object.
     *
     * @param name The name of barrier.
     * @param location The location.
     */
    public NTPointBarrier(String name, NTPoint location) {
        this.name = name;
        // The location must be non-null. A null makes toJson throw NullPointerException, which is
        // not caught there.
        this.point = location;
    }

    /**
     * Converts this object to {@link JSONObject}.
     *
     * @return A {@link JSONObject}, or null if there is an error.
     */
    public JSONObject toJson() {
        try {
            // Latitude and longitude go under a nested "location" key, unlike facility entries,
            // which hold them at the top level. An example is
            // {"name":"B1","location":{"lat":13.7,"lon":100.5}}.
            JSONObject jLocation = new JSONObject()
                    .put("lat", point.getY())
                    .put("lon", point.getX());

            return new JSONObject()
                    .put("name", name)
                    .put("location", jLocation);
        } catch (JSONException e) {
            // Only JSONException maps to null. Other exceptions still propagate.
            return null;
        }
    }
}
