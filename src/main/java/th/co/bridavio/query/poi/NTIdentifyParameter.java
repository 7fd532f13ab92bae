package th.co.bridavio.query.poi;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.common.NTPoint;

/**
 * Parameter for the POI identify service.
 */
public class NTIdentifyParameter extends NTParameter {
	/**
	 * Defaults to "TH"; setCountry only ever stores one of ten uppercase codes.
	 */
	private String country = "TH";
	private NTPoint point;

	/**
	 * Constructor specifying the point to query.
	 *
	 * @param point a {@link NTPoint} specifying the point to query.
	 */
	public NTIdentifyParameter(NTPoint point) {
		this.point = point;
	}

	public String getCountry() {
		return country;
	}

	public NTPoint getPoint() {
		return point;
	}

	/**
	 * Sets the query country parameter. Unknown country codes fall back to Thailand ("TH"),
	 * which is also the default.
	 *
	 * @param countryCode a two-letter country code referring to the country to be queried.
	 */
	public void setCountry(String countryCode) {
		// A null code throws NullPointerException. Matching ignores case: "sg" is stored as "SG",
		// while "XX" becomes "TH".
		String upper = countryCode.toUpperCase();

		switch (upper) {
			case "BN":
			case "ID":
			case "KH":
			case "LA":
			case "MM":
			case "MY":
			case "PH":
			case "SG":
			case "VN":
				country = upper;
				break;
			default:
				country = "TH";
				break;
		}
	}

	@Override
	public JSONObject toJson() {
		try {
			// Latitude is the point's Y and longitude its X; a null point throws
			// NullPointerException. A NaN coordinate throws IllegalArgumentException.
			return new JSONObject()
					.put("lat", point.getY())
					.put("lon", point.getX())
					.put("country", country);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Coordinates must be finite numbers.", e);
		}
	}
}
