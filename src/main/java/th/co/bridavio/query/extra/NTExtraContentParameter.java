/*
 * Carries the single place identifier sent to the extra-content service and serializes it as the
 * request body.
 */
package th.co.bridavio.query.extra;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;

public class NTExtraContentParameter extends NTParameter {

    private String nostraId;

    public NTExtraContentParameter(final String nostraId) {
        this.nostraId = nostraId;
    }

    public String getNostraId() {
        return nostraId;
    }

    public void setNostraId(final String nostraId) {
        this.nostraId = nostraId;
    }

    @Override
    public JSONObject toJson() {
        try {
            // Sent under the key nostraID; for a null id org.json's put removes the key, so an
            // empty object results.
            return new JSONObject().put("nostraID", nostraId);
        } catch (JSONException e) {
            return null;
        }
    }
}
