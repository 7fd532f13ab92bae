/*
 * Holds one map service entry from a permission response and builds it from JSON. fromJson reads
 * each key leniently: malformed integers become 0 and unknown type strings become fallback
 * constants. It then passes everything to the private constructor, which wraps the two URL/token
 * pairs into NTMapServiceInfo objects. There are no setters, and the default point, envelope and
 * dependency array can each be null.
 */
package th.co.bridavio.map;

import org.json.JSONArray;
import org.json.JSONObject;

import th.co.bridavio.common.NTEnvelope;
import th.co.bridavio.common.NTPoint;
import th.co.bridavio.common.NTSpatialReference;
import th.co.bridavio.util.JsonHelper;

public class NTMapPermissionResult {

    private int serviceId;
    private int sortIndex;
    /**
     * Ids from the dependMap array; null when that key is absent or not an array, with non-digit
     * entries stored as 0.
     */
    private int[] dependMap;
    private String name;
    private String country;
    /**
     * Built from the serviceURL_L and serviceToken_L keys; englishService uses the _E keys.
     */
    private NTMapServiceInfo localService;
    private NTMapServiceInfo englishService;
    /**
     * One of POLYGON, LINE or POINT, or an empty string when the raw value matched none of them.
     */
    private String graphicType;
    /**
     * Parsed from defaultZoom as x then y; null unless that text has exactly two comma-separated
     * parts.
     */
    private NTPoint defaultLocation;
    private int defaultLevel;
    /**
     * Null unless all four of envXMin, envYMin, envXMax and envYMax are present.
     */
    private NTEnvelope envelope;
    private int minLevel;
    private int maxLevel;
    @NTMapLayerType.Mode private int layerType;
    @NTMapServiceType.Mode private int mapServiceType;

    /**
     * Takes country before name, the reverse of the field order, so callers must pass them in that
     * order, as fromJson does.
     */
    private NTMapPermissionResult(int serviceId, int sortIndex, int[] dependsMap,
                                 String country, String name,
                                 String serviceLocalUrl, String serviceLocalToken,
                                 String serviceEnglishUrl, String serviceEnglishToken,
                                 String graphicType,
                                 NTPoint defaultLocation, NTEnvelope envelope,
                                 int defaultLevel, int minLevel, int maxLevel,
                                 int layerType,
                                 int mapServiceType) {
        this.serviceId = serviceId;
        this.sortIndex = sortIndex;
        this.dependMap = dependsMap;
        this.name = name;
        this.country = country;
        this.localService = new NTMapServiceInfo(serviceLocalUrl, serviceLocalToken);
        this.englishService = new NTMapServiceInfo(serviceEnglishUrl, serviceEnglishToken);
        this.graphicType = graphicType;
        this.defaultLocation = defaultLocation;
        this.envelope = envelope;
        this.defaultLevel = defaultLevel;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.layerType = layerType;
        this.mapServiceType = mapServiceType;
    }

    public static NTMapPermissionResult fromJson(JSONObject json) {
        String serviceIdText = json.optString("serviceID", "0");
        // Only an all-digit string is parsed, so "12" gives 12 while "-3", "12a" or "" give 0; a
        // missing key defaults to "0".
        int serviceId = (serviceIdText.matches("[0-9]+")) ? Integer.parseInt(serviceIdText) : 0;
        String sortIndexText = json.optString("sortIndex", "0");
        int sortIndex = (sortIndexText.matches("[0-9]+")) ? Integer.parseInt(sortIndexText) : 0;
        JSONArray dependMapJson = json.optJSONArray("dependMap");
        int dependMap[] = null;
        if (dependMapJson != null) {
            dependMap = new int[dependMapJson.length()];
            for (int i = 0; i < dependMapJson.length(); i++) {
                // Each element is read as text under the same digit rule, so 7 and "7" both give 7
                // and "x" gives 0.
                String s = dependMapJson.optString(i, "0");
                dependMap[i] = (s.matches("[0-9]+")) ? Integer.parseInt(s) : 0;
            }
        }
        String country = JsonHelper.optString(json, "countryCode");
        String mapServiceName = JsonHelper.optString(json, "serviceName");
        String localServiceUrl = JsonHelper.optString(json, "serviceURL_L");
        String localServiceToken = JsonHelper.optString(json, "serviceToken_L");
        String englishServiceUrl = JsonHelper.optString(json, "serviceURL_E");
        String englishServiceToken = JsonHelper.optString(json, "serviceToken_E");
        String rawGraphicType = JsonHelper.optString(json, "graphicType");
        String graphicType = getGraphicType(rawGraphicType);
        String rawDefaultPoint = JsonHelper.optString(json, "defaultZoom");
        NTPoint point = null;
        if (!rawDefaultPoint.isEmpty()) {
            // Example: "100.5,13.7" splits into two parts, giving x 100.5 and y 13.7; "100.5" or
            // "1,2,3" leave the point null.
            String[] defaultPoint = rawDefaultPoint.split(",");
            if (defaultPoint.length == 2) {
                double x = Double.parseDouble(defaultPoint[0]);
                double y = Double.parseDouble(defaultPoint[1]);
                point = new NTPoint(x, y);
            }
        }
        // optInt yields 0 for a missing or non-numeric key, so all three levels default to 0.
        int defaultLevel = json.optInt("defaultLevel");
        int minLevel = json.optInt("minLevel");
        int maxLevel = json.optInt("maxLevel");
        // optString returns an empty string for a missing key, which the mapper then sends to its
        // default branch.
        String rawMapServiceType = json.optString("mapServiceType");
        int mapServiceType = getMapServiceType(rawMapServiceType);
        String rawLayerType = json.optString("layerType");
        int layerType = getLayerType(rawLayerType);
        Double lowerX = JsonHelper.nullableDouble(json, "envXMin");
        Double lowerY = JsonHelper.nullableDouble(json, "envYMin");
        Double upperX = JsonHelper.nullableDouble(json, "envXMax");
        Double upperY = JsonHelper.nullableDouble(json, "envYMax");
        NTEnvelope envelope = null;
        // A partial envelope is dropped rather than filled in, and its spatial reference is always
        // 4326, whatever the JSON holds.
        if (lowerX != null && lowerY != null && upperX != null && upperY != null) {
            envelope = new NTEnvelope(lowerX, lowerY, upperX, upperY, new NTSpatialReference(4326));
        }
        return new NTMapPermissionResult(serviceId, sortIndex, dependMap, country, mapServiceName,
                localServiceUrl, localServiceToken,
                englishServiceUrl, englishServiceToken,
                graphicType, point, envelope, defaultLevel, minLevel, maxLevel, layerType, mapServiceType);
    }

    /**
     * Matches case-insensitively and returns the upper-case name, so "line" gives "LINE" and
     * "polyline" gives an empty string.
     */
    private static String getGraphicType(String rawGraphicType) {
        String text = "";
        switch (rawGraphicType.toUpperCase()) {
            case "POLYGON":
                text = "POLYGON";
                break;
            case "LINE":
                text = "LINE";
                break;
            case "POINT":
                text = "POINT";
                break;
        }
        return text;
    }

    /**
     * Only "basemap" and "imagery", in any case, are recognized; every other value, including an
     * empty string, becomes TYPE_SPECIAL_LAYER.
     */
    @NTMapLayerType.Mode
    private static int getLayerType(String rawLayerType) {
        int type;
        switch (rawLayerType.toLowerCase()) {
            case "basemap":
                type = NTMapLayerType.TYPE_BASEMAP;
                break;
            case "imagery":
                type = NTMapLayerType.TYPE_IMAGERY;
                break;
            default:
                type = NTMapLayerType.TYPE_SPECIAL_LAYER;
                break;
        }
        return type;
    }

    /**
     * Maps tile, feature, wms and vector case-insensitively; anything else, including an empty
     * string, becomes DYNAMIC_MAP_SERVICE, so UNKNOWN and OPEN_STREET_MAP are never produced here.
     */
    @NTMapServiceType.Mode
    private static int getMapServiceType(String rawMapServiceType) {
        int type;
        switch (rawMapServiceType.toLowerCase()) {
            case "tile":
                type = NTMapServiceType.TILED_MAP_SERVICE;
                break;
            case "feature":
                type = NTMapServiceType.FEATURE_SERVICE;
                break;
            case "wms":
                type = NTMapServiceType.WEB_MAP_SERVICE;
                break;
            case "vector":
                type = NTMapServiceType.VECTOR_TILED_MAP_SERVICE;
                break;
            default:
                type = NTMapServiceType.DYNAMIC_MAP_SERVICE;
                break;
        }
        return type;
    }

    public String getCountry() {
        return this.country;
    }

    public int getDefaultLevel() {
        return defaultLevel;
    }

    public NTPoint getDefaultLocation() {
        return defaultLocation;
    }

    /**
     * Returns the stored array itself, so changes a caller makes are seen by this object; may be
     * null.
     */
    public int[] getDependMap() {
        return this.dependMap;
    }

    public NTMapServiceInfo getEnglishService() {
        return englishService;
    }

    /**
     * Null when any of the four bounds was missing from the JSON.
     */
    public NTEnvelope getEnvelope() {
        return this.envelope;
    }

    public String getGraphicType() {
        return graphicType;
    }

    public int getLayerType() {
        return layerType;
    }

    public NTMapServiceInfo getLocalService() {
        return localService;
    }

    public int getMapServiceType() {
        return mapServiceType;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public String getName() {
        return this.name;
    }

    public int getServiceId() {
        return this.serviceId;
    }

    public int getSortIndex() {
        return sortIndex;
    }
}
