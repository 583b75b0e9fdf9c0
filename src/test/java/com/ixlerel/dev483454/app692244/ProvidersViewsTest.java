/*
 * Checks the file asset content provider, the window scrim, Glide's setup and the audio receiver's
 * declaration under Robolectric with native graphics. The provider is used only through the
 * application's content resolver. The view checks inflate layouts from a set-up start screen and
 * draw them into bitmaps.
 */
package com.ixlerel.dev483454.app692244;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.bumptech.glide.request.Request;

import java.io.FileNotFoundException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProvidersViewsTest {

    /**
     * Content address of one gallery folder served by FileAssetProvider. Each file name is
     * appended to it.
     */
    private static final String ASSETS = "content://com.ixlerel.dev483454.app692244.FileAssetProvider/Photogallery_1587552096_dda1fa3e52/gallery_2/";

    /** FileAssetProvider opens an asset and tells its name, size and type; a missing one gives the app's error text. */
    @Test
    public void fileAssetProviderOpensAndQueries() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(ASSETS + "photo2.png");
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
            // The descriptor's length is the asset's byte size, the same figure the query reports
            // as its size column.
            assertEquals(216, fd.getLength());
        }
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("photo2.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(216, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", c.getString(c.getColumnIndex("mime_type")));
        }
        Uri missing = Uri.parse(ASSETS + "none.png");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // A missing asset raises FileNotFoundException with this exact message, naming the
            // requested URI.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }

    /** The scrim layout paints its inset strip, Glide takes GlideConfiguration and loads the photos, the receiver is declared. */
    @Test
    public void scrimGlideAndReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(Robolectric.buildActivity(StartActivity.class).setup().get())
                .inflate(R.layout.start_main, null);
        // A 40 px top system inset is dispatched before layout, so the layout can reserve and
        // paint a strip of that height.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 40, 0, 0)).build());
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 300);
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes draw produce real pixels that can be compared.
        root.draw(new Canvas(bitmap));
        // the toolbar spans 0-56px; only its top 40px lie under the inset strip and its scrim
        assertEquals(bitmap.getPixel(100, 44), bitmap.getPixel(100, 50));
        // A pixel inside the 40 px strip must differ from one below it, showing the scrim paints
        // over the toolbar there.
        assertNotEquals(bitmap.getPixel(100, 20), bitmap.getPixel(100, 50));

        // Glide's ManifestParser reads the modules declared in the manifest's metadata. The first
        // must be GlideConfiguration.
        List<GlideModule> modules = new ManifestParser(app).parse();
        assertTrue(modules.get(0) instanceof GlideConfiguration);
        Photogallery_1587552096_dda1fa3e52_Content gallery =
                Robolectric.buildActivity(Photogallery_1587552096_dda1fa3e52_Content.class).setup().get();
        // Idling the main looper lets the pager create its first fragment and start its image
        // load.
        shadowOf(Looper.getMainLooper()).idle();
        View photo = gallery.pagerAdapter.fragments.get(0).get().getView().findViewById(R.id.photo);
        // Glide stores the request it starts for a view in that view's tag, so a Request tag shows
        // the photo was loaded through Glide.
        assertTrue(photo.getTag() instanceof Request);

        // getReceiverInfo throws when the component is not declared in the manifest, so reaching
        // the assertion shows the receiver is declared.
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, AudioIntentReceiver.class), 0));
    }
}
