/*
 * Runs each load request as an IntentService job. It reads the named cache map from the app's
 * files into a fresh map and registers that map with AudioCacheService only when the load finished
 * without a cancel. The outcome goes out as a local broadcast whose action ends in the result
 * word. onDestroy cancels a load still running through the shared task field.
 */
package com.ixlerel.dev483454.app692244;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the cache map named by the FILENAME extra on the worker thread and registers it with
 * AudioCacheService before it reports LOADED. FILE_NOT_FOUND, CANCELLED or ERROR otherwise; every
 * broadcast carries the request's extras (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {
    private CancelableTask task;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            task.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev483454.app692244.extra.FILENAME");
        String result = "ERROR";
        if (filename != null && filename.length() > 0) {
            // The fresh map has no delete callback, so any file evicted while loading is deleted
            // without anyone being told.
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
            task = new CancelSignal();
            try {
                map.load(this, filename, task);
                // load returns normally when cancelled, holding the entries read so far, so such a
                // partial map is dropped here rather than registered.
                if (task.isCancelled()) {
                    result = "CANCELLED";
                } else {
                    AudioCacheService.putCacheMap(filename, map);
                    result = "LOADED";
                }
            } catch (FileNotFoundException e) {
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared so a later onDestroy finds nothing to cancel.
            task = null;
        }

        // A finished load sends the action ending in broadcast.LOADED. A missing or empty FILENAME
        // skips the load and sends ERROR.
        Intent broadcast = new Intent("com.ixlerel.dev483454.app692244.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
