/*
 * Two fixed false switches, plus apply, which opens the system wallpaper picker from the given
 * activity.
 */
package com.alrirel.wallpaper.and.background.girls;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's wallpaper picker, as another way to set a wallpaper when no app takes the "set
 * as" chooser. It is off in this build, so the screens stream the asset into WallpaperManager
 * instead.
 */
public final class WallpaperFallback {
    /** Whether the "set as" chooser is used on releases before API 9 too. */
    public static boolean isChooserForced() {
        return false;
    }

    public static boolean isAvailable() {
        return false;
    }

    public static void apply(Activity activity) {
        // startActivity throws ActivityNotFoundException when no app handles ACTION_SET_WALLPAPER.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
