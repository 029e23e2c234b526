// Stand-in for the app's Sophix hot-fix wrapper (not the real Sophix SDK, which is not served):
// starting it only logs, since no hot-fix service is built.
package com.beltevan.phone.android.application;

import android.app.Application;
import android.util.Log;

public final class Sophix {
    private static final Sophix INSTANCE = new Sophix();

    private Sophix() {
    }

    public static Sophix getInstance() {
        return INSTANCE;
    }

    public void start(Application app) {
        Log.i("Sophix", "hot-fix service started for " + app.getPackageName());
    }
}
