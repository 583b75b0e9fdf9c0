/*
 * Screens call these static hooks around their ad layouts and navigation. Every hook returns at
 * once, and showInterstitial runs its Runnable on the calling thread before it returns.
 */
package com.ixlerel.dev483454.app692244;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: no ad is loaded and no network is used, so ad layouts stay empty.
 * An interstitial is never shown; the navigation it was to precede runs at once.
 */
public class AdHelper {

    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
    }

    public static void reset() {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void showInterstitial(Activity activity, Runnable navigation) {
        // A null navigation throws NullPointerException here.
        navigation.run();
    }
}
