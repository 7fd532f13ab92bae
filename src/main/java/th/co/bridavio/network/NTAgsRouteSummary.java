/*
 * Totals for one route (length, time, drive time) plus its bounding NTEnvelope, read from a
 * summary JSON object by the static fromJson factory. NTAgsDirection.fromJson calls it for its
 * "summary" entry.
 */
package th.co.bridavio.network;

import org.json.JSONObject;

import th.co.bridavio.common.NTEnvelope;

public class NTAgsRouteSummary
{
    /**
     * Filled from the JSON key "envelope".
     */
    private NTEnvelope envelop;
    private double totalDriveTime;
    private double totalLength, totalTime;

    private NTAgsRouteSummary(NTEnvelope envelop, double totalDriveTime, double totalLength, double totalTime)
    {
        this.envelop = envelop;
        this.totalDriveTime = totalDriveTime;
        this.totalLength = totalLength;
        this.totalTime = totalTime;
    }

    public static NTAgsRouteSummary fromJson(JSONObject jsonObject)
    {
        if(jsonObject == null) return null;

        // optDouble without a default yields NaN for a missing or non-numeric value, so a sum over
        // several summaries becomes NaN unless each total is checked with Double.isNaN.
        double totalLength = jsonObject.optDouble("totalLength");
        double totalTime = jsonObject.optDouble("totalTime");
        double totalDriveTime = jsonObject.optDouble("totalDriveTime");
        NTEnvelope envelope = NTEnvelope.fromJson(jsonObject.optJSONObject("envelope"));

        return new NTAgsRouteSummary(envelope, totalDriveTime, totalLength, totalTime);
    }

    public NTEnvelope getEnvelop() {return envelop;}

    public double getTotalDriveTime() {return totalDriveTime;}

    public double getTotalLength() {return totalLength;}

    public double getTotalTime() {return totalTime;}
}
