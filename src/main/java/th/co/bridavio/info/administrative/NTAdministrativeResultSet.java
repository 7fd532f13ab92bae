package th.co.bridavio.info.administrative;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;
import th.co.bridavio.util.JsonHelper;

/**
 * The result set of using {@link NTAdministrativeParameter} to {@link NTAdministrativeService#execute(NTAdministrativeParameter)} service.
 * <p>
 * To get the list of administrative, use {@link #getResults()} method.
 * 
 */
public class NTAdministrativeResultSet extends NTResult
{
    /**
     * One entry per element of the response's results array, in response order.
     */
    private NTAdministrativeResult[] results;
    
    private NTAdministrativeResultSet(NTAdministrativeResult[] results)
    {
        this.results = results;
    }
    
    /**
     * Convert JSON to {@link NTAdministrativeResultSet} class.
     * 
     * @param JSON A {@link JSONObject} that represent this class.
     * 
     * @return An {@link NTAdministrativeResultSet} object.
     */
    public static NTAdministrativeResultSet fromJson(JSONObject JSON)
    {
        if(JSON == null)
            return null;
        
        // If JsonHelper returns a non-null errorMessage, the whole response becomes null, even
        // when results are present too.
        if(JsonHelper.getString(JSON, "errorMessage") != null)
            return null;
        
        // Missing or JSON-null results also give null, while an empty array gives an empty result
        // set.
        if(JSON.isNull("results"))
            return null;
        
        JSONArray results = JSON.optJSONArray("results");
        
        NTAdministrativeResult[] resultSet = new NTAdministrativeResult[results.length()];
        
        // An element that is not a JSON object becomes a null entry, because optJSONObject yields
        // null and fromJson passes it through.
        for(int i = 0; i < results.length(); i++)
            resultSet[i] = NTAdministrativeResult.fromJson(results.optJSONObject(i));
        
        return new NTAdministrativeResultSet(resultSet);
    }
    
    /**
     * Get the list of administrative.
     * 
     * @return An array of {@link NTAdministrativeResult}.
     */
    public NTAdministrativeResult[] getResults()
    {
        return results;
    }
}
