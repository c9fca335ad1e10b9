/*
 * Single-method callback that receives the tapped position.
 */
package com.alrirel.wallpaper.and.background.girls;

/**
 * Told which adapter position was tapped.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
