/*
 * Thin wrapper: start passes the intent straight to the given activity's startActivity.
 */
package com.alrirel.wallpaper.and.background.girls;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens of the app.
 */
public final class ActivityLauncher {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
