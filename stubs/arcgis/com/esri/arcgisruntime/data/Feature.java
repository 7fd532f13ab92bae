/* Stand-in for ArcGIS Runtime's Feature (com.esri.arcgisruntime.data): a geometry with attributes. */
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;
import java.util.Map;

public interface Feature {
    Geometry getGeometry();

    Map<String, Object> getAttributes();
}
