/*
 * Shows a swipeable pager of photos stored as app assets, with file names, titles and captions
 * taken from three parallel string arrays, and lets the user toggle captions, share a photo or set
 * it as wallpaper. The pager adapter creates one viewer fragment per index and keeps weak
 * references to the live ones. Caption toggles and scroll callbacks use those references to reach
 * the pages that are currently alive. Sharing copies the asset into app-private storage and hands
 * it out through a file provider URI. Setting a wallpaper first checks storage permission, then
 * either streams the asset to WallpaperManager or exports it to public Pictures storage, registers
 * it with MediaStore and offers a "set as" chooser. A receiver registered in onCreate and
 * unregistered in onDestroy shows a toast after a direct wallpaper write.
 */
package com.mivorio.dev898163.app1027278;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class Gallery216060_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
    int currentPosition = -1;
    /**
     * When true, onCreate opens the page given by the "index_position" intent extra instead of
     * page 0.
     */
    private boolean restorePositionFromIntent = true;
    /**
     * Read once when the activity is constructed. False hides the wallpaper menu items and makes
     * setAsWallpaper do nothing.
     */
    private boolean wallpaperSupported = !DeviceSupport.isLimitedDevice();
    /**
     * Gates the share menu items and both share builders, which return null when it is false.
     */
    private boolean shareEnabled = true;
    /**
     * False removes the captions menu item. It also seeds captionsVisible when there is no saved
     * state.
     */
    private boolean captionsEnabled = true;
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
	
    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and recreate them later. For that
     * reason fragmentRefs holds only weak, per-position references, and callers must null-check
     * what they get back.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    	
    	/**
    	 * Keyed by page index. After destroyItem an entry can remain with a cleared reference, so
    	 * get() on it yields null rather than a missing key.
    	 */
    	Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
    	
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The three arrays are indexed together, so the title and caption arrays need at least
         * getCount() entries or indexing throws for the later pages.
         */
        @Override
        public Fragment getItem(int position) {
           	String[] photoFiles = null;
        	String[] photoTitles = null;
        	String[] photoCaptions = null;
        	String photoPath = "";

        	Resources res = getResources();

            if (res != null) {
            	photoFiles = res.getStringArray(R.array.Gallery216060_photo_files);
            	photoTitles = res.getStringArray(R.array.Gallery216060_photo_titles);
            	photoCaptions = res.getStringArray(R.array.Gallery216060_photo_captions);

            	if (photoFiles != null) {
            		// Prefix for the asset folder; the file name for the position is appended
            		// below.
            		photoPath += "Gallery216060/gallery_1027278_898163_216060";
            		photoPath += "/";
            	}
            	
            	if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
            		// Caption visibility is read from the activity when the fragment is created,
            		// so recreated pages match the current toggle.
            		return PhotoViewerFragment.newInstance(photoPath + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery216060_Content.this.captionsVisible, adHelper);
            	}
            }
            // Reached only when resources or one of the arrays is missing.
            return null;
        }

        @Override
        public int getCount() {
        	
        	// The page count follows only the file array, which is re-read from resources on every
        	// call.
        	return Gallery216060_Content.this.getResources().getStringArray(R.array.Gallery216060_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	
            // The superclass hands back the fragment already held for this position if there is
            // one, so setFragmentState also uses this call as a lookup. The stored reference is
            // replaced each time.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                // The cast relies on getItem producing only PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	
        	// Clears the reference but keeps the map key. The caption loop in
        	// onOptionsItemSelected then skips this position as null.
        	super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }
    }

    @Override
	protected String getActivityTitleForAnalytics() {

		return getString(R.string.Gallery216060_activity_title);		
	}

	/**
	 * Loads the content banner into the same layout and slot that onCreate uses.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout, AdConfig.Slot.CONTENT);
	}	

	/**
	 * Maps each unpinned detail style to its pinned counterpart, e.g. UnpinnedNoImage becomes
	 * PinnedNoImage. Any other style is returned unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
    
    private static final String KEY_CAPTION_STATE = "CaptionState";
    /**
     * Starts from captionsEnabled at construction. onCreate and onRestoreInstanceState then
     * overwrite it from the saved bundle, which defaults to visible when the key is missing.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * Positions outside 0..count-1 are ignored, which lets onPageScrolled pass position + 1 while
     * on the last page. updateAds is true only when the captions toggle refreshes the current
     * page.
     */
    private void setFragmentState(int position, boolean captionsVisible, boolean updateAds) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.applyState(captionsVisible, updateAds);
            }
        }
    }
    

    /**
     * Set to 2 before each storage request, and onRequestPermissionsResult handles that same code.
     */
    private int permissionRequestCode;

    /**
     * Set just before a direct WallpaperManager write and cleared on failure or when the receiver
     * fires. This ties the success toast to a write made here.
     */
    private boolean wallpaperPending = false;
    
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Receives ACTION_WALLPAPER_CHANGED while the activity is alive, using the filter registered
     * in onCreate.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Clearing the flag after the toast means a second broadcast does not show it again.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	/**
	 * Up navigation is reported as available only under the material theme.
	 */
	@Override
	protected boolean isParentReachable() {
		return themeHelper.isTheme(this, "material");
	}	

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A missing key restores captions as visible.
		if (savedInstanceState != null)	{
	        captionsVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * The key written here is read back by onCreate and onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (outState != null) {
			outState.putBoolean(KEY_CAPTION_STATE, captionsVisible);
		}
	}
	
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * During a drag both the outgoing page and the incoming page are on screen, so both receive
     * the current caption state without an ad refresh.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        setFragmentState(position, captionsVisible, false);
        setFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        viewPager.activeView = null;
        setFragmentState(position, captionsVisible, false);
    }

    @Override
    public void onBackPressed() {

    	super.onBackPressed();
    }
    
	private ViewerSettings adHelper = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {	
              
		// The content view is presumably inflated by the superclass through setContentView(),
		// since findViewById below depends on the layout being in place.
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery216060_activity_title);

		if (savedInstanceState != null) {
            // A missing key restores captions as visible, the same default onRestoreInstanceState
            // uses.
            captionsVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // Must be assigned before the adapter is attached, because getItem passes it to every
        // fragment it creates.
        adHelper = ViewerSettings.getInstance(this);

        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);		
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // 16 dp between pages, converted to pixels for the screen density, e.g. 32 px at a density
        // of 2.0.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMarginPx);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // With no extras, or an index of -1, the pager stays on page 0. Passing false to
        // setCurrentItem jumps there without animation.
        if (restorePositionFromIntent) {
        	int index = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout, AdConfig.Slot.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }
  
    /**
     * Joins the gallery asset folders with the file name for a valid index whose entry is
     * non-empty. Otherwise it returns an empty string, which every caller checks before opening
     * the asset.
     */
    private String getPhotoPath(int index) {
    	String result = "";
    	String[] photoFiles = getResources().getStringArray(R.array.Gallery216060_photo_files);
    	if ((index >= 0) && (index < photoFiles.length) && (!photoFiles[index].isEmpty())) {
    		result = "Gallery216060";
    		result += "/";
    		result += "gallery_1027278_898163_216060";
    		result += "/";
    		result += photoFiles[index];
    	}
		return result;
	}    
    
    /**
     * Copies the asset into app-private files under a name made of the current time in
     * milliseconds plus the source extension, e.g. x.png becomes 123456.png. It then exposes that
     * copy through the file provider with read access granted to the receiving app. Any exception
     * inside the try yields null, so no share starts.
     */
    private Intent createShareIntent(int index) {
    	Intent shareIntent = null;
    	if (shareEnabled) {
	    	shareIntent = new Intent(Intent.ACTION_SEND);
	    	shareIntent.setType("image/*");
	    	
	    	String path = getPhotoPath(index);
	    	// An empty path means an invalid index or a blank file name, so no intent is returned.
	    	if (path != "") {
	        	int pointPos = path.lastIndexOf(".");
	        	String ext = path.substring(pointPos);
	        	String outputPhotoName = System.currentTimeMillis() + ext;
	    		
	    		try {
	        		File tempFile = new File(getFilesDir(), outputPhotoName);  
	
	                InputStream in = getAssets().open(path);
	                byte[] buffer = new byte[1024];
	                int read;
	
	                FileOutputStream fos = new FileOutputStream(tempFile);
	                // Copies in 1 KB chunks until read signals the end of the stream.
	                while ((read = in.read(buffer, 0, 1024)) > 0) {
	                    fos.write(buffer, 0, read);
	                }
	
	                fos.close();
	                in.close();  
	    			
	    			// The authority is the package name plus ".provider" and has to match the
	    			// authority of the app's declared FileProvider.
	    			Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);					
	    			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);	    			
	    			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				} catch (Exception e) {
					shareIntent = null;
				}
			} else {
				shareIntent = null;
			}
    	}
    	return shareIntent;
    }    
    
    /**
     * Wraps the share intent in a system chooser. It is null when sharing is off or the copy
     * failed, and both callers skip startActivity in that case.
     */
    private Intent createShareChooser(int index) {
    	Intent shareChooser = null;
    	if (shareEnabled) {
			Intent shareIntent = createShareIntent(index);
			if (shareIntent != null) {
		    	shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
    	}
    	return shareChooser;
    }    
    
    private final int iContextCreateWallpaper = 0;
    private final int iContextCreateShare = 0;
    
	/**
	 * Items are told apart by group id (1 for wallpaper, 3 for share), and onContextItemSelected
	 * switches on that group id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperSupported) {
			menu.add(1, iContextCreateWallpaper, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {			
			menu.add(3, iContextCreateShare, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * Acts on the pager's current page. Group 2 is accepted but does nothing, and unknown groups
	 * are passed to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		Intent intent = null;
		int groupId = item.getGroupId();

		int curPagerPos = viewPager.getCurrentItem();
		if (curPagerPos != -1) {
			switch(groupId) {
				case 1: // Set as wallpaper
					if (wallpaperSupported) {
                        // Wallpaper goes through the permission check, which calls setAsWallpaper
                        // itself once write permission is held.
                        checkStoragePermission();
                    }
					break;

				case 2:
					break;

				case 3: // Share
					if (shareEnabled) {
						intent = createShareChooser(curPagerPos);
						if (intent != null) {
							startActivity(intent);
						}
					}
				break;

				default:
					return super.onContextItemSelected(item);
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

    private Uri exportPhoto(int index, boolean forWallpaper) {

        String path = getPhotoPath(index);

    	if (path != "") {

            Uri photoUri = Uri.parse(path);
            if (photoUri != null) {

                String fileNameExt = photoUri.getLastPathSegment();
                int fileNameExtPos = fileNameExt.lastIndexOf(".");
                String fileExt = fileNameExt.substring(fileNameExtPos); // Save file in same format as source

                String baseFileName;
                // For wallpaper the base name is fixed as "wallpaper" and the source extension is
                // kept, e.g. a.png is saved as wallpaper.png.
                if (forWallpaper) {
                    if ((fileNameExt != null) && (!"".equals(fileNameExt))) {
                        fileNameExtPos = fileNameExt.lastIndexOf(".");
                        fileExt = fileNameExt.substring(fileNameExtPos); // Save file in same format as source
                        baseFileName = "wallpaper";
                    } else {
                        baseFileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    if ((fileNameExt != null) && (!"".equals(fileNameExt))) {
                        baseFileName = fileNameExt;
                    } else {
                        baseFileName = "image";
                        fileExt = ".jpg";
                    }
                }




                File publicStoragePath;
                // Below API 8 the Pictures path is assembled by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    publicStoragePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cars for GTA");
                } else {
                    publicStoragePath = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Cars for GTA");
                }
                // The result of mkdirs is not checked. If the folder cannot be created, the later
                // FileOutputStream fails with an IOException, which is caught and logged below.
                if (!publicStoragePath.exists()) {
                    publicStoragePath.mkdirs();
                }

                Uri fileUri = null;
                File imageFile = null;
                String destinationFolder = publicStoragePath.getAbsolutePath();

                if (destinationFolder != null) {
                    // Picks the first free name, and the URI form is converted back to a File path
                    // here.
                    String uniqueDestinationUri = buildUniqueFileUri(destinationFolder, baseFileName, fileExt);
                    if (uniqueDestinationUri != null) {
                        fileUri = Uri.parse(uniqueDestinationUri);
                        if (fileUri != null) {
                            imageFile = new File(fileUri.getPath());
                        }
                    }
                }

                if (imageFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package.
                        // Otherwise it throws, and the IOException is only logged.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(path);

                        copyAssetToFile(afd, imageFile);

                        // Tell the media scanner about the new file so that it is immediately available to the user.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(fileUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String fileDestination, String baseFileName, String fileExt) {

        String fileName = baseFileName + fileExt;
        File fileObj = new File(fileDestination, fileName);
        int pFileExtCtr = 0;
        while (fileObj.exists()) {
            pFileExtCtr++;
            fileName = baseFileName + pFileExtCtr + fileExt;
            fileObj = new File(fileDestination, fileName);
        }

        return "file://" + fileDestination + File.separator + fileName;
    }

    /**
     * Calls setAsWallpaper on the current page right away when write permission is held, or later
     * through onRequestPermissionsResult. When the system advises a rationale, a dialog explains
     * first and only OK sends the request. Cancel ends the flow without a request.
     */
    private void checkStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationaleMessage = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery216060_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };

                AlertDialog alert = new AlertDialog.Builder(Gallery216060_Content.this)
                        .setMessage(rationaleMessage)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener)
                        .create();
                alert.show();

            } else {

                // The literal 2 equals permissionRequestCode, so both request paths land in the
                // same result case.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission has already been granted
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Only the first result is checked because a single permission is requested. A denial or an
     * empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Streams the asset descriptor into the file in 8 KB buffered chunks. Errors are logged and
     * rethrown so exportPhoto's catch sees them, and the streams are closed in finally after both
     * success and failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {

	    InputStream in = null;
	    OutputStream out = null;
	    try
	    {
	    	byte[] buffer = new byte[8192];
	    	in = new BufferedInputStream(afd.createInputStream());
	    	out = new BufferedOutputStream(new FileOutputStream(file));

	    	for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
	    		out.write(buffer, 0, len);
	    	}
	    } catch (IOException e) {
	        e.printStackTrace();
	        throw e;
	    } finally {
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
	 * Below API 9, unless WallpaperHelper prefers a chooser, the asset stream is written straight
	 * to WallpaperManager. Otherwise the photo is exported, found in MediaStore by its file path
	 * or inserted if absent to obtain a content URI, and offered to other apps through an
	 * ACTION_ATTACH_DATA chooser. If no activity handles it, an alternative handler or a direct
	 * WallpaperManager write is tried.
	 */
	private void setAsWallpaper(int index) {

		if (wallpaperSupported) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
                String path = getPhotoPath(index);
                if (path != ""){
                    try
                    {
                        // Set before the write so that the wallpaper-changed broadcast caused by
                        // setStream finds it true and shows the toast.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(path);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(inputStream);
                        inputStream.close();
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery216060_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperSupported) {
                    String path = getPhotoPath(index);
                    if (path != ""){

                        Uri imageUri = exportPhoto(index, wallpaperSupported); // This returns a generic file URI rather than a content URI

                        File wallpaperFile = new File(imageUri.getPath());

                        Uri photoUri = null;
                        String absoluteFilePath = wallpaperFile.getAbsolutePath();

                        ContentResolver cr = getContentResolver();
                        // Looks up an existing media row by matching the exported file's absolute
                        // path in the DATA column, so a row already indexed is reused.
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{absoluteFilePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (wallpaperFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absoluteFilePath);
                            photoUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (photoUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(photoUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the chosen app read, and write if it needs to, the content URI
                            // it receives.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                // Reached when no installed activity accepts ACTION_ATTACH_DATA.
                                if (WallpaperHelper.hasAlternativeHandler()) {
                                    WallpaperHelper.openAlternativeHandler(Gallery216060_Content.this);
                                } else {

                                    try {
                                        if (path != "") {
                                            try
                                            {
                                                // Same direct write as the pre-API 9 branch, so the
                                                // toast flow is identical.
                                                wallpaperPending = true;
                                                InputStream inputStream = getResources().getAssets().open(path);
                                                WallpaperManager wm = WallpaperManager.getInstance(this);
                                                wm.setStream(inputStream);
                                                inputStream.close();
                                                getActivityTitleForAnalytics();
                                            }
                                            catch (IOException e) {
                                                wallpaperPending = false;
                                                Toast.makeText(Gallery216060_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e) {
                                        // Ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
		}
	}

	/**
	 * Removes the caption and wallpaper items when those features are off. When sharing is on, it
	 * adds the share action as an always-visible toolbar icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
        	MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        	if (shareItem != null) {
        		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        		// Set the sharing icon
                if (shareItem != null) {
            		shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            	    shareItem.setIcon(R.drawable.ic_share_black_24dp);
    		    }
    		}
		} 
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The captions case flips the shared flag and refreshes the current page with an ad update. It
	 * then pushes the new state, without ads, to every other page still held in fragmentRefs.
	 * Pages not alive pick up captionsVisible when getItem recreates them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
	        case R.id.captions:
	            captionsVisible = !captionsVisible;
	            int currentPosition = viewPager.getCurrentItem();
	            setFragmentState(currentPosition, captionsVisible, true);
	            for (int i = 0; i < pagerAdapter.getCount(); i++)
	            {
	            	Fragment fragment = null;
	            	WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
	            	if (fragmentRef != null) {
	            		fragment = fragmentRef.get();
	            	}
	            	PhotoViewerFragment pvf = (PhotoViewerFragment) fragment;
	                // The current page is skipped here because it was already updated above with
	                // updateAds set to true.
	                if (i != currentPosition && pvf != null) {
	                	pvf.applyState(captionsVisible, false);
	                }
	            }
	            return true;

			case R.id.share:
				Intent intent = createShareChooser(viewPager.getCurrentItem());
				if (intent != null) {
					startActivity(intent);
				}
		    	return true;

            // Goes through the same permission check as the context menu item.
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;

			default:
            	return super.onOptionsItemSelected(item);
        }		
	}

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
