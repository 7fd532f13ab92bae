/* Stand-in for ArcGIS Runtime's LocationDataSource (com.esri.arcgisruntime.location): only its Location, a device position in WGS 84. */
package com.esri.arcgisruntime.location;

import com.esri.arcgisruntime.geometry.Point;

public abstract class LocationDataSource {
    public static class Location {
        private final Point position;

        /** A null position: no fix yet. */
        public Location(Point position) {
            this.position = position;
        }

        public Point getPosition() {
            return position;
        }
    }
}
