/*
 * Reads the identify service response and turns the first item of "results" into a single POI
 * result. It returns null for a null response, a set "errorMessage", or an absent, null or empty
 * "results". Otherwise it reads named fields with JsonHelper.optString, groups them into four
 * administrative levels and a branch, and passes them through the private constructor to NTPoi.
 */
package th.co.bridavio.query.poi;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.common.NTAdministrative;
import th.co.bridavio.common.NTBranch;
import th.co.bridavio.common.NTPoi;
import th.co.bridavio.util.JsonHelper;

/**
 * Result model of the POI identify service.
 */
@SuppressWarnings("unused")
public class NTIdentifyResult extends NTPoi {
	/**
	 * Private, so fromJson is the only entry point; the parameter order mirrors NTPoi's
	 * constructor.
	 */
	private NTIdentifyResult(NTBranch branch, String catCode, String localCatCode, String country,
							 Double distance, String houseNumber, String nameEnglish, String nameLocal,
							 int number, String nostraId, String postCode, String phoneNumber,
							 NTAdministrative adminLevel1, NTAdministrative adminLevel2,
							 NTAdministrative adminLevel3, NTAdministrative adminLevel4) {
		super(branch, catCode, localCatCode, country, distance, houseNumber, nameEnglish,
				nameLocal, number, nostraId, postCode, phoneNumber, adminLevel1,
				adminLevel2, adminLevel3, adminLevel4);
	}

	/**
	 * Returns an instance of {@link NTIdentifyResult} built from the first item of the specified JSON's results.
	 *
	 * @param json a {@link JSONObject} containing POI search result.
	 * @return an instance of {@link NTIdentifyResult}, or null if the JSON holds an error or no result.
	 */
	public static NTIdentifyResult fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}

		// isNull is true for an absent key or a JSON null, so any other "errorMessage" value
		// counts as an error.
		if (!json.isNull("errorMessage")) {
			return null;
		}

		// Catches an absent or JSON null "results" before optJSONArray is called.
		if (json.isNull("results")) {
			return null;
		}

		JSONArray array = json.optJSONArray("results");

		if (array.length() == 0) {
			return null;
		}

		// Only index 0 is read, so with three results the other two are ignored.
		JSONObject object = array.optJSONObject(0);

		String adminLevel1Code = JsonHelper.optString(object, "AdminLevel1Code");
		String adminLevel1NameEnglish = JsonHelper.optString(object, "AdminLevel1_E");
		String adminLevel1NameLocal = JsonHelper.optString(object, "AdminLevel1_L");
		// NTAdministrative takes the code, then the local name, then the English name, so the
		// local name is passed before the English one even though it is read after it.
		NTAdministrative adminLevel1 = new NTAdministrative(adminLevel1Code, adminLevel1NameLocal, adminLevel1NameEnglish);

		String adminLevel2Code = JsonHelper.optString(object, "AdminLevel2Code");
		String adminLevel2NameEnglish = JsonHelper.optString(object, "AdminLevel2_E");
		String adminLevel2NameLocal = JsonHelper.optString(object, "AdminLevel2_L");
		NTAdministrative adminLevel2 = new NTAdministrative(adminLevel2Code, adminLevel2NameLocal, adminLevel2NameEnglish);

		String adminLevel3Code = JsonHelper.optString(object, "AdminLevel3Code");
		String adminLevel3NameEnglish = JsonHelper.optString(object, "AdminLevel3_E");
		String adminLevel3NameLocal = JsonHelper.optString(object, "AdminLevel3_L");
		NTAdministrative adminLevel3 = new NTAdministrative(adminLevel3Code, adminLevel3NameLocal, adminLevel3NameEnglish);

		String adminLevel4NameEnglish = JsonHelper.optString(object, "AdminLevel4_E");
		String adminLevel4NameLocal = JsonHelper.optString(object, "AdminLevel4_L");
		// The response carries no code for level 4, so the two-argument constructor receives only
		// the local and English names.
		NTAdministrative adminLevel4 = new NTAdministrative(adminLevel4NameLocal, adminLevel4NameEnglish);

		String branchNameEnglish = JsonHelper.optString(object, "Branch_E");
		String branchNameLocal = JsonHelper.optString(object, "Branch_L");
		NTBranch branch = new NTBranch(branchNameEnglish, branchNameLocal);

		String catCode = JsonHelper.optString(object, "Catcode");
		String localCatCode = JsonHelper.optString(object, "LocalCatCode");
		String houseNo = JsonHelper.optString(object, "HouseNo");
		String nameEnglish = JsonHelper.optString(object, "Name_E");
		String nameLocal = JsonHelper.optString(object, "Name_L");
		String nostraId = JsonHelper.optString(object, "NostraId");
		String postCode = JsonHelper.optString(object, "PostCode");
		String phoneNumber = JsonHelper.optString(object, "Telephone");
		// optInt yields 0 when "No" is absent or not numeric.
		int number = object.optInt("No");

		String distanceStr = JsonHelper.optString(object, "dist");
		// A non-empty "dist" string is parsed as a double, so "12.5" becomes 12.5 and non-numeric
		// text throws NumberFormatException.
		Double distance = distanceStr.length() > 0 ? Double.valueOf(Double.parseDouble(distanceStr)) : JsonHelper.nullableDouble(object, distanceStr);

		// Country is not read from the response and is passed as null.
		return new NTIdentifyResult(branch, catCode, localCatCode, null, distance, houseNo, nameEnglish,
				nameLocal, number, nostraId, postCode, phoneNumber, adminLevel1, adminLevel2,
				adminLevel3, adminLevel4);
	}
}
