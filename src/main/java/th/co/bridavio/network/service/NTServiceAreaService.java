package th.co.bridavio.network.service;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * NTServiceAreaService provides service for finding service area.
 */
public final class NTServiceAreaService
{
    /**
     * This is the same endpoint as NTAgsServiceAreaService. NTServiceAreaParameter sends
     * returnedAGSResult=false, which selects the "results.area" form parsed here.
     */
    private static final String URL = "https://api.mapservice.example/service/v2/Network/ServiceArea";
    private static final NTResultConverter<NTServiceAreaResultSet> resultConverter = new NTResultConverter<NTServiceAreaResultSet>()
    {
        @Override
        public NTServiceAreaResultSet convertResult(JSONObject result)
        {
            // A null response body passes through as a null result.
            if (result == null)
                return null;

            // Also null when the body has an errorMessage or no "results".
            return NTServiceAreaResultSet.fromJson(result);
        }
    };

    /**
     * Holds only static methods and is never instantiated.
     */
    private NTServiceAreaService()
    {
    }

    /**
     * Find service area.
     *
     * @param parameter A  NTServiceAreaParameter instance containing query information.
     * @return A NTServiceAreaResultSet instance containing result from service.
     * @throws NullPointerException If given parameter is null.
     * @throws NTServiceException A service exception occurred while executing the request, such as networking problem, authentication problem, or parsing problem.
     */
    public static NTServiceAreaResultSet execute(NTServiceAreaParameter parameter) throws NTServiceException
    {
        if (parameter == null)
            throw new NullPointerException("NTServiceAreaParameter cannot be null.");

        // The body is built from parameter.toJson() at call time. Later changes to the parameter
        // do not affect this request.
        return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
    }


    /**
     * Find service area asynchronously.
     *
     * @param parameter A  NTServiceAreaParameter instance containing query information.
     * @param listener Listener receiving the result.
     * @throws NullPointerException If given parameter or listener is null.
     */
    public static void executeAsync(NTServiceAreaParameter parameter, ServiceRequestListener<NTServiceAreaResultSet> listener)
    {
        // Both arguments are checked before anything is sent, so a null listener fails at once.
        if ((parameter == null) || (listener == null))
            throw new NullPointerException("NTServiceAreaParameter or ServiceRequestListener cannot be null.");

        NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
    }

}
