/* Stand-in for ArcGIS Runtime's ArcGISRuntimeException (com.esri.arcgisruntime): an error with a numeric code. */
package com.esri.arcgisruntime;

public class ArcGISRuntimeException extends RuntimeException {
    private final int errorCode;

    public ArcGISRuntimeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
