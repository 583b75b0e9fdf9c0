package com.ixlerel.dev483454.app692244;

/**
 * Fills the track info fields from the item alone, with artist, album, year and shoutcast empty.
 * Unlike the loaded-info listener, access$5500 runs here before the fields are set.
 */
final class Audioplayer_1587552096_0a0a1333ce_ItemInfoRunnable
  implements Runnable
{
  final Audioplayer_1587552096_0a0a1333ce this$0;
  final AudioItem item;

  Audioplayer_1587552096_0a0a1333ce_ItemInfoRunnable(Audioplayer_1587552096_0a0a1333ce paramAudioplayer_1587552096_0a0a1333ce, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1587552096_0a0a1333ce;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1587552096_0a0a1333ce.access$5300(this.this$0);
    Audioplayer_1587552096_0a0a1333ce.access$5500(this.this$0);
    this.this$0.trackInfoTitle = this.item.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.item.description;
    Audioplayer_1587552096_0a0a1333ce.access$5100(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
