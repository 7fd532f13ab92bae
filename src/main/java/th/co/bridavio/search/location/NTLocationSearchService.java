package th.co.bridavio.search.location;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Search location by filling in the search keyword and other parameters. This service returns
 * the location from POI name keyword, the category code, the point
 * And other search radius. Search radius parameters.
 */
@SuppressWarnings("unused")
public final class NTLocationSearchService {

    private NTLocationSearchService() {}

    /**
     * Both the synchronous and the asynchronous call post to this endpoint.
     */
    private final static String URL = "https://api.nostramap.com/service/v2/Location/Search";

    /**
     * One stateless converter is shared by both calls. It returns null for error responses or
     * responses without "results".
     */
    private static final NTResultConverter<NTLocationSearchResultSet> resultConverter = new NTResultConverter<NTLocationSearchResultSet>() {
        @Override
        public NTLocationSearchResultSet convertResult(JSONObject json) {
            return NTLocationSearchResultSet.fromJson(json);
        }
    };

    /**
     * Execute location search synchronously.
     *
     * @param param {@link NTLocationSearchParameter} The object that contains search keyword,
     *              category code, point or other search radius
     * @return The {@link NTLocationSearchResultSet} object
     * containing a list of {@link NTLocationSearchResult} object
     * @throws NTServiceException occurs when an error happens during the service request
     */
    public static NTLocationSearchResultSet execute(NTLocationSearchParameter param)
            throws NTServiceException {
        // Fails with NullPointerException before any request is sent.
        Objects.requireNonNull(param, "NTLocationSearchParameter cannot be null.");

        return NTServiceRequest.execute(URL, param.toJson(), resultConverter);
    }

    /**
     * Execute location search in asynchronous manner.
     *
     * @param param    {@link NTLocationSearchParameter} The object that contains search keyword,
     *                 category code, point or other search radius
     * @param listener {@link ServiceRequestListener} The listener that listens to successful task
     *                 or task failure
     */
    public static void executeAsync(NTLocationSearchParameter param
            , ServiceRequestListener<NTLocationSearchResultSet> listener) {
        // Checked before the request is handed off, so a null argument throws from this call
        // itself and is never reported to the listener.
        if (param == null || listener == null) {
            throw new NullPointerException("NTLocationSearchParameter or ServiceRequestListener cannot be null.");
        }

        // The parameter is turned into JSON now, so changing param after this call does not alter
        // the request already started.
        NTServiceRequest.executeAsync(URL
                , param.toJson()
                , resultConverter
                , listener);
    }
}
