/*
 * Holds one stop from a route reply, with its place in the visiting order and its name; instances
 * are built only through fromJson.
 */
package th.co.bridavio.network.route;

import org.json.JSONObject;

public class NTStop {

    private int sequence;
    private String name;

    private NTStop(int sequence, String name) {
        this.sequence = sequence;
        this.name = name;
    }

    public static NTStop fromJson(JSONObject json) {
        // Missing fields read as 0 and "" rather than failing.
        int sequence = json.optInt("sequence");
        String name = json.optString("name");
        return new NTStop(sequence, name);
    }

    public String getName() {
        return name;
    }

    public int getSequence() {
        return sequence;
    }
}
