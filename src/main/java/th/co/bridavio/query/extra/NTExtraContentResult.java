/*
 * Turns the service's JSON reply into at most one food, one travel and one hotel record. fromJson
 * returns null when the reply is null, carries an errorMessage or lacks results; otherwise any
 * section that is missing or empty leaves its getter returning null, so callers must check each
 * one.
 */
package th.co.bridavio.query.extra;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

public class NTExtraContentResult extends NTResult {

    private NTExtraContentFood food;
    private NTExtraContentTravel travel;
    private NTExtraContentHotel hotel;

    private NTExtraContentResult(final NTExtraContentFood food, final NTExtraContentTravel travel, final NTExtraContentHotel hotel) {
        this.food = food;
        this.travel = travel;
        this.hotel = hotel;
    }

    public NTExtraContentFood getFood() {
        return food;
    }

    public NTExtraContentHotel getHotel() {
        return hotel;
    }

    public NTExtraContentTravel getTravel() {
        return travel;
    }

    public static NTExtraContentResult fromJson(final JSONObject json) {
        // Check if any error occurred.
        if (json == null) {
            return null;
        }
        // isNull is true for a missing key and for JSON null, so any other errorMessage value,
        // even an empty string, makes the whole reply null.
        if (!json.isNull("errorMessage")) {
            return null;
        }

        if (json.isNull("results")) {
            return null;
        }

        JSONObject results = json.optJSONObject("results");

        NTExtraContentFood food;
        JSONArray foods = results.optJSONArray("Food");
        if (foods != null && foods.length() > 0) {
            // Only the first entry of each section is used.
            food = NTExtraContentFood.fromJson(foods.optJSONObject(0));
        } else {
            food = null;
        }

        NTExtraContentTravel travel;
        JSONArray travels = results.optJSONArray("Travel");
        if (travels != null && travels.length() > 0) {
            travel = NTExtraContentTravel.fromJson(travels.optJSONObject(0));
        } else {
            travel = null;
        }

        NTExtraContentHotel hotel;
        JSONArray hotels = results.optJSONArray("Hotel");
        // As with Food and Travel, a missing key, a non-array value or an empty array leaves hotel
        // null.
        if (hotels != null && hotels.length() > 0) {
            hotel = NTExtraContentHotel.fromJson(hotels.optJSONObject(0));
        } else {
            hotel = null;
        }

        return new NTExtraContentResult(food, travel, hotel);
    }
}
