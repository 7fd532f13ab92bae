/*
 * Builds the JS100 request body from the dynamic content parameter for a latitude and longitude,
 * passing null as the parent's first argument and removing any "lyrID" key from the JSON the
 * parent produces.
 */
package th.co.bridavio.query.js100;

import org.json.JSONObject;

import th.co.bridavio.query.dynamic.NTDynamicContentParameter;

/**
 * Parameter for the JS100 Content Service.
 */
public class NTJS100ContentParameter extends NTDynamicContentParameter {
	public NTJS100ContentParameter(double lat, double lon) {
		super(null, lat, lon);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		if (json != null && json.has("lyrID")) {
			json.remove("lyrID");
		}
		return json;
	}
}
