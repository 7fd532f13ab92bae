package th.co.bridavio.info.category;

import java.util.Objects;

import org.json.JSONObject;

import th.co.bridavio.NTResultConverter;
import th.co.bridavio.NTServiceException;
import th.co.bridavio.NTServiceRequest;
import th.co.bridavio.ServiceRequestListener;

/**
 * The service class used to get the local category information of a country, such as local and English names, category code and local
 * category code.
 * <p>
 * The following example is to get all the available local category information in Thailand,
 * </p>
 * 
 * <pre>
 * {@code
 * NTLocalCategoryParameter parameter = new NTLocalCategoryParameter();
 * parameter.setCountry("TH");
 * 
 * NTLocalCategoryService.executeAsync(parameter, new ServiceRequestListener<NTLocalCategoryResultSet>()
 * {
 *      public void onServiceDone(NTLocalCategoryResultSet resultSet)
 *      {
 *          NTLocalCategoryResult[] results = resultSet.getResults();
 *          
 *          for(NTLocalCategoryResult result : results)
 *              Log.v("SERVICE", result.getCategoryCode() + " : " + result.getLocalName() + " : " + result.getEnglishName() + " : " + result.getLocalCategoryCode());
 *      }
 *      
 *      public void onServiceFailed(NTServiceException exception)
 *      {
 *          exception.printStackTrace();
 *      }
 * });
 * }
 * </pre>
 */
public final class NTLocalCategoryService
{
    /**
     * Endpoint for the local category query, with the body built from
     * NTLocalCategoryParameter.toJson.
     */
    private final static String URL = "https://api.nostramap.com/service/v2/GeoLocation/QueryLocalCategory";
    
    /**
     * Stateless, so one instance serves every call.
     */
    private final static NTResultConverter<NTLocalCategoryResultSet> resultConverter = new NTResultConverter<NTLocalCategoryResultSet>()
            {
                @Override
                public NTLocalCategoryResultSet convertResult(JSONObject JSON)
                {
                    return NTLocalCategoryResultSet.fromJson(JSON);
                }
            };
    
    /**
     * Static-only entry point that is never instantiated.
     */
    private NTLocalCategoryService() { }
    
    /**
     * Execute the {@link NTLocalCategoryParameter} specified as parameter synchronously.
     * 
     * @param parameter An {@link NTLocalCategoryParameter} object specifying the search information.
     * 
     * @return An {@link NTLocalCategoryResultSet} object.
     * 
     * @throws NullPointerException if {@link NTLocalCategoryParameter} is {@code null}.
     * @throws NTServiceException If there is an error occurred in the service.
     */
    public static NTLocalCategoryResultSet execute(NTLocalCategoryParameter parameter) throws NTServiceException
    {
        // Checked before toJson so that a null parameter fails here with this message.
        Objects.requireNonNull(parameter, "NTLocalCategoryCodeParameter cannot be null.");
        
        // The converter returns null for a response with an errorMessage or without results.
        return NTServiceRequest.execute(URL, parameter.toJson(), resultConverter);
    }
    
    /**
     * Execute the {@link NTLocalCategoryParameter} specified as parameter asynchronously. Result can be monitored via {@link ServiceRequestListener}
     * specified as parameter as well.
     * 
     * @param parameter An {@link NTLocalCategoryParameter} object specifying the search information.
     * @param listener A {@link ServiceRequestListener} that monitors the result.
     * 
     * @throws NullPointerException if {@link NTLocalCategoryParameter} or {@link ServiceRequestListener} object is {@code null}.
     */
    public static void executeAsync(NTLocalCategoryParameter parameter, ServiceRequestListener<NTLocalCategoryResultSet> listener)
    {
        // Both nulls are rejected on the calling thread before any request starts, rather than
        // reported through the listener.
        if(parameter == null || listener == null)
            throw new NullPointerException("NTLocalCategoryCodeParameter of ServiceRequestListener cannot be null.");
        
        // toJson runs on the calling thread, so later changes to the parameter do not reach this
        // request.
        NTServiceRequest.executeAsync(URL, parameter.toJson(), resultConverter, listener);
    }
}
