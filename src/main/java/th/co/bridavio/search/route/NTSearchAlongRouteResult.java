/*
 * Turns one flat JSON object describing a place found along a route into an
 * NTSearchAlongRouteResult. fromJson reads each field by key and passes all values to the private
 * constructor, which hands them unchanged to NTLocationSearchResult. NTSearchAlongRouteResultSet
 * calls fromJson once for each entry of its "results" array.
 */
package th.co.bridavio.search.route;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import th.co.bridavio.common.NTAdministrative;
import th.co.bridavio.common.NTBranch;
import th.co.bridavio.common.NTPoint;
import th.co.bridavio.search.location.NTLocationSearchResult;
import th.co.bridavio.util.JsonHelper;

/**
 * Contains information about a place that matches the specified search criteria.
 */
public class NTSearchAlongRouteResult extends NTLocationSearchResult {

	/**
	 * Private, so fromJson is the only way to build an instance here.
	 */
	private NTSearchAlongRouteResult(@Nullable NTBranch branch, @Nullable String catCode, @Nullable String localCatCode, @Nullable String description, double distance, @Nullable String houseNo, @Nullable String nameInEnglish, @Nullable String nameInLocal, int no, @Nullable String nostraid, @Nullable String postCode, @Nullable String telephone, @Nullable NTAdministrative adminLevel1, @Nullable NTAdministrative adminLevel2, @Nullable NTAdministrative adminLevel3, @Nullable NTAdministrative adminLevel4, @Nullable NTPoint point, @Nullable NTPoint[] routes) {
		super(branch, catCode, localCatCode, description, distance, houseNo, nameInEnglish, nameInLocal, no, nostraid, postCode, telephone, adminLevel1, adminLevel2, adminLevel3, adminLevel4, point, routes);
	}

	/**
	 * Creates a new instance of {@code NTSearchAlongRouteResult} using data from specified {@link JSONObject}.
	 * @param jsObject The {@link JSONObject} having essential data to create the instance.
	 * @return A new instance of {@code NTSearchAlongRouteResult}.
	 */
	public static @Nullable NTSearchAlongRouteResult fromJson(@NonNull JSONObject jsObject) {
    	// A null input gives a null result. The result set passes optJSONObject(i), which is null
    	// for a non-object entry, so that array slot ends up null.
    	if (jsObject == null) return null;
    	
    	// Admin Level 1
    	String admCode = JsonHelper.optString(jsObject, "AdminLevel1Code");
    	String nameInEnglish = JsonHelper.optString(jsObject, "AdminLevel1_E");
    	String nameInLocal = JsonHelper.optString(jsObject, "AdminLevel1_L");
        // The constructor takes the local name before the English name, which is the reverse of
        // the order the keys are read in.
        NTAdministrative adm1 = new NTAdministrative(admCode, nameInLocal, nameInEnglish);
    	
    	// Admin Level 2
    	admCode = JsonHelper.optString(jsObject, "AdminLevel2Code");
    	nameInEnglish = JsonHelper.optString(jsObject, "AdminLevel2_E");
    	nameInLocal = JsonHelper.optString(jsObject, "AdminLevel2_L");
        NTAdministrative adm2 = new NTAdministrative(admCode, nameInLocal, nameInEnglish);
    	
    	// Admin Level 3
    	admCode = JsonHelper.optString(jsObject, "AdminLevel3Code");
    	nameInEnglish = JsonHelper.optString(jsObject, "AdminLevel3_E");
    	nameInLocal = JsonHelper.optString(jsObject, "AdminLevel3_L");
        NTAdministrative adm3 = new NTAdministrative(admCode, nameInLocal, nameInEnglish);
    	
    	// Admin Level 4
    	nameInEnglish = JsonHelper.optString(jsObject, "AdminLevel4_E");
    	nameInLocal = JsonHelper.optString(jsObject, "AdminLevel4_L");
        // Level 4 has no code key, so the two-argument constructor is used.
        NTAdministrative adm4 = new NTAdministrative(nameInLocal, nameInEnglish);
    	
    	// Branch
    	String branchName = JsonHelper.optString(jsObject, "Branch_E");
    	nameInLocal = JsonHelper.optString(jsObject, "Branch_L");
        NTBranch branch = new NTBranch(branchName, nameInLocal);

    	String catCode = JsonHelper.optString(jsObject, "Catcode");
    	String localCatCode = JsonHelper.optString(jsObject, "LocalCatCode");
    	String houseNo = JsonHelper.optString(jsObject, "HouseNo");
    	// nameInEnglish and nameInLocal were reused for the admin levels and the branch. They are
    	// read again here for the place itself, so these reads must stay after those blocks.
    	nameInEnglish = JsonHelper.optString(jsObject, "Name_E");
    	nameInLocal = JsonHelper.optString(jsObject, "Name_L");
    	String nostraid = JsonHelper.optString(jsObject, "NostraId");
    	String postCode = JsonHelper.optString(jsObject, "PostCode");
    	String telephone = JsonHelper.optString(jsObject, "Telephone");

    	// org.json optInt gives 0 when "No" is missing or not numeric.
    	int no = jsObject.optInt("No");

    	// 0 is passed as the fallback distance.
    	double distance = JsonHelper.nonNullDouble(jsObject, "dist", 0);

    	// org.json optString never returns null, so createFromString always gets a String.
    	NTPoint point = NTPoint.createFromString(jsObject.optString("LatLon"));
    	
    	// Location on route.
        NTPoint[] routes = {
            NTPoint.createFromString(jsObject.optString("LatLon_Route1")),
            NTPoint.createFromString(jsObject.optString("LatLon_Route2")),
            NTPoint.createFromString(jsObject.optString("LatLon_Route3")),
            NTPoint.createFromString(jsObject.optString("LatLon_Route4")) };
    	
    	// Description is always null, because no key is read for it. The routes array always has
    	// exactly four entries, one per LatLon_RouteN key, whether or not the key is present.
    	return new NTSearchAlongRouteResult(branch, catCode, localCatCode, null, distance, houseNo, nameInEnglish, nameInLocal, no, nostraid, postCode, telephone, adm1, adm2, adm3, adm4, point, routes);
    }
}
