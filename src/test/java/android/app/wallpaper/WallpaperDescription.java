package android.app.wallpaper;

/**
 * Empty: Robolectric's WallpaperManager shadow refers to this API 36 class, which android-all 15
 * lacks.
 */
public final class WallpaperDescription {
}
