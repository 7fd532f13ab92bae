/*
 * Turns one JSON record from the location search response into a point of interest, together with
 * its location point and four route entrance points. fromJson reads each value by key, groups the
 * admin fields into NTAdministrative objects and the branch names into an NTBranch, and parses the
 * distance. It then calls the protected constructor, which hands the shared point-of-interest data
 * to NTPoi and keeps only the points in this class. NTLocationSearchResultSet calls fromJson once
 * for each element of the response's results array.
 */
package th.co.bridavio.search.location;


import org.json.JSONObject;

import th.co.bridavio.common.NTAdministrative;
import th.co.bridavio.common.NTBranch;
import th.co.bridavio.common.NTPoi;
import th.co.bridavio.common.NTPoint;
import th.co.bridavio.util.JsonHelper;

@SuppressWarnings("unused")
public class NTLocationSearchResult extends NTPoi {

    /**
     * Built from the record's LatLon text; entrancePoints holds the route points in slot order.
     */
    private NTPoint locationPoint = null;
    private NTPoint[] entrancePoints;

    /**
     * Passes the first sixteen arguments to NTPoi in the same order and keeps only the two point
     * arguments here. The getRoute methods need entrancePoints to have at least four elements.
     */
    protected NTLocationSearchResult(NTBranch branch,
                                     String categoryCode,
                                     String localCategoryCode,
                                     String description,
                                     Double distanceInKm,
                                     String houseNumber,
                                     String nameEnglish,
                                     String nameLocal,
                                     int no,
                                     String nostraId,
                                     String postcode,
                                     String telephone,

                                     NTAdministrative adminLevel1,
                                     NTAdministrative adminLevel2,
                                     NTAdministrative adminLevel3,
                                     NTAdministrative adminLevel4,

                                     NTPoint locationPoint,
                                     NTPoint[] entrancePoints) {
        super(branch,
                categoryCode,
                localCategoryCode,
                description,
                distanceInKm,
                houseNumber,
                nameEnglish,
                nameLocal,
                no,
                nostraId,
                postcode,
                telephone,
                adminLevel1,
                adminLevel2,
                adminLevel3,
                adminLevel4);
        this.locationPoint = locationPoint;
        this.entrancePoints = entrancePoints;
    }

    /**
     * Returns null when given null; otherwise builds a result from the record's keys as traced
     * below.
     */
    public static NTLocationSearchResult fromJson(JSONObject json) {
        if (json != null) {

            String averageDistance = null;
            String adminLevel1Code = null;
            String adminLevel2Code = null;
            String adminLevel3Code = null;
            String adminLevel1English = null;
            String adminLevel1Local = null;
            String adminLevel2English = null;
            String adminLevel2Local = null;
            String adminLevel3English = null;
            String adminLevel3Local = null;
            String adminLevel4English = null;
            String adminLevel4Local = null;
            String branchEnglish = null;
            String branchLocal = null;
            String categoryCode = null;
            String localCategoryCode = null;
            String houseNumber = null;
            String nameOfEnglish = null;
            String nameOfLocal = null;
            String nostraId = null;
            String postcode = null;
            String telephone = null;
            int no = 0;
            Double distance;
            NTPoint poiPoint = null;
            NTPoint[] entrance;

            adminLevel1Code = JsonHelper.optString(json, "AdminLevel1Code");
            adminLevel1English = JsonHelper.optString(json, "AdminLevel1_E");
            adminLevel1Local = JsonHelper.optString(json, "AdminLevel1_L");
            // The NTAdministrative arguments are code, then local name, then English name. The
            // local name comes before the English one, which is the opposite of NTBranch below.
            NTAdministrative adminLevel1 = new NTAdministrative(adminLevel1Code, adminLevel1Local, adminLevel1English);

            adminLevel2Code = JsonHelper.optString(json, "AdminLevel2Code");
            adminLevel2English = JsonHelper.optString(json, "AdminLevel2_E");
            adminLevel2Local = JsonHelper.optString(json, "AdminLevel2_L");
            NTAdministrative adminLevel2 = new NTAdministrative(adminLevel2Code, adminLevel2Local, adminLevel2English);

            adminLevel3Code = JsonHelper.optString(json, "AdminLevel3Code");
            adminLevel3English = JsonHelper.optString(json, "AdminLevel3_E");
            adminLevel3Local = JsonHelper.optString(json, "AdminLevel3_L");
            NTAdministrative adminLevel3 = new NTAdministrative(adminLevel3Code, adminLevel3Local, adminLevel3English);

            adminLevel4English = JsonHelper.optString(json, "AdminLevel4_E");
            adminLevel4Local = JsonHelper.optString(json, "AdminLevel4_L");
            // No code key is read for level 4, so the two-argument constructor gets only the local
            // and English names.
            NTAdministrative adminLevel4 = new NTAdministrative(adminLevel4Local, adminLevel4English);

            branchEnglish = JsonHelper.optString(json, "Branch_E");
            branchLocal = JsonHelper.optString(json, "Branch_L");
            // NTBranch takes the English name first, then the local name.
            NTBranch branch = new NTBranch(branchEnglish, branchLocal);

            categoryCode = JsonHelper.optString(json, "Catcode");
            localCategoryCode = JsonHelper.optString(json, "LocalCatCode");
            houseNumber = JsonHelper.optString(json, "HouseNo");
            nameOfEnglish = JsonHelper.optString(json, "Name_E");
            nameOfLocal = JsonHelper.optString(json, "Name_L");
            nostraId = JsonHelper.optString(json, "NostraId");
            postcode = JsonHelper.optString(json, "PostCode");
            telephone = JsonHelper.optString(json, "Telephone");

            // org.json's optInt returns 0 when "No" is missing or not numeric.
            no = json.optInt("No");
            averageDistance = JsonHelper.optString(json, "dist");

            // When the dist text is not empty it is parsed directly, so "1.25" becomes 1.25, and
            // text that is not a number throws NumberFormatException out of fromJson. When it is
            // empty, the value comes from JsonHelper.nullableDouble instead.
            if (averageDistance.length() > 0) {
                distance = Double.parseDouble(averageDistance);
            } else
                distance = JsonHelper.nullableDouble(json, averageDistance);

            // org.json's optString returns an empty string when LatLon is missing, so
            // createFromString gets empty text rather than null.
            poiPoint = NTPoint.createFromString(json.optString("LatLon"));

            // Each route point keeps its own slot, 1 to 4, so getRoute3 is always Route3; one that
            // does not parse to a point is null.
            NTPoint route1 = NTPoint.createFromString(json.optString("LatLon_Route1"));
            NTPoint route2 = NTPoint.createFromString(json.optString("LatLon_Route2"));
            NTPoint route3 = NTPoint.createFromString(json.optString("LatLon_Route3"));
            NTPoint route4 = NTPoint.createFromString(json.optString("LatLon_Route4"));
            // Always four elements, in the order Route1 to Route4, which matches the indexes 0 to
            // 3 that the getters read.
            entrance = new NTPoint[]{route1, route2, route3, route4};

            // The description is always passed as null, because the record has no description key
            // that is read here.
            NTLocationSearchResult location = new NTLocationSearchResult(branch,
                    categoryCode,
                    localCategoryCode,
                    null,
                    distance,
                    houseNumber,
                    nameOfEnglish,
                    nameOfLocal,
                    no,
                    nostraId,
                    postcode,
                    telephone,
                    adminLevel1,
                    adminLevel2,
                    adminLevel3,
                    adminLevel4,
                    poiPoint,
                    entrance);

            return location;

        } else
            return null;


    }


    public NTPoint getLocationPoint() {
        return locationPoint;
    }

    /**
     * Each getRoute method returns whatever createFromString produced for that route, which may be
     * null.
     */
    public NTPoint getRoute1() {
        return entrancePoints[0];
    }

    public NTPoint getRoute2() {
        return entrancePoints[1];
    }

    public NTPoint getRoute3() {
        return entrancePoints[2];
    }

    public NTPoint getRoute4() {
        return entrancePoints[3];
    }


}
