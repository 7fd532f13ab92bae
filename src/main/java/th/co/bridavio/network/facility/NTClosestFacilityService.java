package th.co.bridavio.network.facility;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * Provides a set of methods to compute routes from incidents to the closest facilities or from
 * facilities to the closest incidents. You can use service properties to choose the number of
 * locations to find and the direction of travel between the facilities and the incidents.
 * Additional properties allow you to obtain driving directions for these routes. Typical CLOSEST
 * FACILITY problems include:
 * <ul>
 * <li>Finding the closest hospital to any address.</li>
 * <li>Selecting from a list of emergency services to dispatch to an accident scene.</li>
 * <li>Selecting from several call centers the one with the least amount of travel time.</li>
 * <li>Finding the police station that can reach an accident scene within 3 minutes.</li>
 * <li>Sending an ambulance from a hospital in order to reach multiple different incidents.</li>
 * </ul>
 */
public final class NTClosestFacilityService {
    private static final String URL = "https://api.mapservice.example/service/v2/Network/ClosestFacility";

    /**
     * The converter is stateless and shared by every request from this class. Its null return for
     * error responses becomes the service result.
     */
    private static final NTResultConverter<NTClosestFacilityResultSet> resultConverter = new NTResultConverter<NTClosestFacilityResultSet>() {
        @Override
        public NTClosestFacilityResultSet convertResult(JSONObject jResult) {
            return NTClosestFacilityResultSet.fromJson(jResult);
        }
    };

    /**
     * Only static methods are used; the private constructor blocks instantiation.
     */
    private NTClosestFacilityService() {}

    /**
     * Executes ClosestFacility service synchronously.
     *
     * @param parameter Specifies the parameter for ClosestFacility service.
     *
     * @return Result of this service. If there is no result or the error message of the
     *         result is not null then it will return null.
     *
     * @throws NTServiceException if error occurs.
     *
     * @throws NullPointerException if the {@code parameter} is null.
     */
    public static NTClosestFacilityResultSet execute(NTClosestFacilityParameter parameter) throws NTServiceException {
        // Rejects null before toJson runs. A null from toJson itself is passed on unchecked.
        Objects.requireNonNull(parameter, "NTClosestFacilityParameter cannot be null.");
        return (NTClosestFacilityResultSet) NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
    }

    /**
     * Executes ClosestFacility service asynchronously.
     *
     * @param parameter Specifies the parameter for ClosestFacility service.
     * @param callback Callback that will be run on completed, error, or cancelled.
     *
     * @throws NullPointerException if the {@code parameter} or the {@code callback} is null.
     */
    public static void executeAsync(NTClosestFacilityParameter parameter,
                                    ServiceRequestListener<NTClosestFacilityResultSet> callback) {
        // Both arguments are checked on the caller's thread before any asynchronous work starts,
        // so a null never reaches the callback.
        if (parameter == null || callback == null) {
            throw new NullPointerException("NTClosestFacilityParameter or ServiceRequestListener cannot be null.");
        }
        NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, callback);
    }
}
