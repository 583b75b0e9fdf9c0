/*
 * Adapts AudioLoader's two callbacks for one podcast item back onto the activity. A result goes
 * back paired with that item, and some failures record the URL that failed.
 */
package com.ixlerel.dev483454.app692244;

final class Podcast_1587552096_49567cceb0_TrackLoadListener
  implements AudioLoader.LoadListener
{
  final Podcast_1587552096_49567cceb0 activity;
  final AudioItem item;

  Podcast_1587552096_49567cceb0_TrackLoadListener(Podcast_1587552096_49567cceb0 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(LoadResult result)
  {
    // Passes on the item this listener was created for, together with the result.
    activity.showTrackInfo(item, result);
  }

  @Override
  public final void onError(String url, int errorCode)
  {
    // Only error codes -3 and -1 keep the URL; other codes leave lastBadUrl unchanged.
    if ((errorCode == -3) || (errorCode == -1))
      activity.lastBadUrl = url;
  }
}
