/*
 * Holds the keyword, result count and country code for an autocomplete request and turns them into
 * the JSON body that the autocomplete search service sends. The constructor sets the keyword, and
 * the setters keep the count at 1 or more and the country inside a fixed set of codes. toJson
 * reads the current values each time it is called.
 */
package th.co.bridavio.search.autocomplete;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;

@SuppressWarnings("WeakerAccess")
public class NTAutoCompleteSearchParameter extends NTParameter {

    private String keyword;
    /**
     * Default of 5, sent under the key numReturn rather than under the field name.
     */
    private int numberOfResult = 5;
    private String country = "TH";   // TH

    public NTAutoCompleteSearchParameter(String keyword) {
        this.keyword = keyword;
    }

    public String getCountry() {
        return country;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getNumberOfResult() {
        return numberOfResult;
    }

    public void setCountry(String country) {
        // A null country throws NullPointerException here. Matching ignores case, so "sg" is
        // stored as "SG". Any code outside the nine listed, such as "US", falls back to "TH".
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

    public void setNumberOfResult(int numberOfResult) {
        // Clamps to at least 1, so 0 or -3 becomes 1.
        this.numberOfResult = Math.max(1, numberOfResult);
    }

    @Override
    public JSONObject toJson() {
        // A null keyword makes put drop the "keyword" key instead of writing null. If a
        // JSONException occurs, the caller gets null rather than an exception.
        try {
            JSONObject json = new JSONObject()
                    .put("keyword", keyword)
                    .put("numReturn", numberOfResult)
                    .put("country", country);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
