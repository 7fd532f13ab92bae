/* Stand-in for ArcGIS Runtime's ListenableFuture (com.esri.arcgisruntime.concurrent): a future that runs listeners when it is done. */
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
    /** Runs the listener once the future is done; at once when it already is. */
    void addDoneListener(Runnable listener);
}
