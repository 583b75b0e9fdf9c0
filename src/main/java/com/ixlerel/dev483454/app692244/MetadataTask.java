package com.ixlerel.dev483454.app692244;

import android.os.AsyncTask;

/**
 * Base of the background lookups behind the track info dialog: a stream's status or a file's tags.
 */
public abstract class MetadataTask<P, R> extends AsyncTask<P, Void, R> {
}
