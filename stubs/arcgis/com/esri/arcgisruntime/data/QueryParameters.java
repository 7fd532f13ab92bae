/* Stand-in for ArcGIS Runtime's QueryParameters (com.esri.arcgisruntime.data): what a feature query asks for. */
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.SpatialReference;

public class QueryParameters {
    /**
     * Only INTERSECTS exists in this stub; the ArcGIS Runtime enum also has values such as
     * CONTAINS and WITHIN.
     */
    public enum SpatialRelationship {
        INTERSECTS
    }

    private Geometry geometry;
    private SpatialRelationship spatialRelationship = SpatialRelationship.INTERSECTS;
    private SpatialReference outSpatialReference;

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public SpatialRelationship getSpatialRelationship() {
        return spatialRelationship;
    }

    public void setSpatialRelationship(SpatialRelationship spatialRelationship) {
        this.spatialRelationship = spatialRelationship;
    }

    public SpatialReference getOutSpatialReference() {
        return outSpatialReference;
    }

    public void setOutSpatialReference(SpatialReference outSpatialReference) {
        this.outSpatialReference = outSpatialReference;
    }
}
