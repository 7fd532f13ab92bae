package th.co.bridavio.info.category;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

/**
 * The result set of using {@link NTCategoryService} to {@link NTCategoryService#execute()} service.
 * <p>
 * To get the list of category, use {@link #getResults()} method.
 * 
 */
public class NTCategoryResultSet extends NTResult
{
    private NTCategoryResult[] results;
    
    private NTCategoryResultSet(NTCategoryResult[] results)
    {
        this.results = results;
    }
    
    /**
     * Convert JSON to {@link NTCategoryResultSet} class.
     * 
     * @param JSON A {@link JSONObject} that represent this class.
     * 
     * @return An {@link NTCategoryResultSet} object.
     */
    public static NTCategoryResultSet fromJson(JSONObject JSON)
    {
        if(JSON == null)
            return null;
        
        // Any errorMessage value other than JSON null turns the response into null, even alongside
        // results.
        if(!JSON.isNull("errorMessage"))
            return null;
        
        // Missing or JSON-null results give null, while an empty array gives an empty result set.
        if(JSON.isNull("results"))
            return null;
        
        JSONArray results = JSON.optJSONArray("results");
        
        NTCategoryResult[] resultSet = new NTCategoryResult[results.length()];
        
        // A non-object element becomes a null entry through optJSONObject and fromJson.
        for(int i = 0; i < results.length(); i++)
            resultSet[i] = NTCategoryResult.fromJson(results.optJSONObject(i));
        
        return new NTCategoryResultSet(resultSet);
    }
    
    /**
     * Get the list of category.
     * 
     * @return An array of {@link NTCategoryResult}.
     */
    public NTCategoryResult[] getResults()
    {
        return results;
    }
}
