/*
 * Part of the ArcGIS Runtime stand-in (com.esri.arcgisruntime.loadable), not an API of its own: the
 * load cycle that maps and layers share. Nothing is fetched, so loading always reaches LOADED.
 */
package com.esri.arcgisruntime.loadable;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import java.util.ArrayList;
import java.util.List;

public abstract class LoadableBase {
    private LoadStatus loadStatus = LoadStatus.NOT_LOADED;
    private final List<Runnable> doneLoadingListeners = new ArrayList<>();
    private final List<LoadStatusChangedListener> statusListeners = new ArrayList<>();

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    /** Always null: the stand-in's loading does not fail. */
    public ArcGISRuntimeException getLoadError() {
        return null;
    }

    public void loadAsync() {
        if (loadStatus != LoadStatus.NOT_LOADED) return;
        setLoadStatus(LoadStatus.LOADING);
        onLoad();
        setLoadStatus(LoadStatus.LOADED);
        List<Runnable> done = new ArrayList<>(doneLoadingListeners);
        doneLoadingListeners.clear();
        for (Runnable r : done) r.run();
    }

    /** Runs the listener when loading is done; at once when it already is. */
    public void addDoneLoadingListener(Runnable listener) {
        if (loadStatus == LoadStatus.LOADED) listener.run();
        else doneLoadingListeners.add(listener);
    }

    public void addLoadStatusChangedListener(LoadStatusChangedListener listener) {
        statusListeners.add(listener);
    }

    /** What a subclass loads with itself (its parts). */
    protected void onLoad() {
    }

    private void setLoadStatus(LoadStatus status) {
        loadStatus = status;
        LoadStatusChangedEvent event = new LoadStatusChangedEvent(status);
        for (LoadStatusChangedListener l : new ArrayList<>(statusListeners)) l.loadStatusChanged(event);
    }
}
