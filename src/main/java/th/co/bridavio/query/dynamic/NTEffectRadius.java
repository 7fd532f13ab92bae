/*
 * Pairs an effect radius with an opaque Android colour parsed from an "r,g,b" string.
 * createInstance is the only way to build one. It returns null for a null string, a wrong number
 * of parts, a non-integer part, or a part outside 0 to 255.
 */
package th.co.bridavio.query.dynamic;

import android.graphics.Color;

public class NTEffectRadius {
  private double radius = 0D;
  private int color;

  private NTEffectRadius(double radius, int color) {
    this.radius = radius;
    this.color = color;
  }

  public static NTEffectRadius createInstance(double radius, String colorString) {
    if (colorString == null) {
      return null;
    }

    // There must be exactly three comma-separated parts. "255,0,0" passes, while "255,0" and
    // "1,2,3,4" give null.
    String[] colors = colorString.split(",");
    if (colors.length != 3) {
      return null;
    }

    try {
      // Integer.valueOf doesn't trim whitespace, so "255, 0, 0" throws NumberFormatException and
      // the method returns null.
      int r = Integer.valueOf(colors[0]);
      int g = Integer.valueOf(colors[1]);
      int b = Integer.valueOf(colors[2]);

      if (!(r < 0 || r > 255) && !(g < 0 || g > 255) && !(b < 0 || b > 255)) {
        // Alpha is fixed at 255, so the stored colour is always fully opaque.
        int color = Color.argb(255, r, g, b);
        return new NTEffectRadius(radius, color);
      }
    } catch (NumberFormatException ignore) {
    }

    return null;
  }

  public int getColor() {
    return color;
  }

  public double getRadius() {
    return radius;
  }
}
