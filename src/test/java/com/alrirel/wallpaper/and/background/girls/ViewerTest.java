/*
 * Viewer tests, each reaching the viewer through a tap on a new grid: it opens on the tapped page
 * and swipes through all pages, captions toggle on every page and survive recreation, a long press
 * shares the current page's photo, and both back and up close it.
 */
package com.alrirel.wallpaper.and.background.girls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Test
    public void opensOnTheTappedPhotoAndSwipesThroughAll() throws Exception {
        Photogallery_1618088562_6588973223_Content viewer = Screens.viewer(1).get();
        assertFalse(viewer.isFinishing());
        // Opened from tile 1, so page 1 shows first.
        assertEquals(1, viewer.viewPager.getCurrentItem());
        String[] titles = {"Red", "Green", "Blue"};
        // The order 1, 2, 1, 0 visits every page and returns once to a page already shown.
        for (int position : new int[] {1, 2, 1, 0}) {
            viewer.viewPager.setCurrentItem(position);
            // Idling lets the pager make the view of the newly selected page.
            Screens.idle();
            View page = Screens.page(viewer, position);
            assertEquals(titles[position], ((TextView) page.findViewById(R.id.title)).getText().toString());
            ImageView photo = page.findViewById(R.id.photo);
            Screens.awaitImage(photo);
            assertNotNull(photo.getDrawable());
        }
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() throws Exception {
        ActivityController<Photogallery_1618088562_6588973223_Content> controller = Screens.viewer(1);
        // Captions start hidden.
        assertCaptions(controller.get(), View.GONE);
        // clickMenuItem runs the activity's handler for that menu item.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertCaptions(controller.get(), View.VISIBLE);
        // Recreation rebuilds the pages; PhotoViewerFragment saves captionShown and reads it back
        // in onCreate.
        controller.recreate();
        Screens.idle();
        assertCaptions(controller.get(), View.VISIBLE);
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertCaptions(controller.get(), View.GONE);
    }

    private static void assertCaptions(Photogallery_1618088562_6588973223_Content viewer, int visibility) {
        for (int position = 0; position < 3; position++) {
            // Every position is read, so any page without a live view fails here.
            TextView caption = Screens.page(viewer, position).findViewById(R.id.caption);
            assertEquals(visibility, caption.getVisibility());
        }
    }

    @Test
    public void longPressOnThePhotoActsOnTheCurrentPage() throws Exception {
        Photogallery_1618088562_6588973223_Content viewer = Screens.viewer(2).get();
        AlertDialog menu = Screens.longPress(Screens.page(viewer, 2).findViewById(R.id.photo));
        ListView items = menu.getListView();
        assertEquals("Set as wallpaper", items.getAdapter().getItem(0).toString());
        assertEquals("Share", items.getAdapter().getItem(1).toString());
        // Item 1 is Share; the shared bytes must be photo 2, the page that was long-pressed.
        Screens.choose(menu, 1);
        Uri stream = Screens.chosen(viewer).getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(Screens.photo(2), Screens.read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)));
    }

    @Test
    public void backAndUpReturnToTheGrid() throws Exception {
        Photogallery_1618088562_6588973223_Content viewer = Screens.viewer(0).get();
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());

        // A fresh viewer, since the first one is finishing.
        viewer = Screens.viewer(0).get();
        // Up must be shown in the action bar before it is pressed.
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // home is the up button's item id; pressing it must finish the viewer.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }
}
