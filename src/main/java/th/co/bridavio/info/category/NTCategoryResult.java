package th.co.bridavio.info.category;

import org.json.JSONObject;

import th.co.bridavio.util.JsonHelper;

/**
 * The result class that contains the category information, including its code and local and English names.
 * 
 */
public class NTCategoryResult
{
    private String categoryCode;
    private String localName;
    private String englishName;
    
    /**
     * Private, so instances come only from fromJson. The argument order is code, local name,
     * English name.
     */
    private NTCategoryResult(String code, String localName, String englishName)
    {
        this.categoryCode = code;
        this.localName = localName;
        this.englishName = englishName;
    }
    
    /**
     * Convert JSON to {@link NTCategoryResult} class.
     * 
     * @param JSON A {@link JSONObject} that represent this class.
     * 
     * @return An {@link NTCategoryResult} object.
     */
    public static NTCategoryResult fromJson(JSONObject JSON)
    {
        // A null input gives null, which the result set stores as a null entry.
        if(JSON == null)
            return null;
        
        String code = JsonHelper.optString(JSON, "CatCode");
        // The local name is read from NameT here, whereas the local-category result reads NameL.
        String localName = JsonHelper.optString(JSON, "NameT");
        String englishName = JsonHelper.optString(JSON, "NameE");
        
        return new NTCategoryResult(code, localName, englishName);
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
     * Get the local name of the category.
     * 
     * @return A {@code String} value of the local name.
     */
    public String getLocalName()
    {
        return localName;
    }
}
