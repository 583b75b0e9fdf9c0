/*
 * Wraps the start of a screen as a Runnable so it can be deferred. Each call to run starts the
 * stored intent from the stored activity.
 */
package com.ixlerel.dev483454.app692244;

import android.app.Activity;
import android.content.Intent;

/** Opens an episode screen; run by the interstitial helper once its ad is done or skipped. */
public class EpisodeNavigation implements Runnable {

    private final Activity activity;
    private final Intent intent;

    public EpisodeNavigation(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
