/*
 * Declares one placement, CONTENT.
 */
package com.alrirel.wallpaper.and.background.girls;

/**
 * Stand-in for the ad network's settings: only the placement names that the app passes.
 */
public final class AdConfig {
    public enum AdPlacements {
        CONTENT
    }
}
