package th.co.bridavio.search.route;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Searches for a place using the Search Service along a route.
 */
public class NTSearchAlongRouteService {
    /**
     * One stateless converter is shared by every call.
     */
    private static final NTResultConverter<NTSearchAlongRouteResultSet> resultConverter = new NTResultConverter<NTSearchAlongRouteResultSet>() {
        @Override
        public NTSearchAlongRouteResultSet convertResult(JSONObject jsObject) {
            return NTSearchAlongRouteResultSet.fromJson(jsObject);
        }
    };

	private static final String URL = "https://api.mapservice.example/service/v2/Location/SearchAlongRoute";
    
    /**
     * Only static methods are offered; instances are never created.
     */
    private NTSearchAlongRouteService() {}

    /**
     * Calls the Search Service along a route synchronously.
     * @param parameter The parameter to be passed to the web service.
     * @return A new instance of {@link NTSearchAlongRouteResultSet} containing the result from the web service.
     * @throws NTServiceException
     */
    public static @Nullable NTSearchAlongRouteResultSet execute(@NonNull NTSearchAlongRouteParameter parameter) throws NTServiceException {
        // Fails with NullPointerException before any request is made. If toJson returns null, that
        // null is passed on as the body.
        Objects.requireNonNull(parameter,"NTSearchAlongRouteParameter cannot be null.");
        return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
    }

    /**
     * Calls the Search Service along a route asynchronously.
     * @param parameter The parameter to be passed to the web service.
     * @param listener The {@link ServiceRequestListener} used to monitor the progress of the call.
     */
    public static void executeAsync(@NonNull NTSearchAlongRouteParameter parameter, @NonNull ServiceRequestListener<NTSearchAlongRouteResultSet> listener) {
        // Both arguments are checked before anything is sent.
        if (parameter == null || listener == null)
            throw new NullPointerException("NTLocationSearchParameter or ServiceRequestListener cannot be null.");

        // toJson runs on the calling thread, so changes to the parameter after this call are not
        // sent.
        NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
    }
}
