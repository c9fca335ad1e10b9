/*
 * Holds one view and the asset path it asked for, and applies the decoded image only if the view
 * still wants that path.
 */
package com.alrirel.wallpaper.and.background.girls;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * An image view waiting for an asset. The view's tag names the asset it waits for; a view that
 * has since been bound to another asset, or has its image already, is left alone.
 */
public final class ImageLoadRequest {
    private final ImageView view;
    private final String assetPath;

    public ImageLoadRequest(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    void onLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag marks the view as done, so a later load of the same path leaves it
            // alone.
            view.setTag(null);
        }
    }
}
