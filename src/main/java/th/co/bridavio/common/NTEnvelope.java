/*
 * A map extent made of minimum and maximum x and y plus an optional spatial reference. As an
 * NTResult subclass, it can be what a result converter returns.
 */
package th.co.bridavio.common;

import org.json.JSONObject;

import th.co.bridavio.NTResult;
import th.co.bridavio.util.JsonHelper;

/**
 * Envelope model of the map.
 */
public class NTEnvelope extends NTResult {
  private double xMin;
  private double xMax;
  private double yMin;
  private double yMax;
  private NTSpatialReference spatialReference;

  /**
   * The arguments arrive as xMin, yMin, xMax, yMax, which is not the order the fields are declared
   * in.
   */
  public NTEnvelope(double xMin, double yMin, double xMax, double yMax,
                    NTSpatialReference spatialReference) {
    this.xMin = xMin;
    this.xMax = xMax;
    this.yMin = yMin;
    this.yMax = yMax;
    this.spatialReference = spatialReference;
  }

  /**
   * Returns null unless all four of xmin, xmax, ymin and ymax parse as numbers. A missing or
   * invalid spatialReference does not reject the envelope; it just leaves the reference null.
   */
  public static NTEnvelope fromJson(JSONObject envelopeObject) {
    Double xMin = JsonHelper.nullableDouble(envelopeObject, "xmin");
    Double xMax = JsonHelper.nullableDouble(envelopeObject, "xmax");
    Double yMin = JsonHelper.nullableDouble(envelopeObject, "ymin");
    Double yMax = JsonHelper.nullableDouble(envelopeObject, "ymax");
    NTSpatialReference spatialReference =
        NTSpatialReference.fromJson(envelopeObject.optJSONObject("spatialReference"));

    if (xMin != null && xMax != null && yMin != null && yMax != null) {
      return new NTEnvelope(xMin, yMin, xMax, yMax, spatialReference);
    } else {
      return null;
    }
  }

  public NTSpatialReference getSpatialReference() {
    return spatialReference;
  }

  public double getXMax() {
    return xMax;
  }

  public double getXMin() {
    return xMin;
  }

  public double getYMax() {
    return yMax;
  }

  public double getYMin() {
    return yMin;
  }
}
