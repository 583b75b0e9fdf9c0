/*
 * Shows the track info dialog for an item when no looked-up tags are used. It clears dialog 3 and
 * ends the lookup, takes title and description from the item and blanks the other fields, then
 * opens dialog 2.
 */
package com.ixlerel.dev483454.app692244;

/**
 * Fills the track info fields from the item alone, with artist, album, year and shoutcast empty.
 * Unlike the loaded-info listener, removeTrackInfoDialog runs here before the fields are set.
 */
final class Audioplayer_1587552096_0a0a1333ce_ItemInfoRunnable
  implements Runnable
{
  final Audioplayer_1587552096_0a0a1333ce activity;
  final AudioItem item;

  Audioplayer_1587552096_0a0a1333ce_ItemInfoRunnable(Audioplayer_1587552096_0a0a1333ce activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    activity.endTrackInfoLookup();
    activity.removeTrackInfoDialog();
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    activity.resetTrackInfoScroll();
    // Every field and this flag are written before showDialog(2) is called, so code that reads
    // them while dialog 2 opens sees this item's values and not an earlier track's.
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
