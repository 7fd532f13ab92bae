package th.co.bridavio.network.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.network.NTLocation;

/**
 * <p>The NTServiceAreaParameter is the entity of input parameter to find service area.
 */
public class NTServiceAreaParameter extends NTParameter
{
    private NTLocation[] facilities;
    private int[] breaks;
    /**
     * These defaults are sent when no setter is called: TIME, CAR, local language, FROMFACILITY,
     * 4326 output and toll roads allowed.
     */
    private String impedance = "TIME";
    private String travelMode = "CAR";
    private String language = "L";
    private String travelDirection = "FROMFACILITY";
    private int outSpatialReference = 4326;
    /**
     * Stays true only while travelMode is CAR. setTravelMode and setUseTollRoad both force it to
     * false for other modes.
     */
    private boolean useTollRoad = true;

    /**
     * Create instance.
     *
     * @param facilities Facilities.
     * @param breaks Breaks
     */
    public NTServiceAreaParameter(NTLocation[] facilities, int[] breaks)
    {
        super();
        this.facilities = facilities;
        this.breaks = breaks;
    }

    /**
     * Create instance with travel mode.
     *
     * @param facilities Facilities
     * @param breaks Breaks
     * @param travelMode Travel mode
     */
    public NTServiceAreaParameter(NTLocation[] facilities, int[] breaks, String travelMode)
    {
        super();
        this.facilities = facilities;
        this.breaks = breaks;
        // travelMode is stored as given. Unlike setTravelMode, case and unknown values are not
        // normalized, and useTollRoad stays true.
        this.travelMode = travelMode;
    }

    /**
     * Get breaks.
     *
     * @return Breaks.
     */
    public int[] getBreaks()
    {
        // Returns the stored array itself, so changes made through it reach toJson.
        return breaks;
    }

    /**
     * Get facilities.
     *
     * @return Facilities.
     */
    public NTLocation[] getFacilities()
    {
        return facilities;
    }

    /**
     * Get impedance.
     *
     * @return Impedance.
     */
    public String getImpedance()
    {
        return impedance;
    }

    /**
     * Get language.
     *
     * @return Language.
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * Get Coordinate system for the result.
     *
     * @return Coordinate system for the result.
     *
     * The n is one of the WKID number below. <ul>
     * <li>4326 : WGS84
     * <li>102100 : WEB MERCATOR=3857
     * </ul>
     */
    public int getOutSpatialReference()
    {
        return outSpatialReference;
    }

    /**
     * Get travel direction.
     *
     * @return Travel direction.
     */
    public String getTravelDirection()
    {
        return travelDirection;
    }

    /**
     * Get travel mode, either CAR, BIKE, WALK, MOTORCYCLE or TRUCK.
     *
     * @return Travel mode.
     */
    public String getTravelMode()
    {
        return travelMode;
    }

    /**
     * Whether the result is requested in AGS format.
     * @return false, indicates non request for AGS.
     */
    public boolean isReturnedAgsResult()
    {
        return false;
    }

    /**
     * Is toll road.
     *
     * @return True, if the route to be found can use toll road, otherwise false.
     */
    public boolean isUseTollRoad()
    {
        return useTollRoad;
    }

    /**
     * Set breaks.
     *
     * @param breaks Breaks.
     */
    public void setBreaks(int[] breaks)
    {
        this.breaks = breaks;
    }

    /**
     * Set facilities.
     *
     * @param facilities Facilities.
     */
    public void setFacilities(NTLocation[] facilities)
    {
        this.facilities = facilities;
    }

    /**
     * Set impedance.
     *
     * @param impedance Either TIME or DISTANCE; any other value is treated as TIME.
     *
     * TIME: The route optimizes to travel from your origin to your destination as quickly as possible, but the distance will likely not be the shortest possible. <br>
     * DISTANCE: The route optimizes to travel from your origin to your destination in the shortest distance, but it normally takes longer time.
     */
    public void setImpedance(String impedance)
    {
        // impedance must not be null, and the match ignores case.
        if (impedance.equalsIgnoreCase("DISTANCE"))
            this.impedance = "DISTANCE";
        else this.impedance = "TIME";
    }

    /**
     * Set language.
     *
     * @param language Language either E(English) or L(Local language).
     */
    public void setLanguage(String language)
    {
        // language must not be null. Only "E" in either case keeps English; everything else
        // becomes L.
        if (language.equalsIgnoreCase("E"))
            this.language = "E";
        else this.language = "L";
    }

    /**
     * Set Coordinate system for the result.
     *
     * @param outSpatialReference Out spatial reference.
     *
     * The n is one of the WKID number below. <ul>
     * <li>4326 : WGS84 (default value)
     * <li>102100 : WEB MERCATOR=3857
     * </ul>
     */
    public void setOutSpatialReference(int outSpatialReference)
    {
        // Only 102100 is kept. Every other WKID falls back to 4326; for example, passing 3857
        // gives 4326, not 102100.
        if (outSpatialReference == 102100)
            this.outSpatialReference = 102100;
        else
            this.outSpatialReference = 4326;
    }

    /**
     * Set travel direction.
     *
     * @param travelDirection Travel direction, either FROMFACILITY or TOFACILITY.
     */
    public void setTravelDirection(String travelDirection)
    {
        // Only FROMFACILITY, in any case, keeps that value. Anything else becomes TOFACILITY.
        if (travelDirection.equalsIgnoreCase("FROMFACILITY"))
            this.travelDirection = "FROMFACILITY";
        else this.travelDirection = "TOFACILITY";
    }

    /**
     * Set travel mode.
     *
     * @param travelMode Travel mode either CAR, BIKE, WALK, MOTORCYCLE or TRUCK.
     */
    public void setTravelMode(String travelMode)
    {
        // travelMode must not be null. Matching ignores case, and an unknown mode becomes CAR.
        switch (travelMode.toUpperCase())
        {
            case "BIKE":
                this.travelMode = "BIKE";
                break;
            case "WALK":
                this.travelMode = "WALK";
                break;
            case "MOTORCYCLE":
                this.travelMode = "MOTORCYCLE";
                break;
            case "TRUCK":
                this.travelMode = "TRUCK";
                break;
            default:
                this.travelMode = "CAR";
                break;
        }

        // Leaving CAR clears useTollRoad, and returning to CAR does not restore it, so call
        // setUseTollRoad after setTravelMode.
        if (!this.travelMode.equals("CAR"))
            this.useTollRoad = false;
    }

    /**
     * Set to use toll road, only CAR travel mode.
     *
     * @param useTollRoad True (default value), if the route to be found can use toll road, otherwise false.
     *                    <b>Note:</b>Toll road restriction is applied only when the travel mode is CAR.
     */
    public void setUseTollRoad(boolean useTollRoad)
    {
        this.useTollRoad = useTollRoad;

        // A true value is dropped unless the mode is already CAR.
        if (!this.travelMode.equals("CAR"))
            this.useTollRoad = false;
    }

    /**
     * Convert current instance to JSON object.
     */
    @Override
    public JSONObject toJson()
    {
        JSONObject json = null;

        try
        {

            JSONArray facilityArray = null;
            JSONArray breaksArray = null;

            if (facilities != null)
            {
                facilityArray = new JSONArray();
                for (NTLocation location : facilities)
                {
                    JSONObject facilityObj = null;
                    // A null location still adds a JSON null, so facility positions match the
                    // input array.
                    if (location != null)
                    {
                        facilityObj = new JSONObject();
                        facilityObj.put("name", location.getName());
                        facilityObj.put("lat", location.getLatitude());
                        facilityObj.put("lon", location.getLongitude());
                    }
                    facilityArray.put(facilityObj);
                }
            }

            if (breaks != null)
            {
                breaksArray = new JSONArray();
                for (int value : breaks)
                    breaksArray.put(value);
            }

            // facilities and breaks are sent as JSON text inside a string; for example, breaks {5,
            // 10} becomes "[5,10]". Putting null removes the key, so a null array is left out of
            // the body. returnedAGSResult comes from the overridable isReturnedAgsResult.
            json = new JSONObject().put("facilities", facilityArray != null ? facilityArray.toString() : null)
                    .put("breaks", breaksArray != null ? breaksArray.toString() : null)
                    .put("mode", travelMode)
                    .put("impedance", impedance)
                    .put("tollroad", useTollRoad)
                    .put("language", language)
                    .put("outSR", outSpatialReference)
                    .put("travelDirection", travelDirection)
                    .put("returnedAGSResult", isReturnedAgsResult());
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException("Coordinates must be finite numbers.", e);
        }

        return json;
    }
}
