/*
 * Immutable code and message pair parsed from one JSON object; fromJson returns null for null
 * input.
 */
package th.co.bridavio.network;

import org.json.JSONObject;

public class NTAgsNAMessage
{
    private final int code;
    private final String message;

    private NTAgsNAMessage(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public static NTAgsNAMessage fromJson(JSONObject jsonObject)
    {
        if (jsonObject == null) return null;

        // Missing keys become 0 for code and an empty string for message, never null.
        int code = jsonObject.optInt("code");
        String message = jsonObject.optString("message");

        return new NTAgsNAMessage(code, message);
    }

    public int getCode() {return code;}

    public String getMessage() {return message;}
}
