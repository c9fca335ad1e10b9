/*
 * Share tests: from the grid, the sent Uri goes through the app's asset provider; from the viewer,
 * it points to a copy through FileProvider; and a copy that cannot be written sends nothing.
 */
package com.alrirel.wallpaper.and.background.girls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The Robolectric application's resolver reaches the app's own registered providers.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void fromTheGridSendsTheAssetThroughTheAppsAssetProvider() throws Exception {
        Photogallery_1618088562_6588973223 grid = Screens.grid();
        // Menu item 1 is Share.
        Screens.choose(Screens.longPress(Screens.tile(grid, 2)), 1);
        Intent send = Screens.chosen(grid);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/jpeg", resolver.getType(stream));
        // Bytes equal to the asset show that the Uri resolves to that very photo.
        assertArrayEquals(Screens.photo(2), Screens.read(resolver.openInputStream(stream)));
    }

    @Test
    public void fromTheViewerShareItemSendsACopyThroughFileProvider() throws Exception {
        Photogallery_1618088562_6588973223_Content viewer = Screens.viewer(0).get();
        Screens.select(viewer, R.id.share);
        Intent send = Screens.chosen(viewer);
        // The receiver needs this flag to read the FileProvider Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(viewer.getPackageName() + ".provider", stream.getAuthority());
        assertArrayEquals(Screens.photo(0), Screens.read(resolver.openInputStream(stream)));
    }

    @Test
    public void fromTheViewerAFailedCopySharesNothingAndKeepsTheScreenOpen() throws Exception {
        Photogallery_1618088562_6588973223_Content viewer = Screens.viewer(0).get();
        File files = viewer.getFilesDir();
        // Replacing the files folder with a plain file of the same name makes the copy fail;
        // delete succeeds only while the folder is empty.
        assertTrue(files.delete() && files.createNewFile());
        Screens.select(viewer, R.id.share);
        // No chooser is started, and the screen stays open.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertFalse(viewer.isFinishing());
    }
}
