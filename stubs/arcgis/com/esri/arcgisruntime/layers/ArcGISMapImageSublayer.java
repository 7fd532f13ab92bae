/* Stand-in for ArcGIS Runtime's ArcGISMapImageSublayer (com.esri.arcgisruntime.layers): a sublayer with a definition expression that filters what it shows. */
package com.esri.arcgisruntime.layers;

public class ArcGISMapImageSublayer extends ArcGISSublayer {
    private String definitionExpression = "";

    ArcGISMapImageSublayer(String name) {
        super(name);
    }

    public String getDefinitionExpression() {
        return definitionExpression;
    }

    public void setDefinitionExpression(String definitionExpression) {
        this.definitionExpression = definitionExpression;
    }
}
