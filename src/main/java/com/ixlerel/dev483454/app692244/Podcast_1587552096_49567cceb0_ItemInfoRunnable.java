/*
 * Shows the info dialog for a podcast item using only the item's own title and description, with
 * the artist, album, year and shoutcast fields emptied. It first takes down the please-wait
 * dialog, ends the activity's lookup and removes any earlier info dialog. Only then does it write
 * the activity's fields, reset the scroll, set showingTrackInfo and show DIALOG_TRACK_INFO.
 */
package com.ixlerel.dev483454.app692244;

final class Podcast_1587552096_49567cceb0_ItemInfoRunnable
  implements Runnable
{
  final Podcast_1587552096_49567cceb0 activity;
  final AudioItem item;

  Podcast_1587552096_49567cceb0_ItemInfoRunnable(Podcast_1587552096_49567cceb0 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(Podcast_1587552096_49567cceb0.DIALOG_PLEASE_WAIT);
    activity.endTrackInfoLookup();
    activity.removeTrackInfoDialog();
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    activity.resetTrackInfoScroll();
    activity.showingTrackInfo = true;
    activity.showDialog(Podcast_1587552096_49567cceb0.DIALOG_TRACK_INFO);
  }
}
