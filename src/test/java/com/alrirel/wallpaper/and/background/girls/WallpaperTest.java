/*
 * Robolectric tests of the set-as-wallpaper flow, started from a grid tile's long-press menu or
 * from the viewer's menu. Each run checks the write-storage permission request and the rationale
 * dialog. It then checks that the photo is copied under Pictures/Alrirel Wallpaper, that a
 * MediaStore row points at the copy and that an ACTION_ATTACH_DATA intent is started. When no app
 * handles that intent, the photo goes straight to WallpaperManager, and one toast appears for the
 * change broadcasts that follow.
 */
package com.alrirel.wallpaper.and.background.girls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Used both to grant through the shadow application and as the permissions array passed to
     * onRequestPermissionsResult.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Long-presses the tile at position and picks menu entry 0, which these tests treat as
     * set-as-wallpaper.
     */
    private void setFromGrid(Photogallery_1618088562_6588973223 grid, int position) {
        Screens.choose(Screens.longPress(Screens.tile(grid, position)), 0);
    }

    /** Checks that the activity offered "set as" on a MediaStore row of a copy of the photo. */
    private void assertSetAsOffered(Activity activity, String copy, int position) throws Exception {
        Intent setAs = Screens.chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Only the latest insert is read, so each call checks the row of the most recent set-as.
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
        ContentValues row = rows.get(rows.size() - 1).getContentValues();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Alrirel Wallpaper/" + copy);
        assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.Images.ImageColumns.DATA));
        // The copy must hold exactly the bytes of the photo at position.
        assertArrayEquals(Screens.photo(position), Screens.read(new FileInputStream(file)));
    }

    @Test
    public void fromTheGridCopiesThePhotoAndOffersSetAs() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        Photogallery_1618088562_6588973223 grid = Screens.grid();
        setFromGrid(grid, 0);
        assertSetAsOffered(grid, "wallpaper.jpg", 0);
        // A second copy in one test must not overwrite the first, so the name gains a suffix:
        // wallpaper.jpg, then wallpaper1.jpg.
        setFromGrid(grid, 2);
        assertSetAsOffered(grid, "wallpaper1.jpg", 2);
    }

    @Test
    public void fromTheViewerMenuAsksForStorageThenSetsTheCurrentPhoto() throws Exception {
        Photogallery_1618088562_6588973223_Content viewer = Screens.viewer(1).get();
        Screens.select(viewer, R.id.set_as_wallpaper);
        // Nothing is granted yet, so the menu item asks for storage with request code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        // Clears earlier starts so the assertNull below sees only what the permission results
        // cause.
        shadowOf(viewer).clearNextStartedActivities();

        viewer.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(viewer).getNextStartedActivity());
        // The grant is recorded in the shadow as well as reported in the result array.
        shadowOf(app).grantPermissions(WRITE);
        viewer.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});
        // This is the first copy in this test, so it is named wallpaper.jpg even though it holds
        // photo 1.
        assertSetAsOffered(viewer, "wallpaper.jpg", 1);
    }

    @Test
    public void rationaleDialogRequestsStorageOnlyFromItsPositiveButton() {
        // With a rationale due, set-as shows a dialog instead of requesting at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
        Photogallery_1618088562_6588973223 grid = Screens.grid();
        setFromGrid(grid, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        // The negative button closes the dialog without asking for the permission.
        assertNull(shadowOf(grid).getLastRequestedPermission());

        setFromGrid(grid, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppForSetAsTheAssetBecomesTheWallpaperAndItsBroadcastToastsOnce() {
        shadowOf(app).grantPermissions(WRITE);
        // Makes startActivity throw when no activity resolves the intent, so the
        // ACTION_ATTACH_DATA start fails and the fallback runs.
        shadowOf(app).checkActivities(true);
        Photogallery_1618088562_6588973223 grid = Screens.grid();
        // A broadcast before any set must not toast, so the later toast comes from the app's own
        // set.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Screens.idle();
        assertEquals(0, ShadowToast.shownToastCount());

        setFromGrid(grid, 2);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two broadcasts after one set still give a single toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        Screens.idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }
}
