package th.co.bridavio.info.category;

import org.json.JSONObject;

import th.co.bridavio.util.JsonHelper;

/**
 * The result class that contains the local category information, including its category code, local category code and local and English names.
 * 
 */
public class NTLocalCategoryResult
{
    private String categoryCode;
    private String localCategoryCode;
    private String englishName;
    private String localName;
    
    /**
     * The argument order puts the English name before the local name, the reverse of
     * NTCategoryResult; swapping them silently swaps what the getters return.
     */
    private NTLocalCategoryResult(String code, String nostraCode, String englishName, String localName)
    {
        this.categoryCode = code;
        this.localCategoryCode = nostraCode;
        this.englishName = englishName;
        this.localName = localName;
    }
    
    /**
     * Convert JSON to {@link NTLocalCategoryResult} class.
     * 
     * @param JSON A {@link JSONObject} that represent this class.
     * 
     * @return An {@link NTLocalCategoryResult} object.
     */
    public static NTLocalCategoryResult fromJson(JSONObject JSON)
    {
        // A null input gives null, which the result set stores as a null entry.
        if(JSON == null)
            return null;
        
        String code = JsonHelper.optString(JSON, "CatCode");
        // Read from LocalCatCode, the same string NTLocalCategoryParameter accepts as a sort mode.
        String nostraCode = JsonHelper.optString(JSON, "LocalCatCode");
        String englishName = JsonHelper.optString(JSON, "NameE");
        // The local name comes from NameL here, not from the NameT key that NTCategoryResult
        // reads.
        String localName = JsonHelper.optString(JSON, "NameL");
        
        return new NTLocalCategoryResult(code, nostraCode, englishName, localName);
    }
    
    /**
     * Get the category code.
     * 
     * @return A {@code String} value of the category code.
     */
    public String getCategoryCode()
    {
        return categoryCode;
    }
    
    /**
     * Get the English name of the category.
     * 
     * @return A {@code String} value of the English name.
     */
    public String getEnglishName()
    {
        return englishName;
    }
    
    /**
     * Get the local category code.
     * 
     * @return A {@code String} value of the local category code.
     */
    public String getLocalCategoryCode()
    {
        return localCategoryCode;
    }
    
    /**
     * Get the local name of the category.
     * 
     * @return A {@code String} value of the local name.
     */
    public String getLocalName()
    {
        return localName;
    }
}
