// Stand-in for the Facebook SDK login (not the library itself): nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // The stand-in needs no initialisation.
    }
}
