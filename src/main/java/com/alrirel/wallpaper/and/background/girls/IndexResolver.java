/*
 * Returns the "index_position" int extra of the activity's intent; an intent without it gives -1.
 */
package com.alrirel.wallpaper.and.background.girls;

import android.app.Activity;

/**
 * Reads the photo index that an activity was started with, or -1.
 */
public final class IndexResolver {
    public static int resolve(Activity activity) {
        return activity.getIntent().getIntExtra("index_position", -1);
    }
}
