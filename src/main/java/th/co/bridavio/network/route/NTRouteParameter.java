/*
 * Collects the inputs of a route request and turns them into the JSON body that NTRouteService
 * sends. The inputs are the stops, optional point, line and polygon barriers, and option values.
 * Setters for the text and numeric options map any input onto a small fixed set of values, and
 * unrecognized input falls back to a default. By default the route is for a car, ranked by time,
 * with toll roads allowed, stops kept in the given order and a start at construction time. Setter
 * order matters where one setter changes another field, as setTravelMode does with useTollRoad.
 */
package th.co.bridavio.network.route;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.network.NTLocation;

public class NTRouteParameter extends NTParameter {

    private NTLocation[] stops;
    private NTPointBarrier[] pointBarriers;
    private NTPolylineBarrier[] polylineBarriers;
    private NTPolygonBarrier[] polygonBarriers;

    /**
     * These defaults stay until a setter changes them, and the literals are the exact strings
     * toJson sends.
     */
    private String travelMode = "CAR";
    private String impedance = "TIME";
    private String language = "L";
    private String directionLanguage = "EN";
    /**
     * 4326 is WGS84 in latitude and longitude degrees; the only other value setOutSpatialReference
     * allows is 102100.
     */
    private int outSpatialReference = 4326;
    private boolean useTollRoad = true;
    private boolean findBestSequence = false;
    private boolean preserveFirstStop = false;
    private boolean preserveLastStop = false;
    private boolean useTimeWindows = false;
    private boolean returnRouteDetail = true;

    /**
     * Taken when the object is built, so a request sent later still starts at that moment unless
     * setStartTime is called.
     */
    private Date startTime = new Date();

    /**
     * Keeps the array as given; if it is null, toJson leaves out the "stops" key.
     */
    public NTRouteParameter(NTLocation[] stops) {
        this.stops = stops;
    }

    /**
     * Stores mode as passed, without the upper-casing and fallback of setTravelMode and without
     * turning off toll roads, so "truck" stays lowercase and useTollRoad stays true.
     */
    public NTRouteParameter(NTLocation[] stops, String mode) {
        this.stops = stops;
        this.travelMode = mode;
    }

    public String getDirectionLanguage() {
        return directionLanguage;
    }

    public String getImpedance() {
        return impedance;
    }

    public String getLanguage() {
        return language;
    }

    public int getOutSpatialReference() {
        return outSpatialReference;
    }

    public Date getStartTime() {
        return startTime;
    }

    public NTLocation[] getStops() {
        return stops;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public boolean isFindBestSequence() {
        return findBestSequence;
    }

    public boolean isPreserveFirstStop() {
        return preserveFirstStop;
    }

    public boolean isPreserveLastStop() {
        return preserveLastStop;
    }

    public boolean isReturnRouteDetail() {
        return returnRouteDetail;
    }

    /**
     * Always false here; toJson sends it as "returnedAGSResult".
     */
    public boolean isReturnedAgsResult() {
        return false;
    }

    public boolean isUseTimeWindows() {
        return useTimeWindows;
    }

    public boolean isUseTollRoad() {
        return useTollRoad;
    }

    /**
     * Only a case-insensitive "EN" gives English, and every other string, such as "jp", becomes
     * "TH". The value must be non-null because equalsIgnoreCase is called on it.
     */
    public void setDirectionLanguage(String value) {
        if (value.equalsIgnoreCase("EN")) {
            this.directionLanguage = "EN";
        } else {
            this.directionLanguage = "TH";
        }
    }

    public void setFindBestSequence(boolean findBestSequence) {
        this.findBestSequence = findBestSequence;
    }

    /**
     * "distance" in any case selects DISTANCE, and anything else means TIME.
     */
    public void setImpedance(String value) {
        if (value.equalsIgnoreCase("DISTANCE")) {
            this.impedance = "DISTANCE";
        } else {
            this.impedance = "TIME";
        }
    }

    /**
     * Works like setDirectionLanguage: "e" or "E" gives "E", and any other value gives "L".
     */
    public void setLanguage(String value) {
        if (value.equalsIgnoreCase("E")) {
            this.language = "E";
        } else {
            this.language = "L";
        }
    }

    /**
     * Any value other than 4326 maps to 102100, so passing 3857 also yields 102100.
     */
    public void setOutSpatialReference(int value) {
        if (value == 4326) {
            // WKID for WGS84
            this.outSpatialReference = 4326;
        } else {
            // WKID for Web Mercator
            this.outSpatialReference = 102100;
        }
    }

    public void setPointBarriers(NTPointBarrier[] pointBarriers) {
        this.pointBarriers = pointBarriers;
    }

    public void setPolygonBarriers(NTPolygonBarrier[] polygonBarriers) {
        this.polygonBarriers = polygonBarriers;
    }

    public void setPolylineBarriers(NTPolylineBarrier[] polylineBarriers) {
        this.polylineBarriers = polylineBarriers;
    }

    public void setPreserveFirstStop(boolean preserveFirstStop) {
        this.preserveFirstStop = preserveFirstStop;
    }

    public void setPreserveLastStop(boolean preserveLastStop) {
        this.preserveLastStop = preserveLastStop;
    }

    public void setReturnRouteDetail(boolean returnRouteDetail) {
        this.returnRouteDetail = returnRouteDetail;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setStops(NTLocation[] stops) {
        this.stops = stops;
    }

    /**
     * The input is upper-cased before matching, so "bike" becomes "BIKE", and an unknown mode such
     * as "boat" falls back to "CAR".
     */
    public void setTravelMode(String mode) {
        switch (mode.toUpperCase()) {
            case "BIKE":
                this.travelMode = "BIKE";
                break;
            case "TRUCK":
                this.travelMode = "TRUCK";
                break;
            case "MOTORCYCLE":
                this.travelMode = "MOTORCYCLE";
                break;
            case "WALK":
                this.travelMode = "WALK";
                break;
            default:
                this.travelMode = "CAR";
        }
        // If the vehicle is not a car then we must disable the use of toll roads.
        if (!this.travelMode.equals("CAR")) {
            // This step only turns toll roads off. Switching back to CAR leaves useTollRoad false
            // until setUseTollRoad(true) is called.
            this.useTollRoad = false;
        }
    }

    public void setUseTimeWindows(boolean useTimeWindows) {
        this.useTimeWindows = useTimeWindows;
    }

    /**
     * The value is not checked against the travel mode, so calling this after setTravelMode
     * overrides the toll-road choice made there, even for BIKE.
     */
    public void setUseTollRoad(boolean useTollRoad) {
        this.useTollRoad = useTollRoad;
    }

    @Override
    public JSONObject toJson() {
        JSONObject resultJsonObj = null;
        try {
            // One formatter serves the start time and every time window, at minute precision in
            // the JVM's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            // A null start time is sent as an empty string, not left out.
            String startTimeStr = startTime == null ? "" : sdf.format(startTime);
            JSONArray stopsJsonArr = null;
            if (stops != null) {
                stopsJsonArr = new JSONArray();
                for (NTLocation location : stops) {
                    // A null stop keeps its slot in the array as a null entry, so the stops after
                    // it keep their positions.
                    JSONObject locationJsonObj = location == null ? null : new JSONObject();
                    if (location != null) {
                        locationJsonObj.put("name", location.getName());
                        locationJsonObj.put("lat", location.getLatitude());
                        locationJsonObj.put("lon", location.getLongitude());
                        // Time windows are optional for each stop, and their keys are left out
                        // when unset.
                        if (location.getTimeWindowStart() != null) {
                            locationJsonObj.put("timeWindowStart", sdf.format(location.getTimeWindowStart()));
                        }
                        if (location.getTimeWindowEnd() != null) {
                            locationJsonObj.put("timeWindowEnd", sdf.format(location.getTimeWindowEnd()));
                        }
                        // Sent as text rather than as a number.
                        locationJsonObj.put("serviceTime", String.valueOf(location.getServiceTime()));
                    }
                    stopsJsonArr.put(locationJsonObj);
                }
            }

            JSONArray pointsJsonArr = new JSONArray();
            if (this.pointBarriers != null) {
                for (NTPointBarrier barrier : this.pointBarriers) {
                    // A barrier whose toJson returns null, such as a polyline with NaN
                    // coordinates, is skipped and does not fail the whole request.
                    JSONObject barrierJsonObj = barrier.toJson();
                    if (barrierJsonObj != null) {
                        pointsJsonArr.put(barrierJsonObj);
                    }
                }
            }

            JSONArray linesJsonArr = new JSONArray();
            if (this.polylineBarriers != null) {
                for (NTPolylineBarrier barrier : this.polylineBarriers) {
                    JSONObject barrierJsonObj = barrier.toJson();
                    if (barrierJsonObj != null) {
                        linesJsonArr.put(barrierJsonObj);
                    }
                }
            }

            JSONArray polygonsJsonArr = new JSONArray();
            if (this.polygonBarriers != null) {
                for (NTPolygonBarrier barrier : this.polygonBarriers) {
                    JSONObject barrierJsonObj = barrier.toJson();
                    if (barrierJsonObj != null) {
                        polygonsJsonArr.put(barrierJsonObj);
                    }
                }
            }

            // All three lists are always present, and each is empty when no barriers of that kind
            // are set.
            JSONObject barrierJsonObj = new JSONObject()
                    .put("points", pointsJsonArr)
                    .put("lines", linesJsonArr)
                    .put("polygons", polygonsJsonArr);

            // stops and barriers are sent as JSON text inside string fields, not as nested
            // objects, and a null stops array drops the "stops" key.
            resultJsonObj = new JSONObject()
                    .put("stops", stopsJsonArr != null ? stopsJsonArr.toString() : null)
                    .put("barriers", barrierJsonObj.toString())
                    .put("mode", travelMode)
                    .put("impedance", impedance)
                    .put("tollroad", useTollRoad)
                    .put("findBestSequence", findBestSequence)
                    .put("preserveFirstStop", preserveFirstStop)
                    .put("preserveLastStop", preserveLastStop)
                    .put("language", language)
                    .put("directionsLanguage", directionLanguage)
                    .put("useTimeWindows", useTimeWindows)
                    .put("startTime", startTimeStr)
                    .put("returnedRouteDetail", returnRouteDetail)
                    .put("returnedAGSResult", isReturnedAgsResult())
                    .put("outSR", outSpatialReference);
        } catch (JSONException e) {
            // org.json throws JSONException for NaN or infinite doubles, such as a stop's
            // latitude, and the caller sees that as an argument error.
            throw new IllegalArgumentException("Coordinates must be finite numbers.", e);
        }
        return resultJsonObj;
    }
}
