/*
 * Holds the inputs for one fuel price lookup and turns them into the JSON request body. The
 * constructor that is used fixes the search mode: the two-code constructor selects administrative
 * search and the point constructor selects location search. NTFuelService reads that mode to
 * choose the endpoint. The public setters change only the stored values and never the mode, and
 * toJson writes every non-null field whatever the mode is.
 */
package th.co.bridavio.info.fuel;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.common.NTPoint;

/**
 * Search parameter for fuel prices, either by administrative codes or by location.
 */
public class NTFuelParameter extends NTParameter {
    /***********************************************
     * Mark: Private Property
     **********************************************/

    private String adminLevel1Code, adminLevel2Code;
    private NTPoint point;
    /**
     * NTFuelService reads this to choose the endpoint; each constructor assigns it explicitly, so
     * the initializer never decides the mode of a constructed object.
     */
    private int searchOption = NTFuelSearchOption.SEARCH_BY_LOCATION;

    /***********************************************
     * Mark: Init
     **********************************************/

    public NTFuelParameter(String adminLevel1Code, String adminLevel2Code) {
        super();
        this.adminLevel1Code = adminLevel1Code;
        this.adminLevel2Code = adminLevel2Code;
        this.searchOption = NTFuelSearchOption.SEARCH_BY_ADMINISTRATIVE;
    }

    public NTFuelParameter(NTPoint point) {
        super();
        this.point = point;
        this.searchOption = NTFuelSearchOption.SEARCH_BY_LOCATION;
    }

    /***********************************************
     * Mark: Getter
     **********************************************/

    public String getAdminLevel1Code() {
        return adminLevel1Code;
    }

    public String getAdminLevel2Code() {
        return adminLevel2Code;
    }

    public NTPoint getPoint() {
        return point;
    }

    public int getSearchOption() {
        return searchOption;
    }

    /***********************************************
     * Mark: Public
     **********************************************/

    public void setAdminLevel1Code(String adminLevel1Code) {
        this.adminLevel1Code = adminLevel1Code;
    }

    public void setAdminLevel2Code(String adminLevel2Code) {
        this.adminLevel2Code = adminLevel2Code;
    }

    public void setPoint(NTPoint point) {
        this.point = point;
    }

    /**
     * Any value other than SEARCH_BY_ADMINISTRATIVE is stored as SEARCH_BY_LOCATION, so a value of
     * 7 becomes 1; with the constructors, this keeps the field at one of the two constants.
     */
    protected void setSearchOption(@NTFuelSearchOption.Mode int searchOption) {
        if (searchOption == NTFuelSearchOption.SEARCH_BY_ADMINISTRATIVE) {
            this.searchOption = NTFuelSearchOption.SEARCH_BY_ADMINISTRATIVE;
        } else {
            this.searchOption = NTFuelSearchOption.SEARCH_BY_LOCATION;
        }
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // Null fields are left out of the body rather than sent as JSON null; if setters fill
            // both the codes and a point, all of them are sent together.
            if (adminLevel1Code != null) {
                json.put("adminLevel1", adminLevel1Code);
            }
            if (adminLevel2Code != null) {
                json.put("adminLevel2", adminLevel2Code);
            }
            if (point != null) {
                // The latitude comes from the point's y and the longitude from its x.
                json.put("lat", point.getY()).put("lon", point.getX());
            }
            return json;
        } catch (JSONException e) {
            // org.json's put rejects NaN or infinite doubles, so a non-finite coordinate makes
            // this method return null instead of a body.
            return null;
        }
    }
}
