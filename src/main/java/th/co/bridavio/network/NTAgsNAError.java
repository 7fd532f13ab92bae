/*
 * Turns an error JSON object into an immutable code and message pair; fromJson is the only factory
 * and returns null for a null object.
 */
package th.co.bridavio.network;

import org.json.JSONObject;

/**
 * The error object of an ArcGIS network analysis response.
 */
public class NTAgsNAError
{
    private final int code;
    private final String message;

    private NTAgsNAError(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public static NTAgsNAError fromJson(JSONObject jsonObject)
    {
        if (jsonObject == null) return null;

        // Missing keys give code 0 and an empty message.
        return new NTAgsNAError(jsonObject.optInt("code"), jsonObject.optString("message"));
    }

    public int getCode() {return code;}

    public String getMessage() {return message;}
}
