package th.co.bridavio.network.facility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.network.NTLocation;

/**
 * Specifies settings for calculating routes from the closest facilities to an incident or from an
 * incident to the closest facilities.
 *
 * @see NTClosestFacilityService for using this parameter to execute the service.
 */
public class NTClosestFacilityParameter extends NTParameter {
    /**
     * The array may be null or hold null entries; toJson skips both when building the request.
     */
    private NTLocation[] facilities;
    private NTLocation incident;
    private String travelMode = "CAR";
    private String impedance = "TIME";
    private boolean useTollRoad = true;
    private String travelDirection = NTFacilityDirection.TO_FACILITY;
    /**
     * Defaults to 1, but setFacilities replaces it with the array length, so call
     * setTargetFacilityCount after setFacilities to keep a smaller count.
     */
    private int targetFacilityCount = 1;
    private int outSpatialReference = 4326;
    private String language = "L";
    private String directionLanguage = "EN";
    /**
     * 0 means no cutoff: toJson sends "cutOff" only when it is positive.
     */
    private int cutOff = 0;

    /**
     * Leaves targetFacilityCount at 1 whatever the array length; only setFacilities ties the count
     * to the array.
     */
    public NTClosestFacilityParameter(NTLocation[] facilities, NTLocation incident) {
        this.facilities = facilities;
        this.incident = incident;
    }

    /**
     * Constructs a new instance of NTClosestFacilityParameter object.
     *
     * @param facilities The facilities.
     * @param incident The incident.
     * @param travelMode The value indicating mode of transportation, default value is
     *        "CAR".
     */
    public NTClosestFacilityParameter(NTLocation[] facilities, NTLocation incident, String travelMode) {
        this.facilities = facilities;
        this.incident = incident;
        // Stored as given. Unlike setTravelMode, there is no upper-casing, no fallback to "CAR",
        // and useTollRoad stays true.
        this.travelMode = travelMode;
    }

    /**
     * Gets a parameter value that specifies a travel time or travel distance cutoff for finding
     * routes to the closest facilities. Facilities that cannot be reached using this cutoff value
     * are ignored. In that case, if a facility cannot be reached using the cutoff, the
     * ClosestFacility solve operation can return fewer facilities than it was instructed to find
     * using the targetFacilityCount property.
     *
     * @return The cutoff. Default value is "0".
     */
    public int getCutOff() {
        return cutOff;
    }

    /**
     * Gets the facilities.
     *
     * @return The facilities.
     */
    public NTLocation[] getFacilities() {
        return facilities;
    }

    /**
     * Gets the impedance.
     *
     * @return The value indicating impedance measurement for finding the best route, default
     *         value is "TIME".
     */
    public String getImpedance() {
        return impedance;
    }

    /**
     * Gets the incident.
     *
     * @return The incident.
     */
    public NTLocation getIncident() {
        return incident;
    }

    /**
     * Gets the language.
     *
     * @return Indicate whether the requested language is English or Thai. The valid values
     *         are "E" for English and "L" for Local language, default value is "L".
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Gets the output spatial reference ID.
     *
     * @return The output spatial reference ID, default value is "4326"
     *         (WGS84).
     */
    public int getOutSpatialReference() {
        return outSpatialReference;
    }

    /**
     * Gets an integer value that specifies the number of specific facilities to find travel times
     * to or from an incident. Default value is one, which solves for the closest facility.
     *
     * @return The value for number of specific facilities. Default value is "1".
     */
    public int getTargetFacilityCount() {
        return targetFacilityCount;
    }

    /**
     * Gets the value indicating the direction of travel between the facilities and the
     * incidents.
     *
     * @return The travel direction, default value is "TOFACILITY".
     *
     * @see NTFacilityDirection
     */
    @NTFacilityDirection.Mode
    public String getTravelDirection() {
        return travelDirection;
    }

    /**
     * Gets the value indicating mode of transportation.
     *
     * @return The travel mode, default value is "CAR".
     */
    public String getTravelMode() {
        return travelMode;
    }

    /**
     * This field is defined for support both of ArcGIS format service.
     *
     * @return Boolean value.
     */
    public boolean isReturnedAgsResult() {
        // Always false, so this parameter never asks for the ArcGIS result format.
        return false;
    }

    /**
     * Gets a value indicating whether the route can use toll road.
     *
     * @return True means result route will contain toll road, otherwise not.
     */
    public boolean isUseTollRoad() {
        return useTollRoad;
    }

    /**
     * Optionally sets a parameter specifying a travel time or travel distance cutoff for finding
     * routes to the closest facilities. Facilities that cannot be reached using this cutoff
     * value are ignored. If omitted, all facilities are found, regardless of the distance.
     *
     * @param cutOff The new value to set.
     */
    public void setCutOff(int cutOff) {
        this.cutOff = cutOff;
    }

    /**
     * Sets the language of the directions.
     *
     * @param directionLanguage The new value to set.
     */
    public void setDirectionLanguage(String directionLanguage) {
        this.directionLanguage = directionLanguage;
    }

    /**
     * Sets the facilities.
     *
     * @param facilities The facilities.
     */
    public void setFacilities(NTLocation[] facilities) {
        // Stored as given, not copied.
        this.facilities = facilities;
        // Counts null slots too, although toJson drops them. Five entries with one null give a
        // count of 5 but send four facilities. A null array gives 0.
        this.targetFacilityCount = (facilities != null) ? facilities.length : 0;
    }

    /**
     * Optionally sets the impedance value.
     *
     * @param impedance The new value to set.
     */
    public void setImpedance(String impedance) {
        // A null argument throws NullPointerException. Any value other than "DISTANCE", in any
        // case, falls back to "TIME".
        if (impedance.equalsIgnoreCase("DISTANCE")) {
            this.impedance = "DISTANCE";
        } else {
            this.impedance = "TIME";
        }
    }

    /**
     * Sets the incident.
     *
     * @param incident The incident.
     */
    public void setIncident(NTLocation incident) {
        this.incident = incident;
    }

    /**
     * Optionally sets a language.
     *
     * @param language The new language to set.
     */
    public void setLanguage(String language) {
        // Only "E", in any case, selects English. Every other non-null value becomes "L".
        if (language.equalsIgnoreCase("E")) {
            this.language = "E";
        } else {
            this.language = "L";
        }
    }

    /**
     * Sets the output spatial reference ID.
     *
     * @param outSpatialReference The new value to set.
     */
    public void setOutSpatialReference(int outSpatialReference) {
        // Only 102100 is kept. Any other ID silently becomes 4326.
        if (outSpatialReference == 102100) {
            this.outSpatialReference = 102100;
        } else {
            this.outSpatialReference = 4326;
        }
    }

    /**
     * Optionally sets an integer value specifying the number of specific facilities to find travel
     * times to or from an incident. Default value is one, which solves for the closest facility.
     *
     * @param targetFacilityCount The new value to set.
     */
    public void setTargetFacilityCount(int targetFacilityCount) {
        this.targetFacilityCount = targetFacilityCount;
    }

    /**
     * Optionally sets the value indicating the direction of travel between the facilities and the
     * incidents.
     *
     * @param travelDirection The new value to set.
     *
     * @see NTFacilityDirection
     */
    public void setTravelDirection(@NTFacilityDirection.Mode String travelDirection) {
        // Matched case-insensitively. Anything other than FROM_FACILITY, including unknown
        // strings, becomes TO_FACILITY. Null throws NullPointerException.
        if (travelDirection.equalsIgnoreCase(NTFacilityDirection.FROM_FACILITY)) {
            this.travelDirection = NTFacilityDirection.FROM_FACILITY;
        } else {
            this.travelDirection = NTFacilityDirection.TO_FACILITY;
        }
    }

    /**
     * Optionally sets mode of transportation.
     *
     * @param travelMode The new travel mode to set.
     */
    public void setTravelMode(String travelMode) {
        // Null throws NullPointerException. Unrecognised modes fall back to "CAR" rather than
        // being sent as given.
        switch (travelMode.toUpperCase()) {
            case "WALK":
                this.travelMode = "WALK";
                break;
            case "BIKE":
                this.travelMode = "BIKE";
                break;
            case "TRUCK":
                this.travelMode = "TRUCK";
                break;
            case "MOTORCYCLE":
                this.travelMode = "MOTORCYCLE";
                break;
            default:
                this.travelMode = "CAR";
                break;
        }

        // Toll roads are kept only for "CAR". Switching to another mode clears the flag, and
        // switching back to "CAR" does not restore it. Call setUseTollRoad after setTravelMode.
        if (!this.travelMode.equals("CAR")) {
            this.useTollRoad = false;
        }
    }

    /**
     * Optionally sets a value indicating whether the result route may contain toll road.
     *
     * @param useTollRoad The new value to set.
     */
    public void setUseTollRoad(boolean useTollRoad) {
        // Stays false unless the mode is already "CAR" when this is called.
        this.useTollRoad = useTollRoad && this.travelMode.equals("CAR");
    }

    @Override
    public JSONObject toJson() {
        try {
            // A null array stays null here. The "facilities" key is then left out of the request,
            // because org.json removes a key when it is put with null.
            JSONArray arrFacilities = null;
            if (facilities != null) {
                arrFacilities = new JSONArray();
                for (NTLocation location : facilities) {
                    // Null entries are skipped, so the sent array can be shorter than the
                    // facilities array.
                    if (location == null) {
                        continue;
                    }

                    JSONObject jObj = new JSONObject();
                    jObj.put("name", location.getName());
                    jObj.put("lat", location.getLatitude());
                    jObj.put("lon", location.getLongitude());
                    arrFacilities.put(jObj);
                }
            }

            JSONArray arrIncidents = null;
            if (incident != null) {
                arrIncidents = new JSONArray();
                if (incident != null) {
                    JSONObject jObj = new JSONObject();
                    jObj.put("name", incident.getName());
                    jObj.put("lat", incident.getLatitude());
                    jObj.put("lon", incident.getLongitude());
                    arrIncidents.put(jObj);
                }
            }

            // Facilities and incident are sent as JSON text inside a string, not as nested arrays.
            // An example is "[{\"name\":\"A\",\"lat\":13.7,\"lon\":100.5}]".
            JSONObject jObj = new JSONObject()
                    .put("facilities", arrFacilities != null ? arrFacilities.toString() : null)
                    .put("incident", arrIncidents != null ? arrIncidents.toString() : null)
                    .put("mode", this.travelMode)
                    .put("impedance", this.impedance)
                    .put("tollroad", this.useTollRoad)
                    .put("travelDirection", this.travelDirection)
                    .put("targetFacilityCount", this.targetFacilityCount)
                    .put("language", this.language)
                    .put("directionsLanguage", this.directionLanguage)
                    .put("outSR", this.outSpatialReference)
                    .put("returnedAGSResult", this.isReturnedAgsResult());

            // Zero and negative values leave the key out, which means no cutoff.
            if (this.cutOff > 0) {
                jObj.put("cutOff", this.cutOff);
            }

            return jObj;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Coordinates must be finite numbers.", e);
        }
    }
}
