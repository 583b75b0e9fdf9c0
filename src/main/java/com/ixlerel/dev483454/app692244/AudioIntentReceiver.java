/*
 * Receives broadcasts but takes no action on any intent it is given.
 */
package com.ixlerel.dev483454.app692244;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
    }
}
