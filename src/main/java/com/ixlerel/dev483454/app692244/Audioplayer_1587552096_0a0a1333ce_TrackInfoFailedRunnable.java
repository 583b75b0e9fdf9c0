/*
 * Failure path of the track info lookup, kept as a Runnable so it can run later against the
 * activity it was built with.
 */
package com.ixlerel.dev483454.app692244;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying track info is unavailable. No fields are changed.
 */
final class Audioplayer_1587552096_0a0a1333ce_TrackInfoFailedRunnable
  implements Runnable
{
  final Audioplayer_1587552096_0a0a1333ce activity;

  Audioplayer_1587552096_0a0a1333ce_TrackInfoFailedRunnable(Audioplayer_1587552096_0a0a1333ce activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    // The activity is the toast's context.
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
