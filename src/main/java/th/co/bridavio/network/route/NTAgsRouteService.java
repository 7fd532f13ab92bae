package th.co.bridavio.network.route;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Provides a arcgis format set of methods that find the best routes between a series of
 * geographic locations. This service, also known as the Route Task, determines the order of
 * travel (the sequence) that minimizes the total travel time or travel distance of a route
 * according to your criteria. The service solves for both closed routes and open-ended routes,
 * in which the start and end locations differ.
 * <ul>
 * <li>A delivery vehicle route to deliver a package to many destinations.</li>
 * <li>A waste management routing problem in which garbage trucks need to pick up waste at
 * designated locations.</li>
 * <li>A search and rescue problem in which an emergency helicopter needs to find the quickest
 * route through a set of rescue locations.</li>
 * <li>A trip-planning problem where a user wants to visit specified locations in the shortest
 * time possible.</li>
 * </ul>
 */
public class NTAgsRouteService {
    /**
     * The Route endpoint, shared by the synchronous and asynchronous calls.
     */
    private static final String URL = "https://api.mapservice.example/service/v2/Network/Route";

    /**
     * The converter is stateless and shared by all requests. Its null return for error responses
     * becomes the service result.
     */
    private static final NTResultConverter<NTAgsRouteResult> resultConverter = new NTResultConverter<NTAgsRouteResult>() {
        @Override
        public NTAgsRouteResult convertResult(JSONObject jResult) {
            return NTAgsRouteResult.fromJson(jResult);
        }
    };

    /**
     * The class is not final, but the private constructor blocks both instantiation and outside
     * subclassing.
     */
    private NTAgsRouteService() {}

    /**
     * Executes Route service for arcgis format synchronously.
     *
     * @param parameter Specifies the parameter for Route service.
     *
     * @return Result of this service. If there is no result or the error message of the
     *         result is not null then it will return null.
     *
     * @throws NTServiceException if error occurs.
     *
     * @throws NullPointerException if the {@code parameter} is null.
     */
    public static NTAgsRouteResult execute(NTAgsRouteParameter parameter) throws NTServiceException {
        // Rejects null before toJson runs. Taking NTAgsRouteParameter ensures returnedAGSResult is
        // true, matching the converter's format.
        Objects.requireNonNull(parameter, "NTAgsRouteParameter cannot be null.");
        return (NTAgsRouteResult) NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
    }

    /**
     * Executes Route service for arcgis format asynchronously.
     *
     * @param parameter Specifies the parameter for Route service.
     * @param callback Callback that will be run on completed, error, or cancelled.
     *
     * @throws NullPointerException if the {@code parameter} or the {@code callback} is null.
     */
    public static void executeAsync(NTAgsRouteParameter parameter, ServiceRequestListener<NTAgsRouteResult> callback) {
        // Both arguments are checked on the caller's thread before any asynchronous work starts.
        if (parameter == null || callback == null) {
            throw new NullPointerException("NTAgsRouteParameter or ServiceRequestListener cannot be null.");
        }
        NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, callback);
    }
}
