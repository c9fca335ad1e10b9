/*
 * Returns a fixed false; nothing is computed at run time.
 */
package com.alrirel.wallpaper.and.background.girls;

/**
 * Whether this build leaves out set-as-wallpaper. It offers it.
 */
public final class DeviceCapabilities {
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
