package th.co.bridavio.share.link;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.network.NTLocation;
import th.co.bridavio.util.Strings;

/**
 * Contains parameters used for Short Link URL service call.
 */
public class NTShortLinkParameter extends NTParameter {

    /**
     * Every constructor sets the same defaults: language "L", level 16, map "STREETMAP", travel
     * mode "CAR". Keep all five in step.
     */
    private String language;
    private String linkType;
    private int level;
    private String locationDescription;
    private String map;
    private String travelMode;

    private String keyword;
    private String[] categoryCodes;
    private NTLocation[] stops;

    /**
     * Initialized an instance of {@code NTShortLinkParameter} with keyword parameter.
     * @param keyword Short Link input keyword.
     */
    public NTShortLinkParameter(@NonNull String keyword) {
        this.language = "L";
        this.level = 16;
        this.map = "STREETMAP";
        this.travelMode = "CAR";

        this.keyword = keyword;
        // A keyword alone produces a keyword-search link.
        this.linkType = NTShortLinkType.SEARCH;
    }

    /**
     * Initialized an instance of {@code NTShortLinkParameter} with keyword and CatCode parameter.
     * @param keyword Short Link input keyword.
     * @param catCode Place of category code.
     */
    public NTShortLinkParameter(@NonNull String keyword, @NonNull String[] catCode) {
        this.language = "L";
        this.level = 16;
        this.map = "STREETMAP";
        this.travelMode = "CAR";

        this.keyword = keyword;
        this.categoryCodes = catCode;
        this.linkType = NTShortLinkType.SEARCH;
    }

    /**
     * Initialized an instance of {@code NTShortLinkParameter} with location parameter.
     * @param stop Point for short link location.
     */
    public NTShortLinkParameter(@NonNull NTLocation stop) {
        this.language = "L";
        this.level = 16;
        this.map = "STREETMAP";
        this.travelMode = "CAR";

        // A single stop is wrapped in a one-element array and shared as a pin.
        this.stops = new NTLocation[] {stop};
        this.linkType = NTShortLinkType.PIN;
    }

    /**
     * Initialized an instance of {@code NTShortLinkParameter} with CatCode parameter.
     * @param catCode Place of category code.
     */
    public NTShortLinkParameter(@NonNull String[] catCode) {
        this.language = "L";
        this.level = 16;
        this.map = "STREETMAP";
        this.travelMode = "CAR";

        this.categoryCodes = catCode;
        this.linkType = NTShortLinkType.SEARCH;
    }

    /**
     * Initialized an instance of {@code NTShortLinkParameter} with an array of locations.
     * @param stops Array of points for a short link location.
     */
    public NTShortLinkParameter(@NonNull NTLocation[] stops) {
        this.language = "L";
        this.level = 16;
        this.map = "STREETMAP";
        this.travelMode = "CAR";

        this.stops = stops;
        // Two or more stops make a ROUTE, and one or zero make a PIN. A null array throws
        // NullPointerException here.
        this.linkType = stops.length > 1 ? NTShortLinkType.ROUTE : NTShortLinkType.PIN;
    }

    /**
     * Gets an array of categories in format "Category Code", e.g. PNTES0401.
     * @return Input category code.
     */
    public String[] getCategoryCodes() {
        return categoryCodes;
    }

    /**
     * Gets a keyword for String search.
     * @return Input keyword.
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * Gets a language.
     *
     * @return The language that is applied.
     * @see NTShortLinkParameter#setLanguage(String)
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Gets a map zoom level.
     *
     * @return The integer specifies a map zoom level.
     * @see NTShortLinkParameter#setLevel(int)
     */
    public int getLevel() {
        return level;
    }

    /**
     * Gets a link type.
     * PIN, SEARCH_BY_KEYWORD, and ROUTE.
     *
     * @return {@link NTShortLinkType} that specifies a link type.
     * @see NTShortLinkParameter#setLinkType(String)
     */
    public String getLinkType() {
        return linkType;
    }

    /**
     * Gets a location description.
     *
     * @return The string that specifies a location description.
     * @see NTShortLinkParameter#setLocationDescription(String)
     */
    public String getLocationDescription() {
        return locationDescription;
    }

    /**
     * Gets a map type
     * map=STREETMAP|STREETMAPHD|IMAGERY.
     *
     * @return The string that specifies a map type.
     * @see NTShortLinkParameter#setMapType(String)
     */
    public String getMapType() {
        return map;
    }

    /**
     * Gets an array of locations.
     * @return An array of locations.
     */
    public NTLocation[] getStops() {
        return stops;
    }

    /**
     * Gets a travel mode.
     * mode=CAR|BIKE|WALK|TRUCK|MOTORCYCLE.
     *
     * @return The string that specifies a travel mode for route service.
     * @see NTShortLinkParameter#setTravelMode(String)
     */
    public String getTravelMode() {
        return travelMode;
    }

    /**
     * Sets an array of categories in format "Category Code", e.g. PNTES0401.
     * @param catCode Input category code.
     */
    public void setCategoryCodes(@NonNull String[] catCode) {
        this.categoryCodes = catCode;
    }

    /**
     * Sets a language.
     * language=L|E.
     *
     * @param language "L" for local language, "E" for English language, the default is "L".
     */
    public void setLanguage(@NonNull String language) {
        // The match ignores case, so "e" gives "E". Any other value falls back to "L", and null
        // throws NullPointerException.
        switch (language.toUpperCase()) {
            case ("E"):
                this.language = "E";
                break;
            case ("L"):
                this.language = "L";
                break;
            default:
                this.language = "L";
                break;
        }
    }

    /**
     * Sets a map zoom level.
     * level={6..19}
     *
     * @param level {@link Integer} that specifies a level of map zoom.
     */
    public void setLevel(int level) {
        // The level is clamped to 6..19: 25 becomes 19, 5 or 0 becomes 6, and 12 stays 12.
        if (level > 19)
            this.level = 19;
        else if (level <= 5)
            this.level = 6;
        else
            this.level = level;
    }

    /**
     * Sets a link type.
     * PIN, SEARCH_BY_KEYWORD, and ROUTE.
     *
     * @param linkType {@link NTShortLinkType} that specifies a link type.
     */
    protected void setLinkType(@NonNull @NTShortLinkType.Mode String linkType) {
        // Unknown values, including "SEARCH", become SEARCH_BY_KEYWORD. Case-insensitive matching
        // works because the PIN and ROUTE constants are already upper case.
        switch (linkType.toUpperCase()) {
            case (NTShortLinkType.PIN):
                this.linkType = NTShortLinkType.PIN;
                break;
            case (NTShortLinkType.ROUTE):
                this.linkType = NTShortLinkType.ROUTE;
                break;
            default:
                this.linkType = NTShortLinkType.SEARCH;
                break;
        }
    }

    /**
     * Sets a location description.
     *
     * @param description The string that specifies a location description.
     */
    public void setLocationDescription(@NonNull String description) {
        this.locationDescription = description;
    }

    /**
     * Sets a map type
     * map=STREETMAP|STREETMAPHD|IMAGERY
     *
     * @param mapType The string that specifies a map type.
     */
    public void setMapType(@NonNull String mapType) {
        // Unrecognised map types fall back to "STREETMAP".
        switch (mapType.toUpperCase()) {
            case ("IMAGERY"):
                this.map = "IMAGERY";
                break;
            case ("STREETMAPHD"):
                this.map = "STREETMAPHD";
                break;
            default:
                this.map = "STREETMAP";
                break;
        }
    }

    /**
     * Sets a travel mode.
     * mode=CAR|BIKE|WALK|TRUCK|MOTORCYCLE
     *
     * @param mode The string that specifies a travel mode for route service.
     */
    public void setTravelMode(@NonNull String mode) {
        // Unrecognised travel modes fall back to "CAR".
        switch (mode.toUpperCase()) {
            case ("BIKE"):
                this.travelMode = "BIKE";
                break;
            case ("WALK"):
                this.travelMode = "WALK";
                break;
            case ("TRUCK"):
                this.travelMode = "TRUCK";
                break;
            case ("MOTORCYCLE"):
                this.travelMode = "MOTORCYCLE";
                break;
            default:
                this.travelMode = "CAR";
                break;
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsObject = null;
        try {
            // catCode is never null, so its key is always present, unlike keyword or description,
            // which are dropped when null.
            String catCode = "";
            if (this.categoryCodes != null)
                catCode = Strings.join("|", this.categoryCodes);

            JSONArray jsLocationArray = null;
            if (stops != null) {
                jsLocationArray = new JSONArray();
                JSONObject jsLocation;
                for (NTLocation location : stops) {
                    // A null stop is still appended, so later stops keep their positions in the
                    // array.
                    if (location != null) {
                        jsLocation = new JSONObject();
                        jsLocation.put("name", location.getName());
                        jsLocation.put("lat", location.getLatitude());
                        jsLocation.put("lon", location.getLongitude());
                    }
                    else
                        jsLocation = null;

                    jsLocationArray.put(jsLocation);
                }
            }

            // stops is sent as the text of a JSON array. With no stops the value is null and the
            // key is dropped.
            jsObject = new JSONObject()
                    .put("stops", jsLocationArray != null ? jsLocationArray.toString() : null)
                    .put("shortLinkType", linkType)
                    .put("keyword", keyword)
                    .put("description", locationDescription)
                    .put("level", level)
                    .put("map", map)
                    .put("mode", travelMode)
                    .put("catCode", catCode)
                    .put("language", language);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Stop coordinates must be finite numbers.", e);
        }

        return jsObject;
    }
}
