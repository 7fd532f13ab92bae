/*
 * A spatial reference identified by a well-known ID (wkid), with an optional latest wkid, read
 * from JSON.
 */
package th.co.bridavio.common;

import org.json.JSONObject;

import th.co.bridavio.util.JsonHelper;

/**
 * Model for spatial reference.
 */
public class NTSpatialReference {
  /**
   * 102100 and 4326 are the well-known IDs for Web Mercator and WGS84.
   */
  public static final int WEB_MERCATOR = 102100;
  public static final int WGS84 = 4326;

  private int latestWkid;
  private int wkid;

  public NTSpatialReference(int wkid) {
    this.wkid = wkid;
  }

  public NTSpatialReference(int wkid, int latestWkid) {
    this.wkid = wkid;
    this.latestWkid = latestWkid;
  }

  /**
   * Returns null for a null object or a missing wkid. When latestWkid is absent, the one-argument
   * constructor leaves it at 0.
   */
  public static NTSpatialReference fromJson(JSONObject spatialReferenceObject) {
    if(spatialReferenceObject == null) {
      return null;
    }

    Integer wkid = JsonHelper.nullableInt(spatialReferenceObject, "wkid");
    Integer latestWkid = JsonHelper.nullableInt(spatialReferenceObject, "latestWkid");

    if (wkid == null) {
      return null;
    }

    if (latestWkid == null) {
      return new NTSpatialReference(wkid);
    } else {
      return new NTSpatialReference(wkid, latestWkid);
    }
  }

  public int getLatestWkid() {
    return latestWkid;
  }

  public int getWkid() {
    return wkid;
  }
}
