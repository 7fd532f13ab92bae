package th.co.bridavio.network.service;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * NTAgsServiceAreaService provides service for finding service area.
 */
public final class NTAgsServiceAreaService
{
    /**
     * This is the same endpoint as NTServiceAreaService. The parameter's returnedAGSResult flag
     * decides the response shape.
     */
    private static final String URL = "https://api.mapservice.example/service/v2/Network/ServiceArea";
    private static final NTResultConverter<NTAgsServiceAreaResult> resultConverter = new NTResultConverter<NTAgsServiceAreaResult>()
    {
        @Override
        public NTAgsServiceAreaResult convertResult(JSONObject result)
        {
            // A null response body passes through as a null result.
            if (result == null)
                return null;

            // Also null when the body carries an errorMessage.
            return NTAgsServiceAreaResult.fromJson(result);
        }
    };

    /**
     * Holds only static methods and is never instantiated.
     */
    private NTAgsServiceAreaService()
    {
    }

    /**
     * Find service area.
     *
     * @param parameter A  NTAgsServiceAreaParameter instance containing query information.
     * @return A NTAgsServiceAreaResult instance containing result from service.
     * @throws NullPointerException If given parameter is null.
     * @throws NTServiceException A service exception occurred while executing the request, such as networking problem, authentication problem, or parsing problem.
     */
    public static NTAgsServiceAreaResult execute(NTAgsServiceAreaParameter parameter) throws NTServiceException
    {
        if (parameter == null)
            throw new NullPointerException("NTAgsServiceAreaParameter cannot be null.");

        // The body is built from parameter.toJson() at call time. Later changes to the parameter
        // do not affect this request.
        return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
    }


    /**
     * Find service area asynchronously.
     *
     * @param parameter A  NTAgsServiceAreaParameter instance containing query information.
     * @param listener Listener receiving the result.
     * @throws NullPointerException If given parameter or listener is null.
     */
    public static void executeAsync(NTAgsServiceAreaParameter parameter, ServiceRequestListener<NTAgsServiceAreaResult> listener)
    {
        if ((parameter == null) || (listener == null))
            throw new NullPointerException("NTAgsServiceAreaParameter or ServiceRequestListener cannot be null.");

        // Both arguments are checked before anything is sent, so a null listener fails at once.
        NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
    }

}
