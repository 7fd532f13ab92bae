package th.co.bridavio.info.category;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;

/**
 * This parameter is used for {@link NTLocalCategoryService} to get all local category information such as local and English names, category code
 * and local category code. The only parameters are the country code, to get the list result for which country, and the sort mode, to sort the
 * result cursor in which order.
 * <p>
 * Here is an example used to get all the local category information in Thailand, with the default sort mode,
 * </p>
 * 
 * <pre>
 * {@code
 * NTLocalCategoryParameter parameter = new NTLocalCategoryParameter();
 * parameter.setCountry("TH");
 * }
 * </pre>
 * 
 */
public class NTLocalCategoryParameter extends NTParameter
{
    /**
     * Always one of the ten codes that setCountry accepts, because that setter normalises every
     * input.
     */
    private String country = "TH";              // default is Thailand
    /**
     * This is also the fallback value of setSortBy, so the two must stay equal.
     */
    private String sortBy = "NameL";            // default is local language
    
    /**
     * Get the country code, which is one of BN, ID, KH, LA, MM, MY, PH, SG, TH or VN.
     * 
     * @return A {@code String} value of the country code.
     */
    public String getCountry()
    {
        return country;
    }
    
    /**
     * Get the sort mode, which can be one of "CatCode", "NameE", "LocalCatCode" or "NameL".
     * 
     * @return A {@code String} value of the sort mode.
     */
    public String getSortBy()
    {
        return sortBy;
    }
    
    /**
     * Set the country code, case-insensitive. Supported codes are BN, ID, KH, LA, MM, MY, PH, SG, TH and VN; any other value falls back to TH,
     * which is also the default value.
     * 
     * @param country A {@code String} value of the country code.
     */
    public void setCountry(String country)
    {
        // Case-insensitive, so "my" becomes "MY" and any unlisted code becomes "TH". A null
        // argument throws NullPointerException.
        switch(country.toUpperCase())
        {
            case "BN":
                this.country = "BN";
                break;
                
            case "KH":
                this.country = "KH";
                break;
                
            case "ID":
                this.country = "ID";
                break;
                
            case "LA":
                this.country = "LA";
                break;
                
            case "MY":
                this.country = "MY";
                break;
                
            case "MM":
                this.country = "MM";
                break;
                
            case "PH":
                this.country = "PH";
                break;
                
            case "VN":
                this.country = "VN";
                break;
                
            case "SG":
                this.country = "SG";
                break;
                
            // TH is reached only through this fallback.
            default:
                this.country = "TH";
                break;
        }
    }
    
    /**
     * Set the sort mode with one of the available list as described in {@link #getSortBy()} method. The default mode is "NameL", which is
     * also used for any unknown value.
     * 
     * @param mode A {@code String} value of the sort mode.
     * 
     * @see #getSortBy()
     */
    public void setSortBy(String mode)
    {
        // Unlike setCountry, this match is case-sensitive, and a null mode throws
        // NullPointerException, so "namee" falls back to "NameL".
        switch(mode)
        {
            // These literals are not shared with NTAdministrativeSorting, which has no
            // LocalCatCode mode.
            case "CatCode":
                this.sortBy = "CatCode";
                break;
                
            case "LocalCatCode":
                this.sortBy = "LocalCatCode";
                break;
                
            case "NameE":
                this.sortBy = "NameE";
                break;
                
            default:
                this.sortBy = "NameL";
                break;
        }
    }
    
    /* (non-Javadoc)
     * @see th.co.bridavio.NTParameter#toJson()
     */
    @Override
    public JSONObject toJson()
    {
        try
        {
            JSONObject json = new JSONObject();
            // Both fields are always sent, defaults included.
            json.put("country", country);
            json.put("sort", this.sortBy);
            
            return json;
        }
        catch(JSONException e)
        {
            // Returns null instead of throwing, and the service passes that null on as the request
            // body.
            return null;
        }
    }
}
