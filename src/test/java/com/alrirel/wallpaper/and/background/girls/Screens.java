/*
 * Test helper: builds the grid and the viewer through Robolectric controllers, finds tiles and
 * pager pages, and performs taps, long presses, menu choices and menu items, running the main
 * looper after each so posted work finishes. It also reads asset bytes so tests can compare what
 * was shared with the original photo.
 */
package com.alrirel.wallpaper.and.background.girls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app's screens as a user does. */
final class Screens {
    /**
     * Index order is grid position: photo(1) reads green.jpg.
     */
    static final String[] COLOURS = {"red", "green", "blue"};

    static Photogallery_1618088562_6588973223 grid() {
        // setup drives the activity through create, start and resume, so its views are laid out.
        return Robolectric.buildActivity(Photogallery_1618088562_6588973223.class).setup().get();
    }

    static View tile(Photogallery_1618088562_6588973223 grid, int position) {
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a tile of a new grid and starts the viewer that the tap asks for. */
    static ActivityController<Photogallery_1618088562_6588973223_Content> viewer(int position) throws Exception {
        // FileProvider keeps the files folder of the first app that used it; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The clear must happen before the grid and viewer are built, so the viewer's provider
        // paths come from this test's app.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Photogallery_1618088562_6588973223 grid = grid();
        tile(grid, position).performClick();
        // The viewer is built with the very intent the tap asked for, so it gets the tapped index.
        Intent intent = shadowOf(grid).getNextStartedActivity();
        return Robolectric.buildActivity(Photogallery_1618088562_6588973223_Content.class, intent).setup();
    }

    static View page(Photogallery_1618088562_6588973223_Content viewer, int position) {
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    /** Long-presses the view and returns the context menu that opens. */
    static AlertDialog longPress(View view) {
        view.performLongClick();
        // Runs the posted work so the dialog is shown before it is looked up.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void choose(AlertDialog menu, int item) {
        ListView list = menu.getListView();
        // performItemClick needs the row view; getView with no recycled view makes one, and the
        // position doubles as the id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        idle();
    }

    /** Selects an item of the action bar's menu. */
    static void select(Activity activity, int id) {
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // Runs the item's action as a tap would, with no flags.
        bar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the image cache decode the view's image on its thread and hand it over. */
    static void awaitImage(ImageView view) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about 2 s; each round idles the main looper so the posted
        // image can land. On time-out it returns quietly, and the caller's assertions fail.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The intent offered by the chooser that the activity started last. */
    static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static byte[] photo(int position) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets()
                .open("Photogallery_1618088562_6588973223/gallery_0/" + COLOURS[position] + ".jpg"));
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at the end of the stream, then closes it.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
