package th.co.bridavio.info.category;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;

/**
 * The result set of using {@link NTLocalCategoryParameter} to {@link NTLocalCategoryService#execute(NTLocalCategoryParameter)} service.
 * <p>
 * To get the list of category, use {@link #getResults()} method.
 * 
 */
public class NTLocalCategoryResultSet extends NTResult
{
    /**
     * One entry per element of the response's results array, in response order.
     */
    private NTLocalCategoryResult[] results;
    
    private NTLocalCategoryResultSet(NTLocalCategoryResult[] results)
    {
        this.results = results;
    }
    
    /**
     * Convert JSON to {@link NTLocalCategoryResultSet} class.
     * 
     * @param JSON A {@link JSONObject} that represent this class.
     * 
     * @return An {@link NTLocalCategoryResultSet} object.
     */
    public static NTLocalCategoryResultSet fromJson(JSONObject JSON)
    {
        if(JSON == null)
            return null;
        
        // Any errorMessage value other than JSON null yields null, even when results are present.
        if(!JSON.isNull("errorMessage"))
            return null;
        
        // Missing or JSON-null results give null, while an empty array gives an empty result set.
        if(JSON.isNull("results"))
            return null;
        
        JSONArray results = JSON.optJSONArray("results");
        
        NTLocalCategoryResult[] resultSet = new NTLocalCategoryResult[results.length()];
        
        // A non-object element becomes a null entry, because optJSONObject yields null and
        // fromJson passes it through.
        for(int i = 0; i < results.length(); i++)
            resultSet[i] = NTLocalCategoryResult.fromJson(results.optJSONObject(i));
        
        return new NTLocalCategoryResultSet(resultSet);
    }
    
    /**
     * Get the list of local category.
     * 
     * @return An array of {@link NTLocalCategoryResult}.
     */
    public NTLocalCategoryResult[] getResults()
    {
        return results;
    }
}
