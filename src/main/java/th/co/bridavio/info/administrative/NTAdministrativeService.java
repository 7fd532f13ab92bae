package th.co.bridavio.info.administrative;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * The service class used to run administrative query for Thailand and other available countries. It can be used to get administrative zones such
 * as provinces of a country, districts of a province set with {@link NTAdministrativeParameter#setAdminLevel1(NTAdministrative)} method or
 * sub-districts of a district set with {@link NTAdministrativeParameter#setAdminLevel2(NTAdministrative)} method. Geometry information of
 * administration zone such as location center and envelope extent can also be obtained from the returning {@link NTAdministrativeResult} objects.
 * 
 * <p>
 * The following example is to get the list of provinces in Thailand,
 * </p>
 * 
 * <pre>
 * {@code
 * NTAdministrativeParameter parameter = new NTAdministrativeParameter();
 * parameter.setCountry("TH");
 * 
 * NTAdministrativeService.executeAsync(parameter, new ServiceRequestListener<NTAdministrativeResultSet>()
 * {
 *      public void onServiceDone(NTAdministrativeResultSet resultSet)
 *      {
 *          NTAdministrativeResult[] results = resultSet.getResults();
 *          
 *          for(NTAdministrativeResult result : results)
 *          {
 *              Log.v("SERVICE", result.getCode() + " : " + result.getLocalName() + " : " + result.getEnglishName());
 *              Log.v("SERVICE", "Geometry: " + result.getEnvelope());
 *          }
 *      }
 *      
 *      public void onServiceFailed(NTServiceException exception)
 *      {
 *          exception.printStackTrace();
 *      }
 * });
 * }
 * </pre>
 * 
 */
public final class NTAdministrativeService
{
    /**
     * Administration service URL.
     * 
     * @see #execute(NTAdministrativeParameter)
     * @see #executeAsync(NTAdministrativeParameter, ServiceRequestListener)
     */
    private final static String URL = "https://api.nostramap.com/service/v2/GeoLocation/QueryAdminCode";
    
    /**
     * Stateless, so one instance is shared by every call, whether synchronous or asynchronous.
     */
    private final static NTResultConverter<NTAdministrativeResultSet> resultConverter = new NTResultConverter<NTAdministrativeResultSet>()
            {
                @Override
                public NTAdministrativeResultSet convertResult(JSONObject JSON)
                {
                    return NTAdministrativeResultSet.fromJson(JSON);
                }
            };
    
    /**
     * Static-only entry point that is never instantiated.
     */
    private NTAdministrativeService() { }
    
    /**
     * Execute the {@link NTAdministrativeParameter} specified as parameter synchronously.
     * 
     * @param parameter An {@link NTAdministrativeParameter} object specifying the search information.
     * 
     * @return An {@link NTAdministrativeResultSet} object.
     * 
     * @throws NullPointerException if {@link NTAdministrativeParameter} is {@code null}.
     * @throws NTServiceException If there is an error occurred in the service.
     */
    public static NTAdministrativeResultSet execute(NTAdministrativeParameter parameter) throws NTServiceException
    {
        // Checked before toJson so that a null parameter fails here with this message.
        Objects.requireNonNull(parameter, "NTAdministrativeParameter cannot be null.");
        
        // Whatever NTAdministrativeResultSet.fromJson returns, including null for an error
        // response or missing results, is what the converter hands back.
        return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
    }
    
    /**
     * Execute the {@link NTAdministrativeParameter} specified as parameter asynchronously. Result can be monitored via {@link ServiceRequestListener}
     * specified as parameter as well.
     * 
     * @param parameter An {@link NTAdministrativeParameter} object specifying the search information.
     * @param listener A {@link ServiceRequestListener} that monitors the result.
     * 
     * @throws NullPointerException if {@link NTAdministrativeParameter} or {@link ServiceRequestListener} object is {@code null}.
     */
    public static void executeAsync(NTAdministrativeParameter parameter, ServiceRequestListener<NTAdministrativeResultSet> listener)
    {
        // Both nulls are rejected on the calling thread before any request starts, instead of
        // being reported through the listener.
        if(parameter == null || listener == null)
            throw new NullPointerException("NTAdministrativeParameter or ServiceRequestListener cannot be null.");
        
        // toJson runs here on the calling thread, so changing the parameter after this call does
        // not alter the request.
        NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
    }
}
