/*
 * Takes down the activity's please-wait dialog and then shows a long toast with the
 * unable_to_get_track_info string, so no info dialog follows.
 */
package com.ixlerel.dev483454.app692244;

import android.widget.Toast;

final class Podcast_1587552096_49567cceb0_TrackInfoFailedRunnable
  implements Runnable
{
  final Podcast_1587552096_49567cceb0 activity;

  Podcast_1587552096_49567cceb0_TrackInfoFailedRunnable(Podcast_1587552096_49567cceb0 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(Podcast_1587552096_49567cceb0.DIALOG_PLEASE_WAIT);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
