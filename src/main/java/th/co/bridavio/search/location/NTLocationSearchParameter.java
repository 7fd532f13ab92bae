/*
 * Holds the filters for a location search and turns them into the JSON request body. Callers build
 * it with a keyword and, optionally, category codes, change fields through the setters, and the
 * location search service then calls toJson. The setters for result count, page and radius clamp
 * their input, and setCountry maps unknown codes to TH. As a result, toJson sends only in-range
 * values for those four fields.
 */
package th.co.bridavio.search.location;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.common.NTPoint;
import th.co.bridavio.util.Strings;

@SuppressWarnings("WeakerAccess")
public class NTLocationSearchParameter extends NTParameter {

    private String keyword;
    /**
     * Sent as a single string by joining the codes with "|"; a null array is sent as "".
     */
    private String[] categoryCodes;
    private String[] localCategoryCodes;
    /**
     * When null, toJson leaves out lat and lon entirely, but radius is still sent.
     */
    private NTPoint point = null;
    /**
     * Default of 1, and setRadius keeps it at 0 or more.
     */
    private int radius = 1;
    private String adminLevel1;
    private String adminLevel2;
    private String adminLevel3;
    private String adminLevel4;
    private String country = "TH";   // TH
    private String postcode;
    private String houseNumber;
    private String telephone;
    private int numberOfResult = 5;
    private int pageNumber = 1;

    /**
     * With only a keyword, both code arrays stay null and are sent as empty catCode and
     * localCatCode strings.
     */
    public NTLocationSearchParameter(String keyword) {
        this.keyword = keyword;
    }

    public NTLocationSearchParameter(String keyword, String[] categoryCodes) {
        this.keyword = keyword;
        this.categoryCodes = categoryCodes;
    }

    public NTLocationSearchParameter(String keyword, String[] categoryCodes, String[] localCategoryCodes) {
        this.keyword = keyword;
        this.categoryCodes = categoryCodes;
        this.localCategoryCodes = localCategoryCodes;
    }

    public String getAdminLevel1() {
        return adminLevel1;
    }

    public String getAdminLevel2() {
        return adminLevel2;
    }

    public String getAdminLevel3() {
        return adminLevel3;
    }

    public String getAdminLevel4() {
        return adminLevel4;
    }

    public String[] getCategoryCodes() {
        return categoryCodes;
    }

    public String getCountry() {
        return country;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getKeyword() {
        return keyword;
    }

    public String[] getLocalCategoryCodes() {
        return localCategoryCodes;
    }

    public int getNumberOfResult() {
        return numberOfResult;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public NTPoint getPoint() {
        return point;
    }

    public String getPostcode() {
        return postcode;
    }

    public int getRadius() {
        return radius;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setAdminLevel1(String adminLevel1) {
        this.adminLevel1 = adminLevel1;
    }

    public void setAdminLevel2(String adminLevel2) {
        this.adminLevel2 = adminLevel2;
    }

    public void setAdminLevel3(String adminLevel3) {
        this.adminLevel3 = adminLevel3;
    }

    public void setAdminLevel4(String adminLevel4) {
        this.adminLevel4 = adminLevel4;
    }

    public void setCategoryCodes(String[] categoryCodes) {
        this.categoryCodes = categoryCodes;
    }

    /**
     * A null argument throws NullPointerException. Matching ignores case, so "vn" becomes "VN",
     * and any code not listed, such as "JP", becomes "TH".
     */
    public void setCountry(String country) {
        switch (country.toUpperCase()) {
            case "BN":
                this.country = "BN";
                break;
            case "ID":
                this.country = "ID";
                break;
            case "KH":
                this.country = "KH";
                break;
            case "LA":
                this.country = "LA";
                break;
            case "MM":
                this.country = "MM";
                break;
            case "MY":
                this.country = "MY";
                break;
            case "PH":
                this.country = "PH";
                break;
            case "SG":
                this.country = "SG";
                break;
            case "VN":
                this.country = "VN";
                break;
            default:
                this.country = "TH";
                break;
        }
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLocalCategoryCodes(String[] localCategoryCodes) {
        this.localCategoryCodes = localCategoryCodes;
    }

    /**
     * Clamps to at least 1, for example 0 becomes 1; the value is sent as rowsPerPage.
     */
    public void setNumberOfResult(int numberOfResult) {
        this.numberOfResult = Math.max(1, numberOfResult);
    }

    /**
     * Pages start at 1, so 0 or a negative page becomes 1.
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = Math.max(1, pageNumber);
    }

    public void setPoint(NTPoint point) {
        this.point = point;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * Negative radii become 0; 0 itself is kept.
     */
    public void setRadius(int radius) {
        this.radius = Math.max(0, radius);
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    @Override
    public JSONObject toJson() {
        try {
            String catCode = "";
            String localCatCode = "";

            // The arrays are passed to Strings.join with "|" as the separator; an unset array
            // keeps the empty default.
            if (categoryCodes != null) {
                catCode = Strings.join("|", categoryCodes);
            }
            if (localCategoryCodes != null) {
                localCatCode = Strings.join("|", localCategoryCodes);
            }

            JSONObject json = new JSONObject();
            json.put("keyword", this.keyword);
            json.put("catCode", catCode);
            json.put("localCatCode", localCatCode);

            // The point's Y is sent as lat and its X as lon, so Y is taken as latitude.
            if (this.point != null) {
                json.put("lat", this.point.getY());
                json.put("lon", this.point.getX());
            }

            json.put("radius", this.radius);
            // org.json's put removes a key whose value is null, so unset admin levels, postcode,
            // house number and telephone are left out of the body rather than sent as null. The
            // same applies to a null keyword.
            json.put("adminLevel1", this.adminLevel1);
            json.put("adminLevel2", this.adminLevel2);
            json.put("adminLevel3", this.adminLevel3);
            json.put("adminLevel4", this.adminLevel4);
            // The JSON keys differ from the field names: postcode goes out as postCode and
            // houseNumber as houseNo.
            json.put("postCode", this.postcode);
            json.put("country", this.country);
            json.put("houseNo", this.houseNumber);
            json.put("telephone", this.telephone);

            json.put("rowsPerPage", this.numberOfResult);
            json.put("pageNumber", this.pageNumber);

            return json;
        } catch (JSONException e) {
            // Any JSONException raised while building the body is rethrown as
            // IllegalArgumentException with this message and the original as its cause.
            throw new IllegalArgumentException("Coordinates must be finite numbers.", e);
        }
    }
}
