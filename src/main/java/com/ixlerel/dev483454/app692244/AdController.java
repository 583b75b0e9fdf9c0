/*
 * Hands out one shared AdController, made on the first call, with getInstance synchronized so two
 * threads cannot both make one. The Context argument is not used.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;

/**
 * Stand-in for the ad service's controller: the ad service is not rebuilt here. The photo pages
 * are handed this instance; it shows no ad and makes no network call.
 */
public class AdController {

    private static AdController instance;

    public static synchronized AdController getInstance(Context context) {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }
}
