/*
 * Reports how loading one item's audio went back to the player activity. Two error codes record
 * the failing URL, and a result is passed on together with the item to showTrackInfo.
 */
package com.ixlerel.dev483454.app692244;

/**
 * Load listener tied to one AudioItem. On success, the result and that item are passed to the
 * outer player.
 */
final class Audioplayer_1587552096_0a0a1333ce_TrackLoadListener
  implements AudioLoader.LoadListener
{
  final Audioplayer_1587552096_0a0a1333ce activity;
  /**
   * The item this load was started for, which is the one handed to showTrackInfo whatever result
   * arrives.
   */
  final AudioItem item;

  Audioplayer_1587552096_0a0a1333ce_TrackLoadListener(Audioplayer_1587552096_0a0a1333ce activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onError(String url, int errorCode)
  {
    // Only error codes -3 and -1 keep the URL in lastBadUrl. Every other code is dropped.
    if ((errorCode == -3) || (errorCode == -1))
      activity.lastBadUrl = url;
  }

  @Override
  public final void onResult(LoadResult result)
  {
    activity.showTrackInfo(item, result);
  }
}
