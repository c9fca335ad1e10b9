/*
 * A plain ViewPager plus a package-visible touchTarget field; the constructor that takes
 * attributes is the one layout inflation calls.
 */
package com.alrirel.wallpaper.and.background.girls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager, inflated from photo_main. The viewer clears its touchTarget whenever
 * another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    View touchTarget;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
