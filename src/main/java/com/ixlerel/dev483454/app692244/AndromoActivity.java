/*
 * Holds the setup every screen shares and exposes it as overridable hooks. onCreate runs in a
 * fixed order: theme overrides for detail screens, the framework's onCreate, the subclass's
 * setContentView(), the toolbar, the Up arrow, then the primary colour. A posted task hands that
 * colour on only after the subclass's own onCreate has finished. Up presses go through
 * onOptionsItemSelected, which acts only when isParentReachable() is true, and that is false
 * unless a subclass overrides it.
 */
package com.ixlerel.dev483454.app692244;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen: calls the subclass's {@link #setContentView()} hook, installs the toolbar
 * as the action bar, applies the detail overrides, offers Up to the parent named in the manifest,
 * and hands the toolbar colour to {@link #onToolbarSwatchReady} once the subclass is created.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Tells whether a screen has a parent activity that Up can return to. */
    public static class ParentChecker {
        /**
         * The answer comes from the manifest's parent declaration alone; themeFlavour plays no
         * part in the result.
         */
        public boolean isParentReachable(Activity activity, String themeFlavour) {
            return NavUtils.getParentActivityName(activity) != null;
        }
    }

    protected abstract void setContentView();

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Both the Up arrow and the Up handling read this. A subclass that returns true needs a parent
     * declared in the manifest, since onOptionsItemSelected builds its intent from that
     * declaration.
     */
    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    /** Called once the toolbar colour is known, after the subclass's onCreate. */
    protected void onToolbarSwatchReady(int swatchColor, int titleTextColor) {
    }

    /** Called after the screen is shown; screens reload their ad layouts here. */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The overrides go onto the theme before super.onCreate and before any view is inflated,
        // because views take their theme attributes when they are inflated.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // The subclass inflates its layout here, so the lookup below finds R.id.toolbar only if
        // that layout contains it. A layout without one leaves whatever action bar the theme
        // gives.
        setContentView();
        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // Reads colorPrimary from the current theme, detail overrides included; a theme without
        // that attribute gives 0.
        TypedArray colors = obtainStyledAttributes(new int[] {R.attr.colorPrimary});
        final int swatch = colors.getColor(0, 0);
        colors.recycle();
        // Dark text goes on light colours and on a missing colour, light text on everything else.
        // For example, white (luminance 1.0) gets black, and pure blue (luminance about 0.07) gets
        // white.
        final int titleColor = swatch == 0 || Color.luminance(swatch) > 0.5f ? Color.BLACK : Color.WHITE;
        // Posting to the decor view defers both calls until this onCreate and the subclass's
        // onCreate have returned, so fields the subclass sets after super.onCreate are ready.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // A screen that finished during creation gets neither call.
                if (!isFinishing()) {
                    onToolbarSwatchReady(swatch, titleColor);
                    onDelayedAdLoad();
                }
            }
        });
    }

    /** Inflates nothing more; the flag asks for the screen's default items, which this app has none of. */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addDefaultItems) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Back to the parent already below in this task (CLEAR_TOP), as the pre-16 NavUtils path does.
            startActivity(NavUtils.getParentActivityIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
