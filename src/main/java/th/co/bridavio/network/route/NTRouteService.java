package th.co.bridavio.network.route;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * It provides the Routing service and returns the calculated best route from your departure location to destination location or travel through multiple stops on the best route and sequence.
 */
public final class NTRouteService {

    /**
     * No one can initiate the service.
     */
    private NTRouteService() {}

    /**
     * Every request, blocking or async, is sent to this endpoint.
     */
    private static final String URL = "https://api.routing.example/service/v2/Network/Route";

    /**
     * Blocking call. Returns null when the response carries an error or has no results.
     */
    public static NTRouteResult execute(NTRouteParameter param) throws NTServiceException {
        Objects.requireNonNull(param, "NTRouteParameter cannot be null.");
        return (NTRouteResult) NTServiceRequest.execute(URL, param.toJson(), resultConverter);
    }

    public static void executeAsync(NTRouteParameter param, ServiceRequestListener<NTRouteResult> listener) {
        // Both arguments are checked before the request is started.
        if (param == null || listener == null) {
            throw new NullPointerException("NTRouteParameter or ServiceRequestListener cannot be null.");
        }
        NTServiceRequest.executeAsync(URL, param.toJson(), resultConverter, listener);
    }

    /**
     * Stateless converter shared by execute and executeAsync. All parsing goes through
     * NTRouteResult.fromJson.
     */
    private static final NTResultConverter<NTRouteResult> resultConverter = new NTResultConverter<NTRouteResult>() {
        @Override
        public NTRouteResult convertResult(JSONObject json) {
            return NTRouteResult.fromJson(json);
        }
    };
}
