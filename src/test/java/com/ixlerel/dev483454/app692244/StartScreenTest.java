/*
 * Robolectric tests of the start screen and the screens it opens. Each test builds StartActivity
 * and idles the main looper so the RecyclerView has laid out its rows. The tests then check that
 * the rows match R.array.activity_000_titles in order, that a tap starts the right screen, that up
 * navigation appears only away from the start screen, and how many grid columns there are in
 * landscape. Taps are checked through the intent Robolectric records, not by running the target
 * screen, except where the gallery is built from that intent.
 */
package com.ixlerel.dev483454.app692244;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /** Taps the start screen's entry with the title titleId and returns the screen it starts. */
    static Intent tapEntry(StartActivity start, int titleId) {
        RecyclerView list = start.findViewById(R.id.list);
        String[] titles = start.getResources().getStringArray(R.array.activity_000_titles);
        // A title missing from the array gives index -1, so getChildAt returns null and
        // performClick throws. Child index equals list position only while every row from the
        // first is attached.
        list.getChildAt(java.util.Arrays.asList(titles).indexOf(start.getString(titleId))).performClick();
        // This pops the most recently recorded start; it is null if the tap started nothing.
        return shadowOf(start).getNextStartedActivity();
    }

    /** The start screen lists the screens by title and opens the one tapped. */
    @Test
    public void listsScreensAndOpensTheTappedOne() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs posted main-thread work so that the rows exist before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = start.findViewById(R.id.list);
        String[] titles = start.getResources().getStringArray(R.array.activity_000_titles);
        // RecyclerView only creates children for rows that fit, so this holds only while every
        // title fits on the test screen.
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i)).getText().toString());
        }
        int gallery = java.util.Arrays.asList(titles).indexOf("Photo Gallery");
        list.getChildAt(gallery).performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();
        // The match is on the component's class name only; extras are not checked here.
        assertEquals(Photogallery_1587552096_dda1fa3e52_Content.class.getName(), opened.getComponent().getClassName());
        Photogallery_1587552096_dda1fa3e52_Content photos =
                Robolectric.buildActivity(Photogallery_1587552096_dda1fa3e52_Content.class, opened).setup().get();
        assertEquals(0, photos.viewPager.getCurrentItem());
    }

    /** Up shows only where a parent is reachable and returns to the start screen. */
    @Test
    public void upReturnsToTheStartScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Masking with DISPLAY_HOME_AS_UP leaves 0 exactly when the up arrow is off.
        assertEquals(0, start.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        Contact_1587552097_9fff1db9ee contact = Robolectric.buildActivity(Contact_1587552097_9fff1db9ee.class).setup().get();
        assertNotEquals(0, contact.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Simulates pressing the up arrow, which arrives as the android.R.id.home menu item.
        shadowOf(contact).clickMenuItem(android.R.id.home);
        assertEquals(StartActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
        assertTrue(contact.isFinishing());
    }

    /** In landscape the grid widens to the columns closest to the portrait width. */
    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void landscapeWidensTheGrid() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        RecyclerView list = start.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // attached again, it widens from the same base count, not from the widened one
        ViewGroup parent = (ViewGroup) list.getParent();
        // Detaching and re-adding the list runs its attach path again, so a second widening would
        // show up as a larger span count.
        parent.removeView(list);
        parent.addView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }
}
