/* Stand-in for the Facebook SDK's CallbackManager (com.facebook): a sign-in service not rebuilt here; no Facebook screen answers, so there is no result to hand on. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
