package th.co.bridavio.info.category;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * The service class used to get all category information such as local and English names and category code. This service does not have a parameter
 * class. 
 * <p>
 * Here is an example of how to obtain the category information,
 * </p>
 * 
 * <pre>
 * {@code
 * NTCategoryService.executeAsync(new ServiceRequestListener<NTCategoryResultSet>()
 * {
 *     public void onServiceDone(NTCategoryResultSet resultSet)
 *     {
 *         NTCategoryResult[] results = resultSet.getResults();
 *         
 *         for(NTCategoryResult result : results)
 *             Log.v("SERVICE", result.getCategoryCode() + " : " + result.getLocalName() + " : " + result.getEnglishName());
 *     }
 *     
 *     public void onServiceFailed(NTServiceException exception)
 *     {
 *         exception.printStackTrace();
 *     }
 * });
 * }
 * </pre>
 * 
 */
public final class NTCategoryService
{
    /** Category URL. */
    private final static String URL = "https://api.nostramap.com/service/v2/GeoLocation/QueryCategory";
    
    /**
     * Stateless, so one instance serves every call.
     */
    private final static NTResultConverter<NTCategoryResultSet> resultConverter = new NTResultConverter<NTCategoryResultSet>()
            {
                @Override
                public NTCategoryResultSet convertResult(JSONObject JSON)
                {
                    return NTCategoryResultSet.fromJson(JSON);
                }
            };
    
    /**
     * Static-only entry point that is never instantiated.
     */
    private NTCategoryService() { }
    
    /**
     * Execute the category query synchronously.
     * 
     * @return An {@link NTCategoryResultSet} object.
     * 
     * @throws NTServiceException If there is an error occurred in the service.
     */
    public static NTCategoryResultSet execute() throws NTServiceException
    {
        // The category query takes no parameter, so the request body is null.
        return NTServiceRequest.execute(URL, null, resultConverter);
    }
    
    /**
     * Execute the category query asynchronously. Result can be monitored via {@link ServiceRequestListener} specified as parameter.
     * 
     * @param listener A {@link ServiceRequestListener} that monitors the result.
     * 
     * @throws NullPointerException If {@link ServiceRequestListener} object is {@code null}.
     */
    public static void executeAsync(ServiceRequestListener<NTCategoryResultSet> listener)
    {
        // Rejected on the calling thread before any request starts, rather than reported through
        // the listener.
        Objects.requireNonNull(listener, "ServiceRequestListener cannot be null.");
        
        // Sends the same null body as the synchronous call; results arrive only through the
        // listener.
        NTServiceRequest.executeAsync(URL, null, resultConverter, listener);
    }
}
