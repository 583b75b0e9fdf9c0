/*
 * Receives the tags looked up for one podcast item and fills the activity's track info fields,
 * taking the title and description from the item and the rest from the tags. It ends the lookup
 * and writes every field before dropping any existing info dialog and showing DIALOG_TRACK_INFO
 * again.
 */
package com.ixlerel.dev483454.app692244;

final class Podcast_1587552096_49567cceb0_TrackInfoLoadedListener
  implements TrackInfoListener
{
  final Podcast_1587552096_49567cceb0 activity;
  final AudioItem item;

  Podcast_1587552096_49567cceb0_TrackInfoLoadedListener(Podcast_1587552096_49567cceb0 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo)
  {
    // The please-wait dialog is removed before the info dialog is shown.
    activity.removeDialog(Podcast_1587552096_49567cceb0.DIALOG_PLEASE_WAIT);
    // The lookup is closed before the fields change, in the same order as the item-only path.
    activity.endTrackInfoLookup();
    activity.trackInfoTitle = item.title;
    // Missing track info gives empty strings rather than nulls, so the dialog fields are never
    // null.
    if (trackInfo != null)
    {
      // Tag values are copied as they are, so a TrackInfo whose own field is null passes that null
      // on.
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
    // There is no shoutcast data for a podcast item, so it is always cleared.
    activity.trackInfoShoutcast = "";
    // The description always comes from the item, never from the tags, whichever branch ran.
    activity.trackInfoDescription = item.description;
    activity.resetTrackInfoScroll();
    // The flag is set before the info dialog is shown.
    activity.showingTrackInfo = true;
    activity.removeTrackInfoDialog();
    activity.showDialog(Podcast_1587552096_49567cceb0.DIALOG_TRACK_INFO);
  }
}
