/*
 * Converts between longitude/latitude degrees and spherical Web Mercator metres. The NTPoint
 * overloads keep x as longitude or easting and y as latitude or northing.
 */
package th.co.bridavio.util;

import th.co.bridavio.common.NTPoint;

public final class CoordinateConverter {

    public static NTPoint convertToLatLon(double x, double y) {
        // Scaling y by the extent constant and then by pi gives the Mercator angle. For y of 0, d
        // is 0 and atan(1) is pi/4, so latitude comes out as 0.
        final double d = (y / (20037508.342789244)) * 180.0 * Math.PI / 180.0;
        final double e = ((2 * (Math.atan(Math.exp(d)))) - (Math.PI / 2));
        final double f = (180 / Math.PI);

        final double lon1 = (x / (20037508.342789244)) * 180.0;
        final double lat1 = e * f;

        return new NTPoint(lon1, lat1);
    }

    public static NTPoint convertToLatLon(NTPoint point) {
        return convertToLatLon(point.getX(), point.getY());
    }

    public static NTPoint convertToWebMercator(double latitude, double longitude) {
        double rLatitude = Math.toRadians(latitude);
        double x = 6378137.0 * Math.toRadians(longitude);
        double y = ((6378137.0 / 2.0) * Math.log((1.0 + Math.sin(rLatitude))
                / (1.0 - Math.sin(rLatitude))));

        return new NTPoint(x, y);
    }

    public static NTPoint convertToWebMercator(NTPoint point) {
        return convertToWebMercator(point.getY(), point.getX());
    }

}
