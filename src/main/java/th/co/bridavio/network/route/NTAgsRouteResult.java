/*
 * Parses the ArcGIS-style route response into directions, a route collection, stops, barriers,
 * network-analyst messages and an error. fromJson first checks the outer response and returns null
 * for a null input, a reported "errorMessage" or a missing "results". Otherwise it reads each part
 * from the inner "results" object through the matching fromJson helper. The three barrier kinds
 * have no typed model and are kept as raw JSON values.
 */
package th.co.bridavio.network.route;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.NTResult;
import th.co.bridavio.network.NTAgsDirection;
import th.co.bridavio.network.NTAgsNAError;
import th.co.bridavio.network.NTAgsNAMessage;
import th.co.bridavio.network.NTAgsRoute;
import th.co.bridavio.util.JsonHelper;

public class NTAgsRouteResult extends NTResult {
    private NTAgsDirection[] directions;
    private NTAgsRoute routes;
    private NTAgsStop stops;
    private Object barriers;
    private Object polylineBarriers;
    private Object polygonBarriers;
    private NTAgsNAMessage[] messages;
    private NTAgsNAError error;

    private NTAgsRouteResult(NTAgsDirection[] directions, NTAgsRoute routes, NTAgsStop stops, Object barriers,
            Object polylineBarriers, Object polygonBarriers, NTAgsNAMessage[] messages, NTAgsNAError error) {
        this.directions = directions;
        this.routes = routes;
        this.stops = stops;
        this.barriers = barriers;
        this.polylineBarriers = polylineBarriers;
        this.polygonBarriers = polygonBarriers;
        this.messages = messages;
        this.error = error;
    }

    public static NTAgsRouteResult fromJson(JSONObject jResultSet) {
        if (jResultSet == null) {
            return null;
        }

        // This check runs before any parsing, so a failed request yields null rather than a partly
        // filled result.
        if (JsonHelper.getString(jResultSet, "errorMessage") != null) {
            return null;
        }

        if (jResultSet.isNull("results")) {
            return null;
        }
        // Every member read below comes from this inner object, not from the outer response.
        JSONObject jResult = jResultSet.optJSONObject("results");

        NTAgsDirection[] directions = null;
        // An absent or JSON-null "directions" leaves the array null, as opposed to the empty array
        // produced for [].
        if (!jResult.isNull("directions")) {
            JSONArray arrDirection = jResult.optJSONArray("directions");
            directions = new NTAgsDirection[arrDirection.length()];
            for (int i = 0; i < arrDirection.length(); i++) {
                directions[i] = NTAgsDirection.fromJson(arrDirection.optJSONObject(i));
            }
        }
        NTAgsRoute routes = !jResult.isNull("routes") ? NTAgsRoute.fromJson(jResult.optJSONObject("routes")) : null;
        NTAgsStop stops = !jResult.isNull("stops") ? NTAgsStop.fromJson(jResult.optJSONObject("stops")) : null;
        // Barriers keep the raw org.json value, which may be a JSONObject, a JSONArray or a
        // primitive, so callers must check its type themselves.
        Object barriers = !jResult.isNull("barriers") ? jResult.opt("barriers") : null;
        Object polylineBarriers = !jResult.isNull("polylineBarriers") ? jResult.opt("polylineBarriers") : null;
        Object polygonBarriers = !jResult.isNull("polygonBarriers") ? jResult.opt("polygonBarriers") : null;

        NTAgsNAMessage[] messages = null;
        if (!jResult.isNull("messages")) {
            JSONArray arrMessages = jResult.optJSONArray("messages");
            messages = new NTAgsNAMessage[arrMessages.length()];
            for (int i = 0; i < arrMessages.length(); i++) {
                messages[i] = NTAgsNAMessage.fromJson(arrMessages.optJSONObject(i));
            }
        }
        NTAgsNAError error = null;
        // The error and the messages are parsed independently of each other, so one result can
        // carry both.
        if (!jResult.isNull("error")) {
            error = NTAgsNAError.fromJson(jResult.optJSONObject("error"));
        }

        NTAgsRouteResult result = new NTAgsRouteResult(directions, routes, stops, barriers, polylineBarriers, polygonBarriers,
                messages, error);
        // The stored JSON text is only the inner "results" object, so getJsonString returns that
        // text and not the full response with its outer members.
        result.jsonString = jResult.toString();

        return result;
    }

    public Object getBarriers() {
        return barriers;
    }

    public NTAgsDirection[] getDirections() {
        return directions;
    }

    public NTAgsNAError getError() {
        return error;
    }

    /**
     * Delegates unchanged to NTResult; the value it returns is the one assigned in fromJson.
     */
    @Override
    public String getJsonString() {
        return super.getJsonString();
    }

    public NTAgsNAMessage[] getMessages() {
        return messages;
    }

    public Object getPolygonBarriers() {
        return polygonBarriers;
    }

    public Object getPolylineBarriers() {
        return polylineBarriers;
    }

    public NTAgsRoute getRoutes() {
        return routes;
    }

    public NTAgsStop getStops() {
        return stops;
    }
}
