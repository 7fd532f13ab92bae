/*
 * Parses one turn-by-turn step: instruction text, maneuver type string, time, length and a single
 * NTPoint taken from a nested "point" array.
 */
package th.co.bridavio.network;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.common.NTPoint;

public class NTDirection
{
    private double length, time;
    private NTPoint point;
    /**
     * Every instance passes through the constructor, which overwrites this initial value with the
     * string read by fromJson.
     */
    private String maneuverType = NTManeuverType.UNKNOWN;
    private String text;

    private NTDirection(String text, String maneuverType, double time, double length, NTPoint point)
    {
        this.text = text;
        this.maneuverType = maneuverType;
        this.time = time;
        this.length = length;
        this.point = point;
    }

    public static NTDirection fromJson(JSONObject jsonObject)
    {
        if (jsonObject == null) return null;

        // Explicit 0 default here, unlike the NaN a bare optDouble gives, so missing values read
        // as zero.
        double time = jsonObject.optDouble("time", 0);
        double length = jsonObject.optDouble("length", 0);
        String text = jsonObject.optString("text");
        String maneuverType = jsonObject.optString("maneuverType");

        // Expects an array of coordinate pairs, and each inner array replaces the previous point,
        // so the last pair wins: [[100.5,13.7],[100.6,13.8]] yields (100.6, 13.8). Non-array
        // entries are skipped, and a missing coordinate reads as 0.
        JSONArray array = jsonObject.optJSONArray("point");
        NTPoint point = null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONArray index = array.optJSONArray(i);
                if (index != null) {
                    point = new NTPoint(index.optDouble(0, 0), index.optDouble(1, 0));
                }
            }
        }

        return new NTDirection(text, maneuverType, time, length, point);
    }

    public double getLength() {return length;}

    public String getManeuverType() { return maneuverType;}

    public NTPoint getPoint() {return point;}

    public String getText() {return text;}

    public double getTime() {return time;}
}
