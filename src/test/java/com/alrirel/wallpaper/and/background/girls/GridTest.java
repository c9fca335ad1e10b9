/*
 * Robolectric tests of the grid screen, built through Screens: each of the three tiles shows its
 * photo square and in its own colour, a tap asks for the viewer at that position, and a long press
 * opens the photo menu.
 */
package com.alrirel.wallpaper.and.background.girls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openingShowsEachPhotoAsASquareThumbnail() throws Exception {
        Photogallery_1618088562_6588973223 grid = Screens.grid();
        assertFalse(grid.isFinishing());
        assertEquals("Wallpapers", grid.getTitle());
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = Screens.tile(grid, i).findViewById(R.id.thumbnail);
            Screens.awaitImage(thumbnail);
            // Equal width and height in the layout params make the tile square.
            assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
            Bitmap image = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // The centre pixel is sampled, away from any edge of the photo.
            int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
            int[] channels = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
            for (int c = 0; c < 3; c++) {
                // Tile i must be COLOURS[i]: channel i must beat each other channel by more than
                // 100, e.g. red (220, 30, 40) passes; the message names the expected colour.
                assertTrue(Screens.COLOURS[i], c == i || channels[i] > channels[c] + 100);
            }
        }
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() {
        Photogallery_1618088562_6588973223 grid = Screens.grid();
        Screens.tile(grid, 2).performClick();
        // Robolectric records the started intent instead of launching it.
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(Photogallery_1618088562_6588973223_Content.class.getName(), started.getComponent().getClassName());
        // -1 is the default, so a missing extra fails the check.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        AlertDialog menu = Screens.longPress(Screens.tile(Screens.grid(), 1));
        assertEquals("Photo", shadowOf(menu).getTitle());
        ListView items = menu.getListView();
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Set as wallpaper", items.getAdapter().getItem(0).toString());
        assertEquals("Share", items.getAdapter().getItem(1).toString());
    }
}
