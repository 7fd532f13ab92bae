/*
 * Builds the request body for a POI sum around a point: the constructor fixes codes, point and
 * option, setters adjust country and radius, and toJson serialises them. The option decides the
 * JSON key for the codes, and the service reads the same option to pick its endpoint.
 */
package th.co.bridavio.summation.poi;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.common.NTPoint;
import th.co.bridavio.util.Strings;

public class NTSumPoiParameter extends NTParameter {

    private String[] code;
    private String country = "TH";
    private NTPoint point;
    private double radius = -1.0;
    private int sumPoiOption = NTSumPoiOption.SUM_BY_CATEGORY;

    public NTSumPoiParameter(String[] code, double latitude, double longitude, int option) {
        super();

        this.code = code;
        // NTPoint takes longitude first, so x is longitude and y is latitude, which matches how
        // toJson reads them back.
        this.point = new NTPoint(longitude, latitude);

        setOption(option);
    }

    /**
     * Any value other than the two known options falls back to SUM_BY_CATEGORY, so an int such as
     * 5 silently becomes category summation.
     */
    private void setOption(@NTSumPoiOption.Mode int option) {
        switch (option) {
            case NTSumPoiOption.SUM_BY_CATEGORY:
            case NTSumPoiOption.SUM_BY_LOCAL_CATEGORY:
                this.sumPoiOption = option;
                break;
            default:
                this.sumPoiOption = NTSumPoiOption.SUM_BY_CATEGORY;
                break;
        }
    }

    public String[] getCode() {
        return this.code;
    }

    public String getCountry() {
        return this.country;
    }

    @NTSumPoiOption.Mode
    public int getOption() {
        return this.sumPoiOption;
    }

    public NTPoint getPoint() {
        return this.point;
    }

    public double getRadius() {
        return this.radius;
    }

    public void setCountry(String country) {
        // Input is upper-cased first, so "vn" is stored as "VN"; unlisted codes such as "US" reset
        // to "TH", and null throws from toUpperCase.
        final String upperCountry = country.toUpperCase();

        switch (upperCountry) {
            case "TH":
            case "MM":
            case "LA":
            case "KH":
            case "VN":
            case "SG":
            case "MY":
            case "BN":
            case "PH":
            case "ID":
                this.country = upperCountry;
                break;
            default:
                this.country = "TH";
                break;
        }
    }

    /**
     * The radius of area to execute Sum POI. The
     * default value is -1.
     */
    public void setRadius(double radius) {
        this.radius = radius;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = null;

        try {
            final String key = (this.sumPoiOption == NTSumPoiOption.SUM_BY_LOCAL_CATEGORY)
                    ? "localCatCode" : "catCode";
            String code = "";

            // A null code array is sent as an empty string; otherwise codes are joined with "|",
            // so {"A","B"} becomes "A|B".
            if (this.code != null) {
                code = Strings.join("|", this.code);
            }

            json = new JSONObject()
                    .put(key, code)
                    .put("lat", this.point.getY())
                    .put("lon", this.point.getX())
                    .put("radius", this.radius)
                    .put("country", this.country);
        } catch (JSONException e) {
            // JSONObject.put throws for NaN or infinite doubles, so a non-finite latitude,
            // longitude or radius ends up here.
            throw new IllegalArgumentException("Coordinates and radius must be finite numbers.", e);
        }

        return json;
    }

}
