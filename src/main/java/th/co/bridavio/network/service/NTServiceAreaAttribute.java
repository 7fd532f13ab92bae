package th.co.bridavio.network.service;

import org.json.JSONObject;

/**
 * <p>NTServiceAreaAttribute is the class that stores attribute for one entity of service area.
 */
public class NTServiceAreaAttribute
{
    private int objectId;
    private int facilityId;
    private String name;
    private int fromBreak;
    private int toBreak;
    private double shapeLength;
    private double shapeArea;

    /**
     * Create instance.
     *
     * @param objectId Object ID.
     * @param facilityId Facility ID.
     * @param name Name.
     * @param fromBreak From break.
     * @param toBreak To Break.
     * @param shapeLength Shape length.
     * @param shapeArea Shape area.
     */
    private NTServiceAreaAttribute(int objectId, int facilityId, String name, int fromBreak, int toBreak, double shapeLength, double shapeArea)
    {
        this.objectId = objectId;
        this.facilityId = facilityId;
        this.name = name;
        this.fromBreak = fromBreak;
        this.toBreak = toBreak;
        this.shapeLength = shapeLength;
        this.shapeArea = shapeArea;
    }

    /**
     * Create instance from JSON object.
     *
     * @param json JSON object containing attribute information.
     * @return Instance of service area attribute.
     */
    public static NTServiceAreaAttribute fromJson(JSONObject json)
    {
        // Null input gives null. Missing fields, by contrast, get default values.
        if (json == null)
            return null;

        // A missing or non-numeric int field becomes 0, so a 0 ID or break cannot be told from an
        // absent one.
        int objectId = json.optInt("ObjectID");
        int facilityId = json.optInt("FacilityID");
        // A missing name becomes an empty string, never null.
        String name = json.optString("Name");
        int fromBreak = json.optInt("FromBreak");
        int toBreak = json.optInt("ToBreak");
        // Missing doubles become NaN, not 0. Shape_Length belongs to polylines and Shape_Area to
        // polygons, so the one that does not apply is NaN when absent.
        double shapeLength = json.optDouble("Shape_Length");
        double shapeArea = json.optDouble("Shape_Area");

        return new NTServiceAreaAttribute(objectId, facilityId, name, fromBreak, toBreak, shapeLength, shapeArea);
    }

    /**
     * Get facility ID.
     *
     * @return Facility ID.
     */
    public int getFacilityId()
    {
        return facilityId;
    }

    /**
     * Get from break.
     *
     * @return From break.
     */
    public int getFromBreak()
    {
        return fromBreak;
    }

    /**
     * Get name.
     *
     * @return Name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get object ID.
     *
     * @return Object ID.
     */
    public int getObjectId()
    {
        return objectId;
    }

    /**
     * Get shape area.
     *
     * @return Shape area.
     */
    public double getShapeArea()
    {
        return shapeArea;
    }

    /**
     * Get shape length.
     *
     * @return Shape length.
     */
    public double getShapeLength()
    {
        return shapeLength;
    }

    /**
     * Get To break.
     *
     * @return To break.
     */
    public int getToBreak()
    {
        return toBreak;
    }
}
