/*
 * Stand-in for ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no registry here
 * serves: a map renderer, so only the members that this project calls, drawing nothing.
 */
package com.esri.arcgisruntime;

public final class ArcGISRuntimeEnvironment {
    private static String license;

    private ArcGISRuntimeEnvironment() {
    }

    /** Keeps the licence string it is given; it grants nothing. */
    public static void setLicense(String licenseString) {
        license = licenseString;
    }

}
