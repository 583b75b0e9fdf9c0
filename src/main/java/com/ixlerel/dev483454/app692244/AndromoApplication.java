/*
 * Keeps the one Application object in a static field from onCreate on. getInstance() returns null
 * before then, so callers must not run ahead of Application.onCreate.
 */
package com.ixlerel.dev483454.app692244;

import android.app.Application;

/**
 * The application object. Code without a Context at hand (providers' error texts, the audio cache
 * map's directory, the network policy) reaches the resources through {@link #getInstance()}.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
