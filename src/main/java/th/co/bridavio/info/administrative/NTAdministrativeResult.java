package th.co.bridavio.info.administrative;

import org.json.JSONObject;

import th.co.bridavio.common.NTEnvelope;
import th.co.bridavio.common.NTPoint;
import th.co.bridavio.common.NTSpatialReference;
import th.co.bridavio.util.JsonHelper;

/**
 * The result class that contains the administrative information, including its code, local and English names, location center, envelope and 
 * the time zone.
 * <p>
 * Center, envelope and time zone can be {@code null} if they are missing in the response.
 * 
 */
public class NTAdministrativeResult
{
    private String code;
    private String localName;
    private String englishName;
    
    private NTPoint center;
    private NTEnvelope envelope;
    
    private Integer timezone;
    
    /**
     * Private, so instances come only from fromJson.
     */
    private NTAdministrativeResult(String code, String localName, String englishName, NTPoint center, NTEnvelope envelope, Integer timezone)
    {
        this.code = code;
        this.localName = localName;
        this.englishName = englishName;
        this.center = center;
        this.envelope = envelope;
        this.timezone = timezone;
    }
    
    /**
     * Convert JSON to {@link NTAdministrativeResult} class.
     * 
     * @param JSON A {@link JSONObject} that represent this class.
     * 
     * @return An {@link NTAdministrativeResult} object.
     */
    public static NTAdministrativeResult fromJson(JSONObject JSON)
    {
        // A null input gives null, which the result set stores as a null array entry.
        if(JSON == null)
            return null;
        
        String code = JsonHelper.optString(JSON, "Code");
        String localName = JsonHelper.optString(JSON, "NameL");
        String englishName = JsonHelper.optString(JSON, "NameE");
        
        // The bounds are nullable so that a missing one can be detected below.
        Double xmin = JsonHelper.nullableDouble(JSON, "Xmin");
        Double ymin = JsonHelper.nullableDouble(JSON, "Ymin");
        Double xmax = JsonHelper.nullableDouble(JSON, "Xmax");
        Double ymax = JsonHelper.nullableDouble(JSON, "Ymax");
        
        NTSpatialReference sr;
        NTEnvelope envelope = null;
        
        // envelope only when all four bounds are present, in WGS 84
        if(xmin != null && ymin != null && xmax != null && ymax != null)
        {
            sr = new NTSpatialReference(4326);
            // Arguments go in min-x, min-y, max-x, max-y order, matching the keys read above.
            envelope = new NTEnvelope(xmin, ymin, xmax, ymax, sr);
        }
        
        NTPoint center = null;
        
        // center comes as "x,y"
        String centerString = JsonHelper.optString(JSON, "Center");
        // Any value without a comma leaves the center null.
        if(centerString.contains(","))
        {
            // Only the first two parts are used, so "100.5,13.7" gives cx 100.5 and cy 13.7, and
            // "1,2,3" ignores the 3. A part that is not a number throws NumberFormatException out
            // of fromJson.
            String[] strings = centerString.split(",");
            double cx = Double.parseDouble(strings[0]);
            double cy = Double.parseDouble(strings[1]);
            // The point is built without a spatial reference, unlike the envelope.
            center = new NTPoint(cx, cy);
        }
        
        // Null when TimeZone is missing, as the class description states.
        Integer timezone = JsonHelper.nullableInt(JSON, "TimeZone");
        
        return new NTAdministrativeResult(code, localName, englishName, center, envelope, timezone);
    }
    
    /**
     * Get the location center of an administration region.
     * 
     * @return An {@link NTPoint} object.
     */
    public NTPoint getCenter()
    {
        return center;
    }
    
    /**
     * Get the administration code.
     * 
     * @return A {@code String} value of the code.
     */
    public String getCode()
    {
        return code;
    }
    
    /**
     * Get the English name of the administration region.
     * 
     * @return A {@code String} value of the English name.
     * 
     * @see #getLocalName()
     */
    public String getEnglishName()
    {
        return englishName;
    }
    
    /**
     * Get the envelope extent, which is a bounding box, of an administration region.
     * 
     * @return An {@link NTEnvelope} of the administration extent.
     */
    public NTEnvelope getEnvelope()
    {
        return envelope;
    }
    
    /**
     * Get the local name of the administration region.
     * 
     * @return A {@code String} value of the local name.
     * 
     * @see #getEnglishName()
     */
    public String getLocalName()
    {
        return localName;
    }
    
    /**
     * Get the time zone of the administration.
     * 
     * @return An {@link Integer} time value, or {@code null} if not available.
     */
    public Integer getTimezone()
    {
        return timezone;
    }
}
