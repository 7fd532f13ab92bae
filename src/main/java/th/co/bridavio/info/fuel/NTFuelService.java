/*
 * Sends a fuel price request to one of two endpoints, chosen by the parameter's search mode, and
 * turns the JSON reply into an NTFuelResultSet through a shared converter. execute blocks and
 * returns what NTServiceRequest.execute gives back. executeAsync passes the same URL, body and
 * converter, plus the listener, to NTServiceRequest.executeAsync. On an unknown mode, execute
 * throws NTServiceException with code 400, while executeAsync reports the same message and code
 * through listener.onError and returns without sending anything.
 */
package th.co.bridavio.info.fuel;

import androidx.annotation.NonNull;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Use when want to get fuel information.
 * <br><br>
 * {@link #ADMIN_SEARCH_URL} to get information by admin level 1 and level 2.<br>
 * {@link #LOCATION_SEARCH_URL} to get information by coordinate.<br>
 */
public final class NTFuelService {

    private static final String ADMIN_SEARCH_URL = "https://api.nostramap.com/service/v2/GeoLocation/GetFuelPriceByAdmin";
    private static final String LOCATION_SEARCH_URL = "https://api.nostramap.com/service/v2/GeoLocation/GetFuelPriceByPoint";
    /**
     * One stateless converter is shared by all calls; it can yield null for an error reply or a
     * reply without results.
     */
    private static final NTResultConverter<NTFuelResultSet> resultConverter = new NTResultConverter<NTFuelResultSet>() {
        @Override
        public NTFuelResultSet convertResult(JSONObject json) {
            return NTFuelResultSet.fromJson(json);
        }
    };

    private NTFuelService() {}

    /**
     * @param parameter data to search.
     *
     * @return information result.
     */
    public static NTFuelResultSet execute(@NonNull NTFuelParameter parameter) throws NTServiceException {
        // A null parameter fails here with NullPointerException before any URL is chosen.
        Objects.requireNonNull(parameter, "NTFuelParameter cannot be null.");
        final String url;
        switch (parameter.getSearchOption()) {
            case NTFuelSearchOption.SEARCH_BY_ADMINISTRATIVE:
                url = ADMIN_SEARCH_URL;
                break;
            case NTFuelSearchOption.SEARCH_BY_LOCATION:
                url = LOCATION_SEARCH_URL;
                break;
            default:
                throw new NTServiceException("No service provided", 400);
        }
        // toJson runs here and can return null for a non-finite coordinate; that null is passed on
        // as the request body.
        return NTServiceRequest.execute(url, parameter.toJson(), resultConverter);
    }

    /**
     * @param parameter data to search.
     * @param listener  listener for check fuel information.
     */
    public static void executeAsync(@NonNull NTFuelParameter parameter, @NonNull ServiceRequestListener<NTFuelResultSet> listener) {
        // Null arguments throw at once on the calling thread instead of being reported to the
        // listener.
        if (parameter == null || listener == null) {
            throw new NullPointerException("NTFuelParameter or ServiceRequestListener cannot be null.");
        }

        final String url;
        switch (parameter.getSearchOption()) {
            case NTFuelSearchOption.SEARCH_BY_ADMINISTRATIVE:
                url = ADMIN_SEARCH_URL;
                break;
            case NTFuelSearchOption.SEARCH_BY_LOCATION:
                url = LOCATION_SEARCH_URL;
                break;
            default:
                listener.onError("No service provided", 400);
                return;
        }

        // The result or error reaches the listener; this method returns before the reply arrives.
        NTServiceRequest.executeAsync(url, parameter.toJson(), resultConverter, listener);
    }
}
