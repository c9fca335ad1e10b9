/*
 * Subclasses supply the layout, title, feature check and kind of screen through the abstract and
 * overridable hooks. onCreate here picks the theme, and a subclass must call initActivity after
 * super.onCreate for the layout, title, up button and feature check to take effect.
 */
package com.alrirel.wallpaper.and.background.girls;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate applies getThemeStyle(); initActivity(), which each
 * screen calls from its own onCreate, sets its layout and title and closes a screen whose
 * feature is not enabled.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Whether a screen's feature may be shown. A screen that names the feature "none" needs
     * nothing; this build enables no other feature.
     */
    public static class FeatureGate {
        public boolean isEnabled(Context context, String feature) {
            // The literal comes first, so a null feature gives false rather than throwing.
            return "none".equals(feature);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which builds the window from the current
        // theme.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    protected void initActivity() {
        setContentLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        // When there is no action bar, up is skipped but the rest still runs.
        if (actionBar != null) {
            // A detail screen offers up, which returns to the screen that opened it.
            actionBar.setDisplayHomeAsUpEnabled(isDetailActivity());
        }
        if (!isFeatureEnabled()) {
            // The layout and title are already set, so the screen is built and then closed at
            // once.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isDetailActivity()) {
            // Up on a detail screen just closes it, returning to the screen below; every other
            // item goes to the superclass.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected int getThemeStyle() {
        return isDetailActivity() ? R.style.DetailOverrides_UnpinnedNoImage : R.style.AppTheme;
    }

    protected boolean isHomeActivity() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    public void refreshAds() {
    }

    public abstract String[] getActivityClasses();

    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    protected abstract boolean isFeatureEnabled();

    protected abstract void setContentLayout();
}
