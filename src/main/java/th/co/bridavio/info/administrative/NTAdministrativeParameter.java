package th.co.bridavio.info.administrative;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.common.NTAdministrative;

/**
 * This parameter is used for {@link NTAdministrativeService} to get administrative information, province, district or sub-district. Below is the
 * administration level,
 * <ul>
 * <li>Administrative level 0 - Country
 * <li>Administrative level 1 - Province
 * <li>Administrative level 2 - District
 * <li>Administrative level 3 - Sub-District
 * </ul>
 * <p>
 * User can get the list of provinces in the country by setting only the country. If {@link #setAdminLevel1(NTAdministrative)} is used with a
 * province information, then returned list would give the list of districts in the province. If {@link #setAdminLevel2(NTAdministrative)} is used
 * as well with a district information, then the returned list would give the list of sub-districts in the district.
 * <p>
 * Here is an example to get list of provinces in Thailand,
 * 
 * <pre>
 * {@code
 * NTAdministrativeParameter parameter = new NTAdministrativeParameter();
 * parameter.setCountry("TH");
 * }
 * </pre>
 * 
 * or to get list of sub-districts of Aronyaprathet district,
 * 
 * <pre>
 * {@code
 * NTAdministrativeParameter parameter = new NTAdministrativeParameter();
 * parameter.setCountry("TH");
 * parameter.setAdminLevel1(new NTAdministrative("27"));
 * parameter.setAdminLevel2(new NTAdministrative("9001"));
 * }
 * </pre>
 * 
 */
public class NTAdministrativeParameter extends NTParameter
{
    /**
     * Each level is optional; a level left null is left out of the request JSON, so setting
     * neither level asks for the provinces of the country.
     */
    private NTAdministrative adminLevel1;      // province
    private NTAdministrative adminLevel2;      // district
    /**
     * Always one of the ten codes that setCountry accepts, because that setter normalises every
     * input.
     */
    private String country = "TH";             // default is Thailand
    /**
     * Matches NTAdministrativeSorting.SORT_BY_LOCAL_NAME, which is also what setSortBy falls back
     * to, so the two must stay equal.
     */
    private String sortBy = "NameL";           // default is local language
    
    /**
     * Get the administration class of administrative level 1, province.
     * 
     * @return An {@link NTAdministrative} object.
     */
    public NTAdministrative getAdminLevel1()
    {
        return adminLevel1;
    }
    
    /**
     * Get the administration class of administrative level 2, district.
     * 
     * @return An {@link NTAdministrative} object.
     */
    public NTAdministrative getAdminLevel2()
    {
        return adminLevel2;
    }
    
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
     * Get the sort mode, which can either be one of {@link NTAdministrativeSorting#SORT_BY_CODE}, {@link NTAdministrativeSorting#SORT_BY_ENGLISH_NAME}
     * or {@link NTAdministrativeSorting#SORT_BY_LOCAL_NAME}.
     * 
     * @return A {@code String} value of the sort mode.
     * 
     * @see NTAdministrativeSorting#SORT_BY_CODE
     * @see NTAdministrativeSorting#SORT_BY_ENGLISH_NAME
     * @see NTAdministrativeSorting#SORT_BY_LOCAL_NAME
     */
    public String getSortBy()
    {
        return sortBy;
    }
    
    /**
     * Set the administration class of administrative level 1, province. So, the result list would give a list of districts in the province if the
     * administration class of administrative level 2, district, is NOT set. Otherwise, result list would give a list of sub-districts in the
     * district.
     * 
     * @param admin An {@link NTAdministrative} object.
     */
    public void setAdminLevel1(NTAdministrative admin)
    {
        this.adminLevel1 = admin;
    }
    
    /**
     * Set the administration class of administrative level 2, district. So, the result list would give a list of sub-districts in the district.
     * 
     * @param admin An {@link NTAdministrative} object.
     */
    public void setAdminLevel2(NTAdministrative admin)
    {
        this.adminLevel2 = admin;
    }
    
    /**
     * Set the country code, case-insensitive. Supported codes are BN, ID, KH, LA, MM, MY, PH, SG, TH and VN; any other value falls back to TH,
     * which is also the default value.
     * 
     * @param country A {@code String} value of the country code.
     */
    public void setCountry(String country)
    {
        // Upper-casing makes the match case-insensitive: "vn" becomes "VN", while an unlisted code
        // such as "JP" becomes "TH". A null argument throws NullPointerException here.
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
                
            // TH has no case of its own and is reached only through this fallback.
            default:
                this.country = "TH";
                break;
        }
    }
    
    /**
     * Set the sort mode with one of the available list as described in {@link #getSortBy()} method. The default mode is
     * {@link NTAdministrativeSorting#SORT_BY_LOCAL_NAME}, which is also used for any unknown value.
     * 
     * @param mode A {@code String} value of the sort mode.
     * 
     * @see #getSortBy()
     */
    public void setSortBy(String mode)
    {
        // Matching is case-sensitive, and a null mode throws NullPointerException. These labels
        // compile only because the sorting values are compile-time String constants.
        switch(mode)
        {
            case NTAdministrativeSorting.SORT_BY_CODE:
            case NTAdministrativeSorting.SORT_BY_ENGLISH_NAME:
                this.sortBy = mode;
                break;
                
            // Covers SORT_BY_LOCAL_NAME as well as every unknown value, so "namee" becomes
            // "NameL".
            default:
                this.sortBy = NTAdministrativeSorting.SORT_BY_LOCAL_NAME;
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
            
            // An unset level is left out of the JSON entirely rather than sent as JSON null.
            if(adminLevel1 != null)
                json.put("adminLevel1", adminLevel1.getCode());
            
            if(adminLevel2 != null)
                json.put("adminLevel2", adminLevel2.getCode());
            
            // Country and sort are always sent and carry their defaults when never set.
            json.put("country", country);
            json.put("sort", sortBy);
            
            return json;
        }
        catch(JSONException e)
        {
            // Returns null instead of throwing, and the services pass that null on as the request
            // body.
            return null;
        }
    }
}
