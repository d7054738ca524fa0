package com.apptracker.android.track;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppTracker ad and analytics SDK, which no registry serves. It shows no ads and
 * sends nothing: it only logs, under the tag "AppTracker", what the apps hand it.
 */
public class AppTracker {

    private static final String TAG = "AppTracker";

    public static void event(Context context, String name) {
        Log.i(TAG, "event " + name);
    }

    public static void loadModuleToCache(Context context, String module) {
        Log.i(TAG, "loadModuleToCache " + module);
    }

    public static void loadModule(Context context, String module) {
        Log.i(TAG, "loadModule " + module);
    }
}
