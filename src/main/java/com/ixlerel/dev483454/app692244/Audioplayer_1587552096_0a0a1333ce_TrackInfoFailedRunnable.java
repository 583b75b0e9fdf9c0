package com.ixlerel.dev483454.app692244;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying track info is unavailable. No fields are changed.
 */
final class Audioplayer_1587552096_0a0a1333ce_TrackInfoFailedRunnable
  implements Runnable
{
  final Audioplayer_1587552096_0a0a1333ce this$0;

  Audioplayer_1587552096_0a0a1333ce_TrackInfoFailedRunnable(Audioplayer_1587552096_0a0a1333ce paramAudioplayer_1587552096_0a0a1333ce)
  {
    this.this$0 = paramAudioplayer_1587552096_0a0a1333ce;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
