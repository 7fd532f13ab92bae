/*
 * An x/y map position, built either from a "lat,lng" string or from a JSON object with x and y
 * fields.
 */
package th.co.bridavio.common;

import org.json.JSONObject;

import th.co.bridavio.util.JsonHelper;

/**
 * Position model of the map.
 */
public class NTPoint {
  private double x;
  private double y;

  public NTPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * The input is latitude first, but the point stores it as y, so "13.75,100.5" gives x=100.5 and
   * y=13.75. Only digits and dots pass the check, which means signs and spaces return null. A part
   * such as "1.2.3" passes the check but makes parseDouble throw NumberFormatException.
   */
  public static NTPoint createFromString(String string) {
    if(string.contains(",")) {
      String[] latLngArray = string.split(",");
      if(latLngArray.length == 2) {
        String lat = latLngArray[0];
        String lng = latLngArray[1];
        if(lat.length() > 0 && lat.matches("[0-9.]+") && lng.length() > 0 && lng.matches("[0-9.]+")) {
          Double latValue = Double.parseDouble(lat);
          Double lngValue = Double.parseDouble(lng);
          return new NTPoint(lngValue, latValue);
        }
      }
    }
    return null;
  }

  /**
   * Returns null for a null object, or when x or y cannot be read as a number.
   */
  public static NTPoint fromJson(JSONObject pointObject) {
    if(pointObject == null) {
      return null;
    }

    Double x = JsonHelper.nullableDouble(pointObject, "x");
    Double y = JsonHelper.nullableDouble(pointObject, "y");

    if (x != null && y != null) {
      return new NTPoint(x, y);
    } else {
      return null;
    }
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }
}
