/*
 * Sends a POI sum request and parses the reply into NTSumPoiResultSet, either blocking through
 * execute or through a listener with executeAsync. Both read the parameter's option to pick the
 * category or local category endpoint. They then pass the parameter's JSON and the shared
 * converter to NTServiceRequest.
 */
package th.co.bridavio.summation.poi;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

public final class NTSumPoiService {

    private final static String CATCODE_URL = "https://api.nostramap.com/service/v2/Location/SumPOIByCat";
    private final static String LOCAL_CATCODE_URL = "https://api.nostramap.com/service/v2/Location/SumPOIByLocalCat";

    /**
     * The converter holds no state and is shared by every call. It only delegates to
     * NTSumPoiResultSet.fromJson, so a body carrying an error message converts to null rather than
     * throwing.
     */
    private final static NTResultConverter<NTSumPoiResultSet> resultConverter =
            new NTResultConverter<NTSumPoiResultSet>() {
                @Override
                public NTSumPoiResultSet convertResult(JSONObject json) {
                    return NTSumPoiResultSet.fromJson(json);
                }
            };

    private NTSumPoiService() {
        // Nothing to do.
    }

    public static NTSumPoiResultSet execute(NTSumPoiParameter parameter)
            throws NTServiceException {
        if (parameter == null) {
            throw new NullPointerException(
                    "NTSumPoiByCategoryParameter cannot be null."
            );
        }

        // This choice must agree with the key chosen in NTSumPoiParameter.toJson. Both test the
        // same option, so category codes never go to the local category endpoint.
        final String url = (parameter.getOption() == NTSumPoiOption.SUM_BY_LOCAL_CATEGORY)
                ? LOCAL_CATCODE_URL : CATCODE_URL;

        return NTServiceRequest.execute(
                url, parameter.toJson(), resultConverter
        );
    }

    public static void executeAsync(NTSumPoiParameter parameter,
                                    ServiceRequestListener<NTSumPoiResultSet> listener) {
        if ((parameter == null) || (listener == null)) {
            throw new NullPointerException(
                    "NTSumPoiByCategoryParameter or ServiceRequestListener cannot be null."
            );
        }

        final String url = (parameter.getOption() == NTSumPoiOption.SUM_BY_LOCAL_CATEGORY)
                ? LOCAL_CATCODE_URL : CATCODE_URL;

        NTServiceRequest.executeAsync(
                url, parameter.toJson(), resultConverter, listener
        );
    }

}
