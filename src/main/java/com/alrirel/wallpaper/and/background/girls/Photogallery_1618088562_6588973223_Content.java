/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment per page, and lets the
 * user toggle captions, share the current photo or set it as wallpaper. The pager adapter builds
 * each page from three parallel string arrays and keeps weak references to the fragments it
 * creates, so a caption toggle can reach pages that are already alive. Setting wallpaper first
 * checks storage permission; once it is granted, old devices stream the asset straight into the
 * wallpaper manager, while others copy the asset to public picture storage, register it in the
 * media store and offer it to a "set as" chooser. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast only for wallpaper changes this activity applied
 * directly. Caption visibility survives recreation through the "CaptionState" bundle key.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1618088562_6588973223_Content extends AndromoActivity implements ViewPager.OnPageChangeListener 
{
	/**
	 * Static, so one gate instance is shared by every instance of this activity; isFeatureEnabled
	 * queries it with the key "none".
	 */
	private static AndromoActivity.FeatureGate featureGate = new AndromoActivity.FeatureGate();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	/**
	 * Assigned 2 before each permission request; onRequestPermissionsResult matches the literal 2,
	 * so both must change together.
	 */
	private int permissionRequestCode;

	int pendingIndex = -1;

	/**
	 * When true, onCreate jumps the pager to the page given by the "index_position" intent extra.
	 */
	private boolean scrollToExtraIndex = true; // Default to true
	/**
	 * Evaluated once when the activity is constructed; it gates the menu item, the context menu
	 * entry and both wallpaper paths.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = false;
	
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct setStream call and cleared on failure or by the receiver, so
	 * wallpaper changes made elsewhere or through the chooser produce no success toast.
	 */
	private boolean wallpaperChangePending = false;
	/**
	 * Current caption state: passed to each new page fragment, flipped by the captions menu item
	 * and saved across recreation.
	 */
	private boolean captionsShown = captionsEnabled; 
	private ImageCache imageCache = null;
	
	private Uri saveImage(int index, boolean isForWallpaper) 
	{
		String filePath = getPhotoPath(index);
		String fileName = "";
		String fileExtension = "";
		File newFile = null;
		Uri photoPathUri = null;

		if (filePath != "")
			photoPathUri = Uri.parse(filePath);

		if (photoPathUri != null) 
		{
			fileName = photoPathUri.getLastPathSegment();
			// The extension keeps its dot: "gallery_0/cat.png" gives ".png".
			fileExtension = fileName.substring(fileName.lastIndexOf("."));
			String newFileName = "";
			if (isForWallpaper) 
			{
				if ((fileName != null) && ("".equals(fileName) == false)) 
				{
					fileExtension = fileName.substring(fileName.lastIndexOf("."));
					newFileName = "wallpaper";
				}
				else
				{
					fileExtension = ".jpg";
					newFileName = "wallpaper";
				}
			} 
			else 
			{
				if ((fileName != null) && ("".equals(fileName) == false))
				{
					newFileName = fileName;
				}
				else
				{
					newFileName = "image";
					fileExtension = ".jpg";
				}
			}

			File storagePath = null;

			// getExternalStoragePublicDirectory exists from API 8, so older devices build the same
			// Pictures path by hand.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				storagePath = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES), File.separator + "Alrirel Wallpaper");
			} 
			else 
			{
				storagePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Alrirel Wallpaper");
			}

			// Create the storage directory if it does not exist
			if (!storagePath.exists()) 
			{
				storagePath.mkdirs();
			}

			String newFilePath = storagePath.getAbsolutePath();
			if (newFilePath != null)
				newFilePath = uniqueFileUri(newFilePath, newFileName, fileExtension);

			if (newFilePath != null) 
			{
				photoPathUri = Uri.parse(newFilePath);
				if (photoPathUri != null) 
				{
					newFile = new File(photoPathUri.getPath());
				}
			} 
			else 
			{
				photoPathUri = null;
			}

			if (newFile != null) 
			{
				AssetManager assetManager = getResources().getAssets();
				 
				   try 
				   {
					   // openFd throws IOException for assets stored compressed in the APK. It is
					   // caught below, where the partial copy is removed and the failure shown.
					   copyAssetToFile(assetManager.openFd(filePath), newFile);
					   // The scan makes the new picture visible to gallery apps and gives
					   // getMediaStoreUri a row to find for this path.
					   Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoPathUri);
					   sendBroadcast(mediaScanIntent);
				   }
				   catch (IOException e) 
				   {
					   e.printStackTrace();
					   // Removes the partial copy so a failed save leaves no truncated image
					   // behind.
					   newFile.delete();
					   Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				   }
			}
		}
		return photoPathUri;
	}


	/**
	 * Returns the content Uri of the image whose DATA column equals the file's absolute path. With
	 * no match it inserts a row for the file if it exists and returns the Uri from insert;
	 * otherwise it returns null. The finally block closes the cursor on every return path. The
	 * "set as" intent needs this content Uri rather than a file path.
	 */
	private static Uri getMediaStoreUri(Context context, File file) 
	{
		String filePath = file.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		try
		{
		if (cursor != null && cursor.moveToFirst())
		{
			// The Uri is the images collection plus the row id, e.g. id 42 gives the external
			// images Uri ending in "/42".
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			return Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					String.valueOf(id));
		} 
		else if (file.exists())
		{
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} 
		else 
		{
			return null;
		}
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	private static String uniqueFileUri(String basePath, String fileName, String ext)
	{
		String newFileName = fileName + ext;

		File tempFile = new File(basePath, newFileName);
		// Compose a non-existent file name
		int i = 0;
		while (tempFile.exists())
		{
			i++;
			newFileName = fileName + i + ext;
			tempFile = new File(basePath, newFileName);
		}

		return "file://" + basePath + File.separator + newFileName;
	}

	/**
	 * Indices outside the adapter's range are ignored, which lets onPageScrolled pass position + 1
	 * on the last page. instantiateItem returns the fragment the adapter already holds for that
	 * position or creates one, and the override below records it in fragmentRefs.
	 */
	private void refreshFragment(int index, boolean showCaption, boolean forceUpdate) 
	{
		if (index < 0 || index >= pagerAdapter.getCount())
			return;
		PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
		if (frag != null)
		{
			frag.setCaptionVisible(showCaption, forceUpdate);
		}
	}

	/**
	 * Copies the descriptor's bytes to newFile in 8 KB chunks. IOException is logged and rethrown
	 * so saveImage can delete the partial file and show the failure toast; the finally block
	 * closes the input stream, then the output stream.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File newFile) throws IOException
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try
		{
			byte[] buffer = new byte[8 * 1024]; // 8KB buffer.

			inputStream = new BufferedInputStream(afd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(newFile));

			int length;
			while ((length = inputStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, length);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Both buttons share one listener, so the listener must check which button was pressed;
	 * requestStoragePermissionAndSet acts only on BUTTON_POSITIVE, making Cancel a no-op.
	 */
	private void showAlertDialog(String message, DialogInterface.OnClickListener listener)
    {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create()
            .show();
    }
	
	/**
	 * Copies the current asset into the app's private files directory and exposes it through
	 * FileProvider with the authority package name plus ".provider", adding a read grant for the
	 * receiving app. Returns null when sharing is off, the index has no asset, or any exception
	 * occurs during the copy or Uri creation, in which case the share action does nothing.
	 */
	private Intent createShareIntent(int index)
	{
		if (shareEnabled == true)
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			String filePath = getPhotoPath(index);
			String fileName = "";
			String fileExtension = "";

			if (filePath != "")
			{
				fileExtension = filePath.substring(filePath.lastIndexOf("."));
				// Naming the copy by the current millisecond count plus the original extension
				// gives successive shares separate files.
				fileName = System.currentTimeMillis() + fileExtension;  // We'll just use the current time
				File f = new File(getFilesDir(), fileName);

				InputStream is = null;
				FileOutputStream fos = null;
				try
				{
					is = getAssets().open(filePath);
					int size = 1024;
					byte[] buffer = new byte[size];

					fos = new FileOutputStream(f);
					for (;;)
					{
						int count = is.read(buffer, 0, size);
						// read returns -1 at end of stream; stopping on any count <= 0 ends the
						// loop there.
						if (count <= 0)
							break;
						fos.write(buffer, 0, count);
					}
					fos.close();
					is.close();

					Uri fnameUri = FileProvider.getUriForFile(
							getApplicationContext(), 
							getPackageName() + ".provider",
							f);

					// add extended permission to read the file
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, fnameUri);
					return intent;
				}
				catch (Exception e)
				{
					// Streams already closed above close again harmlessly.
					try
					{
						if (is != null) is.close();
						if (fos != null) fos.close();
					}
					catch (IOException e1)
					{
					}
					return null;
				}
			}
		}
		
		return null;
	}

	/**
	 * Wraps the share intent in the system chooser; null when sharing is disabled or the intent
	 * could not be built, and every caller checks for null before startActivity.
	 */
	private Intent createShareChooser(int index)
	{
		if (shareEnabled == true)
		{
			Intent shareIntent = createShareIntent(index);
			if (shareIntent != null)
			{
				return Intent.createChooser(shareIntent, 
						getString(R.string.share_using));
			}
		}
		
		return null;
	}
	
	/**
	 * Maps a page position to its asset path, "Photogallery_1618088562_6588973223/gallery_0/" plus
	 * the file name from the resource array. Returns "" for an out-of-range position, which
	 * callers test before doing any work. PhotoPagerAdapter.getItem builds the same path, so the
	 * two formats must stay in step.
	 */
	private String getPhotoPath(int position)
	{
		Resources res = getResources();
		String[] fileNameArray = res.getStringArray(R.array.Photogallery_1618088562_6588973223_photo_files);
		String filePath = "";
		
		if (position >= 0 && position < fileNameArray.length)
		{
			String filename = fileNameArray[position];
			if (filename != "")
			{
				filePath = "Photogallery_1618088562_6588973223" + File.separator + "gallery_0" + 
						File.separator + filename;
			}
		}
		
		return filePath;
	}
	
	/**
	 * A {@link android.content.BroadcastReceiver} that confirms a wallpaper change started by this activity
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Without the pending check every system wallpaper change would show this toast.
			if (wallpaperChangePending == true)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, 
						Toast.LENGTH_LONG).show();

	
				wallpaperChangePending = false;
			}
		}
	}
	
	/**
	 * Below API 9, unless WallpaperFallback forces the chooser, this streams the asset straight into
	 * WallpaperManager. Otherwise it hands off to openSetAsChooser so the user picks the app that
	 * applies it.
	 */
	private void setWallpaper(int index)
	{
		if (wallpaperEnabled == true)
		{
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperFallback.isChooserForced())
			{
				String filePath = getPhotoPath(index);
				if (filePath != "")
				{
					try 
	            	{
	            		// Set before setStream so the flag is already true when the
	            		// wallpaper-changed broadcast reaches the receiver.
	            		wallpaperChangePending = true;
	            		InputStream inputStream = getResources().getAssets().open(filePath);
	            		WallpaperManager wm = WallpaperManager.getInstance(this);
	            		wm.setStream(inputStream);
	            		inputStream.close();
	            	}
	            	catch (IOException e) 
	            	{
	            		wallpaperChangePending = false;
			            Toast.makeText(this, R.string.failed_to_set_wallpaper, 
			            		Toast.LENGTH_LONG).show();
	            	}
				}
			}
			else
			{
				openSetAsChooser(index);
			}
		}
	}
	
	/**
	 * Copies the asset to public storage, resolves its media store content Uri and sends
	 * ACTION_ATTACH_DATA through a chooser with read and write grants. If no activity can take it,
	 * WallpaperFallback.apply is used when available, otherwise the asset is streamed directly as
	 * in setWallpaper. A null content Uri ends the method without action.
	 */
	private void openSetAsChooser(int index)
	{
		if (wallpaperEnabled == true)
		{
			String filePath = getPhotoPath(index);
			if (filePath != "")
			{
				// The second argument is wallpaperEnabled, which is true inside this branch, so
				// the copy is always saved under the "wallpaper" name.
				Uri wallpaperUri = saveImage(index, wallpaperEnabled);
				Uri mediaStoreUri = getMediaStoreUri(this, new File(wallpaperUri.getPath()));
				
				if (mediaStoreUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaStoreUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
					
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
					try
					{
						startActivity(chooser);
					}
					catch (ActivityNotFoundException e)
					{
						if (WallpaperFallback.isAvailable())
						{
							WallpaperFallback.apply(this);
						}
						else
						{
							// No chooser available, so set the wallpaper directly
							try
							{
								if (filePath != "")
								{
									try
									{
										wallpaperChangePending = true;
										InputStream inputStream = getResources().getAssets().open(filePath);
										WallpaperManager wm = WallpaperManager.getInstance(this);
										wm.setStream(inputStream);
										inputStream.close();
									}
									catch (IOException e1)
									{
										wallpaperChangePending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, 
												Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (java.lang.NullPointerException e2)
							{
								// Do nothing
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sets the wallpaper for the current page at once if WRITE_EXTERNAL_STORAGE is already held.
	 * Otherwise it requests the permission, first showing the rationale dialog when the system
	 * asks for one. Both request paths use permissionRequestCode, set to 2, which
	 * onRequestPermissionsResult matches, so the two must change together.
	 */
	private void requestStoragePermissionAndSet()
	{
		permissionRequestCode = 2;
		int permissionCheck = ContextCompat.checkSelfPermission(
				this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if (permissionCheck != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				showAlertDialog(
	        			getString(R.string.file_save_permission_request),
	        		    new DialogInterface.OnClickListener() 
	        		    {
	        		        @Override
	        		        public void onClick(DialogInterface dialog, int result)
	        		        {
	        		        	if (result == DialogInterface.BUTTON_POSITIVE)
	        		            {
	        		        		ActivityCompat.requestPermissions(Photogallery_1618088562_6588973223_Content.this,
	        		        				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	        		        				permissionRequestCode);
	        		        	}
	        		        }});
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	    				permissionRequestCode);
			}
		}
		else
		{
			// Permission already held, so the wallpaper is set for the visible page at once.
			setWallpaper(viewPager.getCurrentItem());
		}
	}

	
	@Override
	public void onPageScrollStateChanged(int state) 
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
		// During a swipe the current page and the one sliding in from the right are both synced to
		// the caption state; refreshFragment skips position + 1 past the last page.
		refreshFragment(position, captionsShown, false);
		refreshFragment(position + 1, captionsShown, false);
	}

	@Override
	protected boolean isDetailActivity() 
	{
		return true;
	}

	@Override
	public void onPageSelected(int position) 
	{
		viewPager.touchTarget = null;
		refreshFragment(position, captionsShown, false);
	}

	@Override
	public String[] getActivityClasses() 
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityType() 
	{
		return "Photo";
	}

	@Override
	protected String getActivityTitle() 
	{
		return getString(R.string.Photogallery_1618088562_6588973223_activity_title);
	}

	@Override
	protected boolean isFeatureEnabled() 
	{
		return featureGate.isEnabled(this, "none");
	}

	@Override
	protected void setContentLayout() 
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	protected int getThemeStyle() 
	{
		// Swaps the two unpinned detail styles for their pinned counterparts; any other style is
		// returned unchanged.
		int style = super.getThemeStyle();
		if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			style = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (style == R.style.DetailOverrides_UnpinnedNoImage)
			style = R.style.DetailOverrides_PinnedNoImage;

		return style;
	}
	
	/**
	 * FragmentStatePagerAdapter destroys off-screen fragments and keeps their saved state.
	 * fragmentRefs maps each position to a weak reference, so the caption toggle can reach live
	 * fragments without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter 
	{
		// Weak references to the fragments created for each position
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public int getCount() 
		{
			// The page count is the length of the file array; getItem indexes the title and
			// caption arrays by the same position, so they must be at least this long.
			return getResources().getStringArray(R.array.Photogallery_1618088562_6588973223_photo_files).length;
		}
		
		@Override
		public Fragment getItem(int position)
		{
			Resources res = getResources();

			if (res != null)
			{
				String[] fileNameArray =  res.getStringArray(R.array.Photogallery_1618088562_6588973223_photo_files);
				String[] titleArray =  res.getStringArray(R.array.Photogallery_1618088562_6588973223_photo_titles);
				String[] captionArray =  res.getStringArray(R.array.Photogallery_1618088562_6588973223_photo_captions);

				if ((fileNameArray != null) && (titleArray != null) && (captionArray != null))
				{
					String filename = fileNameArray[position];
					String filePath = "Photogallery_1618088562_6588973223" + File.separator + "gallery_0" + 
									File.separator + filename;

					// Pages created later receive the caption state current at creation, so they
					// match any earlier toggle.
					return PhotoViewerFragment.newInstance(
							filePath, 
							titleArray[position], 
							captionArray[position], 
							captionsShown,
							imageCache);
				}
			}
			
			return null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object obj = super.instantiateItem(container, position);
			if (obj != null)
			{
				PhotoViewerFragment frag = (PhotoViewerFragment) obj;
				WeakReference<Fragment> currRef = fragmentRefs.get(position);
				if (currRef != null)
				{
					// Clears the previous reference for this position before replacing it, so the
					// map holds one entry per position.
					currRef.clear();
				}

				fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}

			return obj;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);

			// The map entry stays but now yields null, and the caption loop in
			// onOptionsItemSelected skips such positions.
			WeakReference<Fragment> currRef = fragmentRefs.get(position);
			if (currRef != null)
			{
				currRef.clear();
			}
		}
	}


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		initActivity();

		// A fresh launch uses captionsEnabled; a recreated activity uses the saved value,
		// defaulting to true when the key is missing.
		captionsShown = captionsEnabled;
		if (savedInstanceState != null)
		{
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		imageCache = ImageCache.getInstance(this);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; the receiver lives for the whole activity
		// lifetime.
		registerReceiver(wallpaperChangedReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		viewPager = findViewById(R.id.pager);
		// A 16 dp gap between pages converted to pixels, e.g. 32 px at a display density of 2.0.
		viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
				.getDisplayMetrics()));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		if (scrollToExtraIndex == true)
		{
			Bundle extras = getIntent().getExtras();
			// -1 stands for "no extra", in which case the pager stays on its first page.
			int position = -1;
	
			if (extras != null)
			{
				position = extras.getInt("index_position", -1);
			}
	
			if (position != -1)
				viewPager.setCurrentItem(position, false);
		}
		
		AdBanner.loadAd(this,
                findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacements.CONTENT);
	}


	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
    public void refreshAds()
	{
		super.refreshAds();
		
		AdBanner.loadAd(this,
                findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacements.CONTENT);
    }

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}


	@Override
	public void onResume() 
	{
		super.onResume();
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		// Uses the same key and default as onCreate.
		if (savedInstanceState != null)
		{
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			// This key must match the reads in onCreate and onRestoreInstanceState.
			savedInstanceState.putBoolean("CaptionState", captionsShown);
		}
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	}


	@Override
	public void onStop() 
	{
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		// Disabled features are removed from the inflated menu; the share item is instead added
		// here and always shown as an action.
		if (menu != null)
		{
			if (captionsEnabled == false)
				menu.removeItem(R.id.captions);
			
			if (wallpaperEnabled == false)
				menu.removeItem(R.id.set_as_wallpaper);
		}
		
		if (shareEnabled == true)
		{
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle presses on the action bar items
        switch (item.getItemId()) 
        {
	        case R.id.captions:
	        	// The current page is refreshed with forceUpdate true, other live fragments
	        	// reached through fragmentRefs with false; pages created later take captionsShown
	        	// from getItem.
	        	captionsShown = !captionsShown;
	    		int pos = viewPager.getCurrentItem();
	    		refreshFragment(pos, captionsShown, true);
	    		for (int i = 0; i < pagerAdapter.getCount(); i++)
	    		{
	    			Fragment fragment = null;
	    			WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
	    			if (ref != null)
	    			{
	    				fragment = ref.get();
	    			}
	    			PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
	    			if ((i != pos) && (frag != null))
	    			{
	    				frag.setCaptionVisible(captionsShown, false);
	    			}
	    		}
	    		
	            return true;
	        case R.id.set_as_wallpaper:
	        	requestStoragePermissionAndSet();
	            return true;
	        case R.id.share:
	        	Intent chooser = createShareChooser(viewPager.getCurrentItem());
	        	if (chooser != null)
	        	{
	        		startActivity(chooser);
	        	}
	        	return true;
	        default:
	        	return super.onOptionsItemSelected(item);
        }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled == true)
		{
			menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled == true)
		{
			menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		int index = viewPager.getCurrentItem();
		if (index != -1)
		{
			// The groups match onCreateContextMenu: 1 is wallpaper and 3 is share, while 2 is
			// consumed with no action. Every item has id Menu.NONE, so only the group tells them apart.
			switch (item.getGroupId()) 
			{
				case 1:
				{
					if (wallpaperEnabled == true)
					{
						requestStoragePermissionAndSet();
					}

					return true;
				}
				case 2:
				{
					return true;
				}
				case 3:
				{
					if (shareEnabled == true)
					{
						Intent chooser = createShareChooser(index);
						if (chooser != null)
						{
							startActivity(chooser);
						}
					}
					
					return true;
				}
				default:
				{
				}
			}
		}
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
		        int[] grantResults) 
	{
		switch (requestCode)
		{
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            {
	            	// Uses the page visible when the result arrives, which may differ from the
	            	// page shown when the request was made.
	            	setWallpaper(viewPager.getCurrentItem());
	            } 
		        
		        return;
			}
			default:
			{
				// Request codes other than 2 belong to the base activity and are passed on to it.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}

	}
	

}
