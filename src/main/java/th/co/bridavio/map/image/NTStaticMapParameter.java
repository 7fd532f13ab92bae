package th.co.bridavio.map.image;

import org.json.JSONException;
import org.json.JSONObject;

import th.co.bridavio.NTParameter;
import th.co.bridavio.common.NTPoint;

/**
 * Parameter for static map service.
 */
public class NTStaticMapParameter extends NTParameter {

    /**
     * These defaults stay in place whenever a setter ignores its input.
     */
    private String mapType = "STREETMAP";
    private String country = "TH";
    private int width = 150;
    private int height = 150;
    private int level = 15;
    private NTPoint point;
    private String marker = "ORANGE";
    private String markerCharacter = "1";
    private boolean returnImage = false;
    private String language = "L";

    /**
     * Creates an instance of <code>NTStaticMapParameter</code>
     *
     * @param mapType map type <ul><li>STREETMAP</li><li>IMAGERY</li><li>STREETMAPHD</li></ul>
     * @param width   map image width in pixels
     * @param height  map image height in pixels
     * @param y       latitude of the point
     * @param x       longitude of the point
     */
    public NTStaticMapParameter(String mapType, int width, int height, double y, double x) {
        // Latitude comes before longitude in this constructor's arguments, but NTPoint takes x
        // (longitude) first.
        this(mapType, width, height, new NTPoint(x, y));
    }

    /**
     * Creates an instance of <code>NTStaticMapParameter</code>
     *
     * @param mapType map type <ul><li>STREETMAP</li><li>IMAGERY</li><li>STREETMAPHD</li></ul>
     * @param width   map image width in pixels
     * @param height  map image height in pixels
     * @param point   latitude, longitude of the point
     */
    public NTStaticMapParameter(String mapType, int width, int height, NTPoint point) {
        // Going through the setters applies the same validation as later calls. An unknown map
        // type keeps STREETMAP, and a non-positive size keeps 150.
        setMapType(mapType);
        setWidth(width);
        setHeight(height);
        this.point = point;
    }

    public String getCountry() {
        return country;
    }

    public int getHeight() {
        return height;
    }

    public String getLanguage() {
        return language;
    }

    public int getLevel() {
        return level;
    }

    public String getMapType() {
        return mapType;
    }

    public String getMarker() {
        return marker;
    }

    public String getMarkerCharacter() {
        return markerCharacter;
    }

    public NTPoint getPoint() {
        return point;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Sets the country code that the map image belongs to.<br/>
     * Unknown codes fall back to TH.<br/>
     * Default is TH.
     *
     * @param country country code
     */
    public void setCountry(String country) {
        // The match ignores case, and a null argument throws NullPointerException. Unrecognised
        // codes, including an empty string, reset the country to TH rather than keeping the
        // previous value.
        switch (country.toUpperCase()) {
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
            case "MM":
                this.country = "MM";
                break;
            case "MY":
                this.country = "MY";
                break;
            case "PH":
                this.country = "PH";
                break;
            case "SG":
                this.country = "SG";
                break;
            case "VN":
                this.country = "VN";
                break;
            default:
                this.country = "TH";
                break;
        }
    }

    /**
     * Set height of the map image in pixels.<br/>
     * The maximum value is 2048.<br/>
     * Default is 150.
     *
     * @param height height of map image in pixels
     */
    public void setHeight(int height) {
        // Zero or negative values are ignored, and larger values are capped, so 3000 becomes 2048.
        if (height > 0) this.height = Math.min(height, 2048);
    }

    /**
     * Set the language for map image either <code>E</code> for English or <code>L</code> for local
     * language.<br/>
     * Default is <code>L</code>
     *
     * @param language
     */
    public void setLanguage(String language) {
        // Anything other than E or L, in either case, leaves the current language unchanged,
        // unlike setCountry, which resets to TH.
        switch (language.toUpperCase()) {
            case "E":
                this.language = "E";
                break;
            case "L":
                this.language = "L";
                break;
        }
    }

    /**
     * Set the zoom level. The minimum zoom level is 6 and the maximum is 19.<br/>
     * Default value is 15.
     *
     * @param level
     */
    public void setLevel(int level) {
        // Out-of-range levels are ignored rather than clamped, so 20 leaves the previous level in
        // place.
        if (level >= 6 && level <= 19) this.level = level;
    }

    /**
     * Sets map type <ul><li>STREETMAP</li><li>IMAGERY</li><li>STREETMAPHD</li></ul>
     * Default value is STREETMAP.
     *
     * @param mapType
     */
    public void setMapType(String mapType) {
        // An unrecognised type is ignored and the previous value kept; null throws
        // NullPointerException.
        switch (mapType.toUpperCase()) {
            case "STREETMAP":
                this.mapType = "STREETMAP";
                break;
            case "IMAGERY":
                this.mapType = "IMAGERY";
                break;
            case "STREETMAPHD":
                this.mapType = "STREETMAPHD";
                break;
        }
    }

    /**
     * Set the marker color for the point to be shown on map image.<br/>
     * Default is <code>ORANGE</code>.
     *
     * @param marker marker color <ul><li>ORANGE</li><li>PINK</li><li>RED</li><li>BLUE</li><li>WHITE</li><li>YELLOW</li><li>PURPLE</li><li>GREEN</li></ul>
     */
    public void setMarker(String marker) {
        // An unrecognised colour is ignored and the previous marker kept.
        switch (marker.toUpperCase()) {
            case "ORANGE":
                this.marker = "ORANGE";
                break;
            case "PINK":
                this.marker = "PINK";
                break;
            case "RED":
                this.marker = "RED";
                break;
            case "BLUE":
                this.marker = "BLUE";
                break;
            case "WHITE":
                this.marker = "WHITE";
                break;
            case "YELLOW":
                this.marker = "YELLOW";
                break;
            case "PURPLE":
                this.marker = "PURPLE";
                break;
            case "GREEN":
                this.marker = "GREEN";
                break;
        }
    }

    /**
     * Set the character shown inside the marker
     *
     * @param markerCharacter character displayed inside the map marker
     */
    public void setMarkerCharacter(String markerCharacter) {
        // Stored without any check. toJson sends it joined to the colour, so RED and "A" give
        // "RED-A".
        this.markerCharacter = markerCharacter;
    }

    public void setPoint(NTPoint point) {
        this.point = point;
    }

    /**
     * Set width of the result image in pixels.<br/>
     * The maximum value is 2048.<br/>
     * Default is 150.
     *
     * @param width width of the map image in pixels
     */
    public void setWidth(int width) {
        // Zero or negative values are ignored, and larger values are capped, so 4000 becomes 2048.
        if (width > 0) this.width = Math.min(width, 2048);
    }

    @Override
    public JSONObject toJson() {
        try {
            // lat is taken from the point's y and lon from its x. returnImage is always sent as
            // false, since nothing in this class changes it.
            return new JSONObject()
                    .put("map", mapType)
                    .put("width", width)
                    .put("height", height)
                    .put("level", level)
                    .put("lat", point.getY())
                    .put("lon", point.getX())
                    .put("marker", marker + "-" + markerCharacter)
                    .put("country", country)
                    .put("language", language)
                    .put("returnImage", returnImage);
        } catch (JSONException e) {
            // put throws JSONException for a NaN or infinite coordinate.
            throw new IllegalArgumentException("Coordinates must be finite numbers.", e);
        }
    }

}
