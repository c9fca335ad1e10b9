/*
 * Hides any given ad layout; placement is ignored.
 */
package com.alrirel.wallpaper.and.background.girls;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network's banner: there is no ad network here, so the ad area is hidden.
 */
public final class AdBanner {
    public static void load(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdConfig.AdPlacements.CONTENT);
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.AdPlacements placement) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
