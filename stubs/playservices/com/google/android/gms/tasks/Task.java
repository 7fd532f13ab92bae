/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks), which the stand-ins of
 * Play services and Firebase hand back. Their work is done when the task is made, so a task is
 * complete from the start; like the real one, it runs each listener later on the main thread.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A task that succeeded with result (stand-in's own factory). */
    public static <T> Task<T> succeeded(T result) {
        return new Task<>(result, null);
    }

    /** A task that failed with exception (stand-in's own factory). */
    public static <T> Task<T> failed(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) MAIN.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) MAIN.post(() -> listener.onFailure(exception));
        return this;
    }
}
