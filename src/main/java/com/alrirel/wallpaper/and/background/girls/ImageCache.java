/*
 * One process-wide instance, tied to the application context, serves drawables by asset path. A
 * miss queues a decode on one static background thread. The finished drawable is posted to the
 * main thread, stored in the cache there and passed to the request, so a caller either uses the
 * returned drawable or waits for the callback.
 */
package com.alrirel.wallpaper.and.background.girls;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's image cache. It keeps decoded asset photos in memory and decodes a missing one on a
 * background thread, then hands it to the waiting ImageLoadRequest on the main thread.
 */
public final class ImageCache {
    private static ImageCache instance;
    /**
     * One static thread for all instances: decodes run one at a time, in the order they were asked
     * for.
     */
    private static final ExecutorService decoder = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * LruCache's default size of one per entry makes this a limit of 32 drawables, whatever their
     * pixel size.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(32);

    private ImageCache(Context context) {
        this.context = context;
    }

    public static synchronized ImageCache getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance, and with it every cached
        // drawable.
        if (instance == null || instance.context != app) {
            instance = new ImageCache(app);
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset, or null after starting to load it for request.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadRequest request) {
        // Pending loads are not tracked: two misses for the same path both decode, and the later
        // put replaces the earlier.
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        final Resources res = context.getResources();
        final AssetManager assets = context.getAssets();
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = assets.open(assetPath);
                    try {
                        final BitmapDrawable drawable = new BitmapDrawable(res, BitmapFactory.decodeStream(in));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Storing and notifying both run on the main thread, where the
                                // request may touch its view.
                                cache.put(assetPath, drawable);
                                request.onLoaded(drawable);
                            }
                        });
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // On failure the request is never called, so its view keeps its tag and gets
                    // no image.
                    e.printStackTrace();
                }
            }
        });
        return null;
    }
}
