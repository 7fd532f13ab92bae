/* Stand-in for Google Play services' OnFailureListener (com.google.android.gms.tasks), see Task. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
