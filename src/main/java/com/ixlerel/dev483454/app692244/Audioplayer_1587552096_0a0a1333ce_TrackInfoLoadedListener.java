/*
 * Receives the result of a track info lookup for one item and fills the player activity's track
 * info fields from both. The item supplies title and description, and the lookup supplies artist,
 * album and year. It then replaces any earlier info dialog with dialog 2.
 */
package com.ixlerel.dev483454.app692244;

final class Audioplayer_1587552096_0a0a1333ce_TrackInfoLoadedListener
  implements TrackInfoListener
{
  final Audioplayer_1587552096_0a0a1333ce activity;
  final AudioItem item;

  Audioplayer_1587552096_0a0a1333ce_TrackInfoLoadedListener(Audioplayer_1587552096_0a0a1333ce activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Title and description always come from the item, and shoutcast is always cleared. Artist,
   * album and year become empty strings when no track info came back.
   */
  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo)
  {
    // Dialog 3 is removed and the lookup is ended before any field is written, whether or not info
    // came back.
    activity.removeDialog(3);
    activity.endTrackInfoLookup();
    activity.trackInfoTitle = item.title;
    if (trackInfo != null)
    {
      activity.trackInfoArtist = trackInfo.artist;
      activity.trackInfoAlbum = trackInfo.album;
      activity.trackInfoYear = trackInfo.year;
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    activity.resetTrackInfoScroll();
    // showingTrackInfo and every field are set before showDialog(2) runs.
    activity.showingTrackInfo = true;
    // Any earlier track info dialog is removed only after all fields are filled, right before
    // dialog 2 is shown.
    activity.removeTrackInfoDialog();
    activity.showDialog(2);
  }
}
