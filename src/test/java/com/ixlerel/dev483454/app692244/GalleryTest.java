/*
 * Exercises the photo gallery content screen under Robolectric. Each test opens it at an
 * index_position, idles the main looper so the pager's fragments build their views, then reads
 * those views through the adapter's fragment references. Menu clicks, the photo's context menu, a
 * permission result and wallpaper broadcasts are driven by hand, and started intents, toasts,
 * files and a fake media provider registered under "media" record the results.
 */
package com.ixlerel.dev483454.app692244;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static ActivityController<Photogallery_1587552096_dda1fa3e52_Content> open(int index) {
        // index_position picks the page the pager shows first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Photogallery_1587552096_dda1fa3e52_Content.class)
                .putExtra("index_position", index);
        ActivityController<Photogallery_1587552096_dda1fa3e52_Content> c =
                Robolectric.buildActivity(Photogallery_1587552096_dda1fa3e52_Content.class, intent).setup();
        // Runs the tasks posted during setup so the pager's fragments are attached and have views
        // before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static View page(Photogallery_1587552096_dda1fa3e52_Content a, int position) {
        // get() on the stored fragment reference, then getView(), which is null until that
        // fragment's view exists, so callers idle the looper first.
        return a.pagerAdapter.fragments.get(position).get().getView();
    }

    private static String title(Photogallery_1587552096_dda1fa3e52_Content a, int position) {
        return ((TextView) page(a, position).findViewById(R.id.photo_title)).getText().toString();
    }

    /** Opens at index_position and pages through the three photos with their titles. */
    @Test
    public void pagesThroughPhotos() {
        Photogallery_1587552096_dda1fa3e52_Content a = open(1).get();
        assertEquals(3, a.pagerAdapter.getCount());
        assertEquals(1, a.viewPager.getCurrentItem());
        assertEquals("Green", title(a, 1));
        // false skips the scroll animation, and the idle that follows lets the page switch finish
        // before the title is read.
        a.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Yellow", title(a, 2));
        assertEquals("A yellow placeholder photo.",
                ((TextView) page(a, 2).findViewById(R.id.photo_caption)).getText().toString());
    }

    /** The captions toggle hides the captions, and they stay hidden after recreation. */
    @Test
    public void captionsToggleSurvivesRecreation() {
        ActivityController<Photogallery_1587552096_dda1fa3e52_Content> c = open(1);
        assertEquals(View.VISIBLE, page(c.get(), 1).findViewById(R.id.caption_layout).getVisibility());
        shadowOf(c.get()).clickMenuItem(R.id.captions);
        // Moves the main looper clock forward two seconds, so delayed work started by the toggle
        // has run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, page(c.get(), i).findViewById(R.id.caption_layout).getVisibility());
        }
        // recreate() destroys and rebuilds the activity, passing saved instance state along; the
        // checks after it show that the current page and the hidden captions both come back.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, c.get().viewPager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, page(c.get(), i).findViewById(R.id.caption_layout).getVisibility());
        }
    }

    /** Share (options menu and the photo's long-press menu) sends a content:// URI of a copy. */
    @Test
    public void sharesContentUri() throws Exception {
        Photogallery_1587552096_dda1fa3e52_Content a = open(2).get();
        shadowOf(a).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(a.getPackageName() + ".provider", uri.getAuthority());
        // Reads the shared copy back through the content resolver and compares it byte for byte
        // with the asset for the photo at index 2.
        try (InputStream in = a.getContentResolver().openInputStream(uri);
             InputStream asset = a.getAssets().open("Photogallery_1587552096_dda1fa3e52/gallery_2/photo3.png")) {
            assertArrayEquals(asset.readAllBytes(), in.readAllBytes());
        }

        // ContextMenuBuilder collects the items added when the photo view builds its context menu;
        // item 1 is expected to start the same chooser as the options menu.
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        page(a, 2).findViewById(R.id.photo).createContextMenu(menu);
        assertEquals(2, menu.size());
        assertTrue(a.onContextItemSelected(menu.getItem(1)));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());

        // storage that takes no copy: nothing is sent, and the screen goes on
        File files = a.getFilesDir();
        // Emptying the files directory and putting a plain file in its place makes writing the
        // copy fail.
        for (File f : files.listFiles()) {
            f.delete();
        }
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(a).clickMenuItem(R.id.share);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Turns the plain file back into a directory.
        assertTrue(files.delete() && files.mkdir());
    }

    /**
     * Device stand-in: the MediaStore of a device that runs this targetSdk 28 app in legacy storage
     * mode, which takes rows by file path (_data). Robolectric's own MediaStore refuses _data, as
     * Android 10+ does for apps in scoped storage.
     */
    static final class LegacyMediaStore extends ContentProvider {
        /**
         * Holds the _data value of the last insert, so the test can check that the file was
         * registered by its path.
         */
        String insertedPath;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/*"; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            insertedPath = values.getAsString("_data");
            // Id 7 is appended to the insert Uri; the ATTACH_DATA check below expects exactly this
            // id.
            return ContentUris.withAppendedId(uri, 7);
        }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Set as wallpaper asks for storage with code 2, then exports the photo and offers ATTACH_DATA. */
    @Test
    public void setsWallpaperAfterPermission() {
        LegacyMediaStore media = new LegacyMediaStore();
        // Binds the "media" authority to this instance, so the activity's content resolver calls
        // it instead of Robolectric's MediaStore.
        ShadowContentResolver.registerProviderInternal("media", media);
        Photogallery_1587552096_dda1fa3e52_Content a = open(0).get();
        shadowOf(a).clickMenuItem(R.id.set_as_wallpaper);
        // The request code must match the one passed to onRequestPermissionsResult below.
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity, so it is read off here
        // and the next read returns the chooser.
        shadowOf(a).getNextStartedActivity(); // the permission request

        // Granting in the shadow first keeps the grant array and any later permission check in
        // agreement.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        File exported = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Example Gallery/wallpaper.png");
        // Checks only the length of the exported file, not its bytes.
        assertEquals(216, exported.length());
        // The provider received the exported file's path as _data, so the export and the
        // MediaStore row point at the same file.
        assertEquals(exported.getPath(), media.insertedPath);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content://media/external/images/media/7", attach.getData().toString());
    }

    /** Fallback: with no app for ATTACH_DATA the photo goes to WallpaperManager, and the change broadcast toasts once. */
    @Test
    public void setsWallpaperDirectlyWithoutAttachDataApp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowContentResolver.registerProviderInternal("media", new LegacyMediaStore());
        // With the permission already granted, the menu click goes on without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starting the ATTACH_DATA chooser now throws for want of a resolving activity, which
        // sends the photo straight to WallpaperManager.
        shadowOf(app).checkActivities(true);
        Photogallery_1587552096_dda1fa3e52_Content a = open(1).get();
        shadowOf(a).clickMenuItem(R.id.set_as_wallpaper);
        // The shadow WallpaperManager keeps a bitmap for each flag; a non-null system bitmap shows
        // the photo was set.
        assertNotNull(shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        a.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Idling delivers the broadcast to receivers registered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // Clearing the recorded toasts lets the null check below show that a second change
        // broadcast produces no toast.
        ShadowToast.reset();
        a.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
