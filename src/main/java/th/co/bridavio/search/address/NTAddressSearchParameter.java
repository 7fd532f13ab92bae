/*
 * Holds the inputs for an address search and renders them as request JSON in one of two shapes.
 * The constructor you choose fixes the mode, because no setter changes it later. The no-argument
 * constructor selects attribute search, whose fields come from the setters. The keyword
 * constructor selects keyword search. toJson dispatches on the mode, and both shapes carry the
 * result limit as "numreturn".
 */
package th.co.bridavio.search.address;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;

/**
 * Parameter for the Address Search Service.
 */
@SuppressWarnings("unused")
public class NTAddressSearchParameter extends NTParameter {
	private String adminLevel1;
	private String adminLevel2;
	private String adminLevel3;
	private String houseNo;
	private String moo;
	/**
	 * Limit used until setNumberOfResult receives a positive value.
	 */
	private int numberOfResult = 5;
	private String postcode;
	private String road;
	/**
	 * Matches the no-argument constructor's choice; only the keyword constructor changes it.
	 */
	private int searchOption = NTAddressSearchOption.SEARCH_BY_ATTRIBUTE;
	private String soi;
	private String keyword;

	/**
	 * Creates an instance of {@link NTAddressSearchParameter} specifying that it should perform
	 * an address search by attributes.
	 */
	public NTAddressSearchParameter() {
		this.searchOption = NTAddressSearchOption.SEARCH_BY_ATTRIBUTE;
	}

	/**
	 * Creates an instance of {@link NTAddressSearchParameter} specifying that it should perform
	 * an address search by keyword.
	 */
	public NTAddressSearchParameter(String keyword) {
		this.keyword = keyword;
		this.searchOption = NTAddressSearchOption.SEARCH_BY_KEYWORD;
	}

	public String getAdminLevel1() {
		return adminLevel1;
	}

	public void setAdminLevel1(String adminLevel1) {
		this.adminLevel1 = adminLevel1;
	}

	public String getAdminLevel2() {
		return adminLevel2;
	}

	public void setAdminLevel2(String adminLevel2) {
		this.adminLevel2 = adminLevel2;
	}

	public String getAdminLevel3() {
		return adminLevel3;
	}

	public void setAdminLevel3(String adminLevel3) {
		this.adminLevel3 = adminLevel3;
	}

	public String getHouseNo() {
		return houseNo;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setHouseNo(String houseNo) {
		this.houseNo = houseNo;
	}

	public String getMoo() {
		return moo;
	}

	public void setMoo(String moo) {
		this.moo = moo;
	}

	public int getNumberOfResult() {
		return numberOfResult;
	}

	/**
	 * Sets the maximum number of results to receive from the server.
	 *
	 * @param numberOfResult the maximum number of results to receive
	 */
	public void setNumberOfResult(int numberOfResult) {
		// Values of zero or below are ignored, so setNumberOfResult(0) after setNumberOfResult(10)
		// keeps 10.
		if (numberOfResult > 0) {
			this.numberOfResult = numberOfResult;
		}
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}

	public int getSearchOption() {
		return searchOption;
	}

	public String getSoi() {
		return soi;
	}

	public void setSoi(String soi) {
		this.soi = soi;
	}

	private JSONObject getSearchByAttributeJson() {
		try {
			// org.json drops a key whose value is null, so attributes never set are left out of
			// the request. Note that houseNo is sent as "house_no" and postcode as "postCode".
			return new JSONObject()
					.put("house_no", houseNo)
					.put("moo", moo)
					.put("soi", soi)
					.put("road", road)
					.put("adminLevel1", adminLevel1)
					.put("adminLevel2", adminLevel2)
					.put("adminLevel3", adminLevel3)
					.put("postCode", postcode)
					.put("numreturn", numberOfResult);
		} catch (JSONException e) {
			return null;
		}
	}

	private JSONObject getSearchByKeywordJson() {
		try {
			// In keyword mode only the keyword and the limit are sent; any attribute fields set
			// through the setters are ignored.
			return new JSONObject().put("keyword", keyword).put("numreturn", numberOfResult);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public JSONObject toJson() {
		if (searchOption == NTAddressSearchOption.SEARCH_BY_ATTRIBUTE) {
			return getSearchByAttributeJson();
		} else if (searchOption == NTAddressSearchOption.SEARCH_BY_KEYWORD) {
			return getSearchByKeywordJson();
		}

		return null;
	}
}
