/*
 * A photo gallery screen that shows bundled asset images as square thumbnails in a grid, opens a
 * detail screen when one is tapped, and offers a long-press menu to set the image as wallpaper or
 * share it. For wallpaper, onContextItemSelected first checks the storage write permission and, if
 * it must ask, stores pendingPosition so onRequestPermissionsResult can resume with the same
 * photo. setAsWallpaper then takes one of two routes. On newer releases it copies the asset into a
 * public Pictures folder, registers it with MediaStore and opens a "set as" chooser. Otherwise it
 * streams the asset straight into WallpaperManager. The wallpaperPending flag is shared by the
 * direct-stream paths and WallpaperChangeReceiver, so the success toast follows only those
 * attempts.
 */
package com.alrirel.wallpaper.and.background.girls;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Photogallery_1618088562_6588973223 extends AndromoActivity implements ItemClickListener {

    /**
     * Read once when the class loads. When the device disables wallpapers, the menu entry is never
     * added and every wallpaper method does nothing.
     */
    private static boolean wallpaperSupported = !DeviceCapabilities.isWallpaperDisabled();
    /**
     * No shown code reassigns this, so the share entry is always offered and the inner checks in
     * the share branch always pass.
     */
    private static boolean shareSupported = true;

    PhotoAdapter photoAdapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Set to 2 just before a permission request, which is the case onRequestPermissionsResult
     * handles.
     */
    int permissionRequestCode;
    /**
     * -1 means not yet resolved; onCreate fills it from IndexResolver the first time it runs.
     */
    int startIndex = -1;

    private int lastPosition = -1;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or by the
     * receiver. This ties the success toast to this activity's own request.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * columnWidth and spanCount stay zero until onCreate derives them from the display size.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    /**
     * In onCreate, any value other than 0 or 1 falls back to a list layout.
     */
    private int layoutMode = 1; // 0: list, 1: grid
    /**
     * Keeps the photo the user picked while the permission prompt is open, so the granted callback
     * acts on the same item.
     */
    private int pendingPosition;

    private static AndromoActivity.FeatureGate featureGate = new AndromoActivity.FeatureGate();

    private Uri copyAssetToGallery(int position, boolean isWallpaper) {
        String assetPath = getAssetPath(position);

        if (assetPath == null || assetPath == "") {
            return null;
        } else {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                // Build target file name
                String fileName = assetUri.getLastPathSegment();
                // Keeps the extension with its dot, so "pic.png" gives ".png".
                String fileFormat = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileFormat = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileFormat = ".jpg";
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileFormat = ".jpg";
                        fileName = "image";
                    }
                }

                File appRoot;
                // From FROYO on the platform supplies the public Pictures directory. Older
                // releases build the same path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appRoot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Alrirel Wallpaper");
                } else {
                    appRoot = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Alrirel Wallpaper");
                }
                // Creates the folder on first use so the unique-name check and the copy below have
                // a directory to work in.
                if (!appRoot.exists()) {
                    appRoot.mkdirs();
                }

                String rootPath = appRoot.getAbsolutePath();
                if (rootPath != null) {
                    rootPath = buildUniqueFileUrl(rootPath, fileName, fileFormat);
                }

                // Copy file to gallery directory
                Uri wallpaperUri = rootPath != null ? Uri.parse(rootPath) : null;
                File wallpaperFile = wallpaperUri != null ? new File(wallpaperUri.getPath()) : null;

                if (wallpaperFile != null) {
                    try {
                        // AssetManager.openFd throws for assets stored compressed in the package,
                        // which sends this call into the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), wallpaperFile);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore query can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
                    } catch (IOException e) {
                        // A failed copy is removed and reported. The URI is still returned, but no
                        // file stands behind it, so callers offer nothing.
                        e.printStackTrace();
                        wallpaperFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return wallpaperUri;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns a MediaStore content URI for the file. It first looks for an image row whose DATA
     * column equals the file's absolute path, which avoids a second row when the scan broadcast
     * has already indexed the file. If no row is found and the file exists, it inserts a row
     * holding only that path. Otherwise it returns null.
     */
    private static Uri insertIntoMediaStore(Context context, File f) {
        String absolutePath = f.getAbsolutePath();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{absolutePath}, null);

        Uri uri;
        if (c != null && c.moveToFirst()) {
            // Example: a matching row with id 42 yields EXTERNAL_CONTENT_URI followed by "/42".
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (f.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);

            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            uri = null;
        }
        // The cursor is closed on every path, after the URI has been decided.
        if (c != null) {
            c.close();
        }

        return uri;
    }

    private static String buildUniqueFileUrl(String location, String name, String ext) {
        String fileCompleteName = name + ext;
        File f = new File(location, fileCompleteName);
        int i = 0;
        while (f.exists()) {
            i++;
            fileCompleteName = name + i + ext;
            f = new File(location, fileCompleteName);
        }
        return "file://" + location + File.separator + fileCompleteName;
    }

    /**
     * Streams the asset into targetFile in 8 KiB chunks. An IOException is printed and rethrown so
     * copyAssetToGallery can delete the partial file and tell the user.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            byte[] buffer = new byte[8 * 1024];
            while (true) {
                int len = in.read(buffer);
                // read returns -1 only at end of stream; any other count, including a short read,
                // is written as is.
                if (len == -1) {
                    break;
                }
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // An exception thrown while closing is also rethrown. Under Java rules it replaces any
            // exception already leaving the try block.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to an asset path by indexing the photo_files array and prefixing the gallery
     * folder, and returns "" for an empty entry. Positions come from the adapter, which reads
     * photo_index_files, so both arrays must list the same photos in the same order and position
     * must be in range.
     */
    private String getAssetPath(int position) {
        String assetPath = "";
        Resources res = getResources();
        String[] fileNames = res.getStringArray(R.array.Photogallery_1618088562_6588973223_photo_files);
        if (fileNames[position] != "") {
            assetPath = "Photogallery_1618088562_6588973223/gallery_0/" + fileNames[position];
        }

        return assetPath;
    }

    /**
     * From GINGERBREAD on, or when WallpaperFallback forces it, the work goes through the "set as"
     * chooser. Earlier releases stream the asset straight into WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperSupported) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.isChooserForced()) {
                launchSetAsChooser(position);
            } else {
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Raised before setStream so the change broadcast that follows shows the
                        // success toast. It is lowered in the catch so a failed attempt does not
                        // leave a stale flag.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Attempt to use "set as" dialog, falling back to initiating an asset input stream directly
     * in cases where no activity can handle the "set as" dialog.
     *
     * @param position the index of the asset
     */
    private void launchSetAsChooser(int position) {
        if (wallpaperSupported) {
            String assetPath = getAssetPath(position);
            if (assetPath != "") {
                // Inside this branch wallpaperSupported is true, so the copy is always named
                // "wallpaper" plus the asset's extension.
                Uri targetUri = copyAssetToGallery(position, wallpaperSupported);
                File targetFile = targetUri != null ? new File(targetUri.getPath()) : null;
                // A MediaStore URI lets the receiving app read the image through the content
                // resolver. A null result skips the intent with no message to the user.
                Uri wallpaperUri = insertIntoMediaStore(this, targetFile);
                if (wallpaperUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(wallpaperUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grants the chosen app access to the MediaStore URI it receives.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser's target open in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        this.startActivity(chooser);

                    } catch (ActivityNotFoundException e) {
                        // When nothing can handle the chooser, WallpaperFallback is tried first.
                        // If it is unavailable, the asset is streamed into WallpaperManager the
                        // same way setAsWallpaper does on older releases.
                        boolean done = false;

                        if (WallpaperFallback.isAvailable()) {
                            WallpaperFallback.apply(this);
                            done = true;
                        }

                        if (!done) {
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(assetPath);
                                        WallpaperManager.getInstance(this).setStream(is);
                                        is.close();
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ne) {
                                // just ignore
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity by class name and passes the tapped position as "index_position".
     * CLEAR_TOP closes any activities above an existing instance in the task. If the class cannot
     * be loaded, the tap does nothing.
     */
    @Override
    public final void onItemClick(int position) {
        try {
            Intent intent = new Intent(this, Class.forName("com.alrirel.wallpaper.and.background.girls.Photogallery_1618088562_6588973223_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Photogallery_1618088562_6588973223_activity_title);
    }

    @Override
    protected final boolean isFeatureEnabled() {
        // The gate is static, so every instance of this screen checks it with the same "none" key.
        return featureGate.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void refreshAds() {
        // Reloads the banner into contentAdLayout after the base class refreshes, the same banner
        // onCreate loads.
        super.refreshAds();
        AdBanner.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position and the group id carries the action (1
        // wallpaper, 3 share), as set in onCreateContextMenu. An id of
        // RecyclerView.NO_POSITION is passed to super.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: // wallpaper
                if (wallpaperSupported) {
                    // The request code and position are stored before any prompt, so the result
                    // callback can resume the wallpaper action on the same photo.
                    permissionRequestCode = 2;
                    pendingPosition = position;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When a rationale is due, the explanation dialog comes first. Only its
                        // positive button goes on to request the permission; cancel just closes
                        // it.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = this.getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Photogallery_1618088562_6588973223.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, dismissListener)
                                    .setNegativeButton(android.R.string.cancel, dismissListener)
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    } else {
                        // Permission is already held, so the wallpaper is set at once.
                        setAsWallpaper(position);
                    }
                }
                return true;
            // Consumes the event without acting; onCreateContextMenu never adds an item in group
            // 2.
            case 2:
                return true;
            case 3: // share
                if (shareSupported) {
                    Intent si = new Intent(Intent.ACTION_SEND);
                    if (shareSupported) {
                        si.setType("image/jpeg");
                        String assetPath = getAssetPath(position);
                        if (assetPath != "") {
                            // The stream URI is the provider authority followed by the asset path,
                            // e.g. ".../FileAssetProvider/" +
                            // "Photogallery_.../gallery_0/pic.jpg". The type is always image/jpeg,
                            // whatever the file's extension.
                            si.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.alrirel.wallpaper.and.background.girls.provider.FileAssetProvider/".concat(String.valueOf(assetPath))));
                        } else {
                            si = null;
                        }
                    } else {
                        si = null;
                    }
                    if (si != null) {
                        startActivity(Intent.createChooser(si, getString(R.string.share_using)));
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before anything else in onCreate and removed in onDestroy, so the receiver
        // lives exactly as long as the activity.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (startIndex == -1) {
            // Resolved only while startIndex still holds its -1 sentinel.
            startIndex = IndexResolver.resolve(this);
        }

        initActivity();

        recyclerView = this.findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Column width is a third of the shorter screen side, and spanCount is the width
            // divided by it, rounded up. Width is then split evenly across the spans. Example:
            // 1080x1920 gives 360 and 3 spans. 1920x1080 gives 360, 5.33 rounds up to 6 spans, and
            // the width becomes 320.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            if (spanCount < (double) display.getWidth() / (double) columnWidth) {
                spanCount++;
            }
            columnWidth = display.getWidth() / spanCount;

            // The item count comes from a fixed resource array, so content changes do not resize
            // the RecyclerView.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            photoAdapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutMode == 1) {
                // The spacing decoration is added only for the grid; the list layout has none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // Loads the banner into contentAdLayout when the screen is created.
        AdBanner.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate; a second unregister of the same receiver
        // would throw.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 resumes the wallpaper action. A denial, or an empty result from a cancelled
        // prompt, leaves the wallpaper unchanged. Other codes go to the base class.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(pendingPosition);

                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Supplies one square thumbnail cell per entry of photo_index_files and loads images through
     * the shared ImageCache. Taps and context menus are handled by PhotoViewHolder.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        String[] fileNames;
        Resources resources;
        int arrayResId = R.array.Photogallery_1618088562_6588973223_photo_index_files;
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        private int thumbSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, final int thumbSize, final ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.fileNames = this.resources.getStringArray(arrayResId);
            // thumbSize is the column width computed in onCreate and is used as both cell width
            // and cell height.
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            final View view = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbSize, clickListener);
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null && photoHolder.thumbnail != null) {
                // Uses the same gallery folder prefix as getAssetPath, so cache keys and asset
                // paths match for the same position.
                final String resName = "Photogallery_1618088562_6588973223/gallery_0/" + fileNames[position];

                final ImageLoadRequest loadRequest = new ImageLoadRequest(photoHolder.thumbnail, resName);
                // The tag marks which image this view is waiting for. A cache hit sets the
                // drawable at once and clears the tag; otherwise the view keeps the tag while
                // loadRequest supplies the image.
                photoHolder.thumbnail.setTag(resName);
                final BitmapDrawable image = this.imageCache.loadDrawable(resName, loadRequest);
                if (image != null) {
                    photoHolder.thumbnail.setImageDrawable(image);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Forwards taps to the click listener and builds the long-press menu. Each menu item's id
         * carries the adapter position and its group id names the action.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(final View itemView, int thumbSize, final ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one action is offered.
                if (wallpaperSupported || shareSupported) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces a square cell thumbSize pixels on each side, whatever size the
                    // inflated layout declares.
                    ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    this.thumbnail.setLayoutParams(lp);
                }
            }

            @Override
            public final void onClick(final View v) {
                if (clickListener != null) {
                    // getAdapterPosition returns NO_POSITION (-1) when the item is no longer
                    // bound. That value is passed on to onItemClick unchanged.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id, and groups 1 and 3 mark wallpaper and
                // share. onContextItemSelected decodes both values, and a NO_POSITION id goes to
                // the base class.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperSupported) {
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareSupported) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending. The toast shows once
     * per pending request, and wallpaper changes not started by this screen are ignored.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(ctx, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
