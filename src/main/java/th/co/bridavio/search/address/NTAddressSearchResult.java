/*
 * Represents one address hit from the address search response. fromJson reads flat fields with
 * JsonHelper.getString and pairs the English and local names of three administrative levels and
 * the road into NTAdministrative objects. It parses the point from a "LatLon" string and hands
 * everything to a private constructor. The getters only expose the stored values.
 */
package th.co.bridavio.search.address;

import org.json.JSONObject;

import th.co.bridavio.common.NTAdministrative;
import th.co.bridavio.common.NTPoint;
import th.co.bridavio.util.JsonHelper;

/**
 * Result model of a single item in the result set of the Address Search Service.
 */
@SuppressWarnings("unused")
public class NTAddressSearchResult {
	private NTAdministrative adminLevel1;
	private NTAdministrative adminLevel2;
	private NTAdministrative adminLevel3;
	/**
	 * Holds the road, not a fourth administrative level: fromJson fills it from "Road_E" and
	 * "Road_L".
	 */
	private NTAdministrative adminLevel4;
	private String houseNo;
	private NTPoint point;
	private String moo;
	private String nostraId;
	private String postcode;
	private String englishSoiName;
	private String localSoiName;

	/**
	 * Private, so instances come only from fromJson. The trailing String parameters are
	 * positional, so houseNo, moo, nostraId, postcode and the two soi names must keep this order.
	 */
	private NTAddressSearchResult(NTAdministrative adminLevel1, NTAdministrative adminLevel2,
								  NTAdministrative adminLevel3, NTAdministrative adminLevel4,
								  NTPoint point, String houseNo, String moo, String nostraId, String postcode,
								  String englishSoiName, String localSoiName) {
		this.adminLevel1 = adminLevel1;
		this.adminLevel2 = adminLevel2;
		this.adminLevel3 = adminLevel3;
		this.adminLevel4 = adminLevel4;
		this.houseNo = houseNo;
		this.point = point;
		this.moo = moo;
		this.nostraId = nostraId;
		this.postcode = postcode;
		this.englishSoiName = englishSoiName;
		this.localSoiName = localSoiName;
	}

	public static NTAddressSearchResult fromJson(JSONObject json) {
		String adminLevel1Name = JsonHelper.getString(json, "AdminLevel1_E");
		String adminLevel1LocalName = JsonHelper.getString(json, "AdminLevel1_L");
		// NTAdministrative receives the local name first and the English name second, the reverse
		// of the order the names are read.
		NTAdministrative adminLevel1 = new NTAdministrative(adminLevel1LocalName, adminLevel1Name);

		String adminLevel2Name = JsonHelper.getString(json, "AdminLevel2_E");
		String adminLevel2LocalName = JsonHelper.getString(json, "AdminLevel2_L");
		NTAdministrative adminLevel2 = new NTAdministrative(adminLevel2LocalName, adminLevel2Name);

		String adminLevel3Name = JsonHelper.getString(json, "AdminLevel3_E");
		String adminLevel3LocalName = JsonHelper.getString(json, "AdminLevel3_L");
		NTAdministrative adminLevel3 = new NTAdministrative(adminLevel3LocalName, adminLevel3Name);

		String adminLevel4Name = JsonHelper.getString(json, "Road_E");
		String adminLevel4LocalName = JsonHelper.getString(json, "Road_L");
		NTAdministrative adminLevel4 = new NTAdministrative(adminLevel4LocalName, adminLevel4Name);

		String houseNo = JsonHelper.getString(json, "HouseNo");
		String moo = JsonHelper.getString(json, "Moo");
		String nostraId = JsonHelper.getString(json, "NostraId");
		String postCode = JsonHelper.getString(json, "PostCode");
		// These become englishSoiName and localSoiName through the constructor's last two
		// arguments.
		String soi = JsonHelper.getString(json, "Soi_E");
		String soiLocal = JsonHelper.getString(json, "Soi_L");

		String latLon = JsonHelper.getString(json, "LatLon");
		// The point is parsed only when "LatLon" yields a non-null string; otherwise getPoint
		// returns null.
		NTPoint point = latLon != null ? NTPoint.createFromString(latLon) : null;

		return new NTAddressSearchResult(adminLevel1, adminLevel2, adminLevel3, adminLevel4,
				point, houseNo, moo, nostraId,postCode, soi, soiLocal);
	}

	public NTAdministrative getAdminLevel1() {
		return adminLevel1;
	}

	public NTAdministrative getAdminLevel2() {
		return adminLevel2;
	}

	public NTAdministrative getAdminLevel3() {
		return adminLevel3;
	}

	public NTAdministrative getAdminLevel4() {
		return adminLevel4;
	}

	public String getEnglishSoiName() {
		return englishSoiName;
	}

	public String getHouseNo() {
		return houseNo;
	}

	public String getLocalSoiName() {
		return localSoiName;
	}

	public String getMoo() {
		return moo;
	}

	public String getNostraId() {
		return nostraId;
	}

	public NTPoint getPoint() {
		return point;
	}

	public String getPostcode() {
		return postcode;
	}
}
