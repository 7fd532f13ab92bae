/*
 * Part of the ArcGIS Runtime stand-in (com.esri.arcgisruntime.concurrent), not an API of its own:
 * the stand-in works synchronously, so each of its futures is done when it is made.
 */
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class CompletedFuture<V> implements ListenableFuture<V> {
    private final V value;
    private final Throwable error;

    private CompletedFuture(V value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public static <V> CompletedFuture<V> of(V value) {
        return new CompletedFuture<>(value, null);
    }

    public static <V> CompletedFuture<V> failed(Throwable error) {
        return new CompletedFuture<>(null, error);
    }

    @Override
    public void addDoneListener(Runnable listener) {
        listener.run();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get() throws ExecutionException {
        if (error != null) throw new ExecutionException(error);
        return value;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException {
        return get();
    }
}
