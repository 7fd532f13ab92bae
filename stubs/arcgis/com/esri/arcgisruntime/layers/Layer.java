/* Stand-in for ArcGIS Runtime's Layer (com.esri.arcgisruntime.layers): the base of the layers; it keeps its settings and draws nothing. */
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.loadable.LoadableBase;
import com.esri.arcgisruntime.security.UserCredential;

/**
 * Each setter here only stores its value; unlike ArcGIS Runtime, visibility and max scale change
 * no drawing, as this layer draws nothing.
 */
public abstract class Layer extends LoadableBase {
    private String id = "";
    private String name = "";
    private boolean visible = true;
    private double maxScale;
    private UserCredential credential;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public double getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(double maxScale) {
        this.maxScale = maxScale;
    }

    public UserCredential getCredential() {
        return credential;
    }

    public void setCredential(UserCredential credential) {
        this.credential = credential;
    }
}
