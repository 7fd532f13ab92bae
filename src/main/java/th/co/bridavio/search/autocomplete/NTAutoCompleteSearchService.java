package th.co.bridavio.search.autocomplete;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

@SuppressWarnings("unused")
public final class NTAutoCompleteSearchService {

    /**
     * Static entry points only; not meant to be instantiated.
     */
    private NTAutoCompleteSearchService() {}

    private final static String URL = "https://api.nostramap.com/service/v2/Location/Autocomplete";

    /**
     * One stateless converter is shared by both calls. It returns null for error responses or
     * responses without "results".
     */
    private static final NTResultConverter<NTAutoCompleteSearchResultSet> resultConverter = new NTResultConverter<NTAutoCompleteSearchResultSet>() {
        @Override
        public NTAutoCompleteSearchResultSet convertResult(JSONObject json) {
            return NTAutoCompleteSearchResultSet.fromJson(json);
        }
    };

    /**
     * Execute Autocomplete search synchronously.
     *
     * @param param {@link NTAutoCompleteSearchParameter} The object that contains search keyword
     *              and other associated parameters
     * @return The {@link NTAutoCompleteSearchResultSet} object
     * containing a list of {@link String} results
     * @throws NTServiceException occurs when an error happens during the service request
     */
    public static NTAutoCompleteSearchResultSet execute(NTAutoCompleteSearchParameter param)
            throws NTServiceException {
        // Fails with NullPointerException before any request is sent.
        Objects.requireNonNull(param, "NTAutoCompleteParameter cannot be null.");
        return NTServiceRequest.execute(URL, param.toJson(), resultConverter);
    }

    /**
     * Execute Autocomplete search in asynchronous manner.
     *
     * @param param    {@link NTAutoCompleteSearchParameter} The object that contains search keyword
     *                 and other associated parameters
     * @param listener {@link ServiceRequestListener} The listener that listens to successful task
     *                 or task failure
     */
    public static void executeAsync(NTAutoCompleteSearchParameter param
            , ServiceRequestListener<NTAutoCompleteSearchResultSet> listener) {
        // Checked before the request is handed off, so a null argument throws from this call
        // itself and is never reported to the listener.
        if (param == null || listener == null) {
            throw new NullPointerException("NTAutoCompleteParameter or ServiceRequestListener cannot be null.");
        }
        // The parameter is turned into JSON now, so changing param after this call does not alter
        // the request.
        NTServiceRequest.executeAsync(URL, param.toJson(), resultConverter, listener);
    }

}
