/*
 * Shows the bundled photos in a swipeable pager, one page per entry in the photo file-name array,
 * with titles and captions taken from parallel arrays at the same index. The captions toggle lives
 * in captionsVisible, is saved under "CaptionState", and reaches live pages through
 * updateFragmentState and the adapter's weak fragment map. Share copies the current photo into
 * app-private storage and sends it through a content provider URI. Set-as-wallpaper first checks
 * write permission, then either exports the photo to a public folder and offers an attach-data
 * chooser, or streams it straight into WallpaperManager.
 */
package com.ixlerel.dev483454.app692244;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Photogallery_1587552096_dda1fa3e52_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Handles the system wallpaper-changed broadcast. The success toast appears only when
     * wallpaperPending was set by a direct setStream call in this activity. The flag is then
     * cleared, so a later wallpaper change made elsewhere shows nothing.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {}

        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int savedPosition = -1;

    /**
     * Set to 2 before a permission request, so the rationale dialog's positive button uses the
     * same code that onRequestPermissionsResult handles.
     */
    private int requestCode;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" extra.
     */
    private boolean useIntentPosition = true;
    /**
     * Controls the wallpaper menu item and context item, and whether setWallpaperAt and
     * setAsWallpaper do anything at all.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and reset on failure, so the
     * receiver can tell this activity's change apart from others.
     */
    private boolean wallpaperPending = false;
    /**
     * The current caption state; getItem passes it to each new page, and the menu toggle flips it.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Fetched in onCreate before the adapter is attached, so every page fragment built by getItem
     * receives it.
     */
    private AdController adController = null;

    /**
     * Builds page fragments on demand from three parallel string arrays. It keeps weak references
     * by position so the caption toggle can reach live pages without holding destroyed ones in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a position to a weak fragment reference. An entry that was cleared or collected
         * returns null from get(), and callers check for that.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Reads file names, titles and captions at the same index, so the title and caption arrays
         * must be at least as long as the file array. For example, position 3 loads fileNames[3]
         * from the gallery_2 asset folder with titles[3] and captions[3], using the current
         * caption state.
         */
        public final Fragment getItem(int position) {
            Fragment result = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] fileNames = resources.getStringArray(R.array.Photogallery_1587552096_dda1fa3e52_photo_files);
                String[] titles = resources.getStringArray(R.array.Photogallery_1587552096_dda1fa3e52_photo_titles);
                String[] captions = resources.getStringArray(R.array.Photogallery_1587552096_dda1fa3e52_photo_captions);
                if (fileNames != null && titles != null && captions != null) {
                    String path = "Photogallery_1587552096_dda1fa3e52/gallery_2/" + fileNames[position];
                    result = PhotoViewerFragment.newInstance(path, titles[position], captions[position], captionsVisible, adController);
                }
            }
            return result;
        }

        /**
         * The page count comes from the file-name array alone.
         */
        public final int getCount() {
            return getResources().getStringArray(R.array.Photogallery_1587552096_dda1fa3e52_photo_files).length;
        }

        /**
         * Super returns the fragment already tracked for this position or creates one through
         * getItem. Either way it is re-registered, so the map points at the latest instance;
         * updateFragmentState also relies on this call to look up a page.
         */
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            Object item = super.instantiateItem(viewGroup, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> ref = fragments.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

        /**
         * Clears the weak reference but keeps the key, so a later lookup yields null rather than a
         * detached fragment.
         */
        public final void destroyItem(ViewGroup viewGroup, int position, Object item) {
            super.destroyItem(viewGroup, position, item);
            WeakReference<Fragment> ref = fragments.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }

    /**
     * Shared by all instances of this screen; isParentReachable queries it with the "material"
     * key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    private Uri exportPhotoFile(int position, boolean isWallpaper) {
        File exportFile = null;
        String assetPath = getPhotoAssetPath(position);
        Uri mediaUri = null;
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null){
                String fileName = uri.getLastPathSegment();
                String suffix = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        suffix = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        suffix = ".jpg";
                        fileName = "wallpaper";
                    }
                } else if (fileName != null && !"".equals(fileName)) {
                } else {
                    suffix = ".jpg";
                    fileName = "image";
                }
                File exportDir;
                // On API 8 and later the public Pictures directory is resolved through
                // Environment; older versions build the same path from the storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    exportDir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), File.separator + "Example Gallery");
                } else
                    exportDir = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Example Gallery");
                // Creates the folder tree the first time a photo is exported.
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }
                String filePath = exportDir.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFileName(filePath, fileName, suffix);
                }
                if (filePath != null) {
                    mediaUri = Uri.parse(filePath);
                    if (mediaUri != null) {
                        exportFile = new File(mediaUri.getPath());
                    }
                }
                if (exportFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), exportFile);
                        // The scan request is sent only after the copy has finished, so the
                        // scanner reads the complete file.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", mediaUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // No partial file is offered: the media lookup then finds nothing.
                        exportFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return mediaUri;
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, so this screen always uses a
     * pinned toolbar. Any other style passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return Photogallery_1587552096_dda1fa3e52_Content.parentChecker.isParentReachable(this, "material");
    }

    /**
     * The candidate parent activities are listed in the activity_000_classes array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Looks up the file in the external images table by its _data path and returns a content URI
     * ending in the row id. If no row exists but the file does, it inserts a row holding only the
     * path and returns the insert's URI. It returns null when there is neither a row nor a file.
     * The cursor is closed on both branches before returning.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        String idField = "_id";
        String pathField = "_data";
        Cursor cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{idField}, pathField+"=? ", new String[]{path}, null);
        if (cur != null && cur.moveToFirst()) {
            int idColumn = cur.getColumnIndex(idField);
            int id = cur.getInt(idColumn);
            cur.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cur != null) {
                cur.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(pathField, path);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFileName(String dir, String fileName, String ext) {
        String name = fileName + ext;
        int counter = 0;
        File file = new File(dir, name);
        while (file.exists()) {
            counter++;
            name = fileName + counter + ext;
            file = new File(dir, name);
        }
        return "file://" + dir + File.separator + name;
    }

    /**
     * If write access is already granted, it sets the wallpaper for the current page at once.
     * Otherwise it requests access, showing a rationale dialog first when the system advises one.
     * A later grant is handled in onRequestPermissionsResult under code 2.
     */
    private void requestWallpaperPermission() {
        requestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    // Only the positive button requests permission; cancel falls through the
                    // switch and does nothing.
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Photogallery_1587552096_dda1fa3e52_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        requestCode);
                                break;
                        }
                    }
                };
                showPermissionRationale(getString(R.string.file_save_permission_request), listener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            int position = viewPager.getCurrentItem();
            setWallpaperAt(position);
        }
    }

    /**
     * A grant under code 2 reads the current page at that moment, so swiping while the dialog is
     * open sets the page shown then. Only the first result is checked because only one permission
     * is requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int position = viewPager.getCurrentItem();
                    setWallpaperAt(position);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Ignores positions outside the adapter's range, which covers position + 1 on the last page.
     * instantiateItem returns the tracked fragment or creates and registers one.
     */
    private void updateFragmentState(int position, boolean showCaption, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (f != null) {
                f.setCaptionVisible(showCaption, animate);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1587552096_dda1fa3e52_activity_title);
        // The caption state is restored before the adapter exists, so the first pages are built
        // with the saved value.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", captionsDefault) : captionsDefault;
        adController = AdController.getInstance(this);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the screen's density, for example 32 px at density 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        16, this.getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (useIntentPosition) {
            Bundle extras = getIntent().getExtras();
            // -1 means the extra is missing; any other value moves the pager to that page without
            // animation.
            int indexPosition = extras != null ? extras.getInt("index_position", -1) : -1;
            if (indexPosition != -1) {
                viewPager.setCurrentItem(indexPosition, false);
            }
        }

        AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updates both page position and the following page without animation, so both pages
        // match captionsVisible.
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Removes this activity as the page listener on the first selection. After that, neither
        // onPageScrolled nor onPageSelected runs, and pages follow the caption state only through
        // getItem and the menu toggle.
        viewPager.setOnPageChangeListener(null);
        updateFragmentState(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1587552096_dda1fa3e52_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * The captions item is removed when captionsDefault is false and the wallpaper item when
     * wallpaper is disabled. Share is added in code under R.id.share, always shown as an action
     * with an icon, and onOptionsItemSelected matches that id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Copies in 8 KB chunks until read returns -1, and closes both streams in finally. Any
     * IOException from the copy or from closing is rethrown, so exportPhotoFile can delete the
     * partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File dst) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dst));
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } 

        }
    }

    /**
     * Copies the asset into the app-private files directory, named with the current milliseconds
     * plus the asset's extension (such as <millis>.png). It wraps the copy in a content URI from
     * the "<package>.provider" authority and lets the receiving app read it. Returns null if
     * sharing is disabled, the path is empty, or the copy or URI lookup throws.
     */
    private Intent buildShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                String ext = assetPath.substring(assetPath.lastIndexOf("."));
                String filename = System.currentTimeMillis() + ext;
                File f = new File(this.getFilesDir(), filename);
                try {
                    try (InputStream in = getAssets().open(assetPath);
                         FileOutputStream out = new FileOutputStream(f)) {
                        byte[] buf = new byte[1024];
                        int len;
                        // The loop stops on a read that returns 0 or -1.
                        while ((len = in.read(buf, 0, buf.length)) > 0) {
                            out.write(buf, 0, len);
                        }
                    }
                    Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", f);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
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
     * Wraps the share intent in a chooser titled share_using, and passes a null intent through
     * unchanged.
     */
    private Intent createShareChooser(int position) {
        Intent sendIntent = null;
        if (shareEnabled) {
            sendIntent = buildShareIntent(position);
            if (sendIntent != null) {
                sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }
        return sendIntent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share: {
                int position = viewPager.getCurrentItem();
                Intent shareIntent = createShareChooser(position);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            }
            case R.id.captions:
                // The current page changes with animation; every other live page changes at once
                // without it.
                captionsVisible = !captionsVisible;
                int currentItem = viewPager.getCurrentItem();
                updateFragmentState(currentItem, captionsVisible, true);
                int count = pagerAdapter.getCount();
                // Visits every position, but only fragments still weakly held are updated. Pages
                // built later pick up captionsVisible in getItem.
                for (int i = 0; i < count; i++) {
                    PhotoViewerFragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragments.get(i);
                    if (ref != null) {
                        fragment = (PhotoViewerFragment)ref.get();
                    }
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                requestWallpaperPermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Context entries are told apart by group id (1 for wallpaper, 3 for share) because every
     * entry uses item id 0.
     */
    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;

        int position = viewPager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    result = true;
                    break;
                // Group 2 is consumed with no action.
                case 2:
                    result = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent sendIntent = createShareChooser(position);
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Returns the asset path for a position, or "" when the position is out of range or its file
     * name is empty. Every caller tests for "" before using the result.
     */
    private String getPhotoAssetPath(int position) {
        String assetPath = "";

        final int index = position;
        String[] fileNames = this.getResources().getStringArray(R.array.Photogallery_1587552096_dda1fa3e52_photo_files);
        if (index >= 0 && index < fileNames.length && fileNames[index] != "") {
            String fileName = fileNames[index];
            assetPath = "Photogallery_1587552096_dda1fa3e52/gallery_2/" + fileName;
        }

        return assetPath;
    }

    /**
     * On Gingerbread and later, or when DeviceHelper prefers the chooser, this hands off to
     * setAsWallpaper. Otherwise it streams the asset into WallpaperManager directly.
     * wallpaperPending is set before the call so the receiver shows the success toast, and it is
     * reset if the stream fails.
     */
    @SuppressWarnings("deprecation")
    private void setWallpaperAt(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || DeviceHelper.prefersSetAsChooser()) {
                setAsWallpaper(position);
            } else {
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream assetStream = this.getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(assetStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo, finds or creates its MediaStore content URI, and offers an
     * ACTION_ATTACH_DATA chooser with read and write grants. If no activity can handle it, it uses
     * DeviceHelper's fallback when one exists, and otherwise sets the wallpaper directly as
     * setWallpaperAt does.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                Uri exportedImageFileUri = exportPhotoFile(position, wallpaperEnabled);
                File file = new File(exportedImageFileUri.getPath());
                Uri mediaUri = Photogallery_1587552096_dda1fa3e52_Content.findOrInsertMediaUri(this, file);
                if (mediaUri != null) {
                    final String mimeType = "image/*";
                    Intent intent = new Intent(android.content.Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, mimeType);
                    intent.putExtra("mimeType", mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e1) {
                        if (DeviceHelper.hasWallpaperFallback()) {
                            DeviceHelper.showWallpaperFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        try (InputStream assetStream = this.getResources().getAssets().open(assetPath)) {
                                            WallpaperManager.getInstance(this).setStream(assetStream);
                                        }
                                        this.getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {}
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", captionsDefault);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // The key must match the one read in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }
}
