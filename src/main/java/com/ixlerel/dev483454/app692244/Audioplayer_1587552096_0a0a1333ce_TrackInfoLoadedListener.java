package com.ixlerel.dev483454.app692244;

final class Audioplayer_1587552096_0a0a1333ce_TrackInfoLoadedListener
  implements TrackInfoListener
{
  final Audioplayer_1587552096_0a0a1333ce this$0;
  final AudioItem item;

  Audioplayer_1587552096_0a0a1333ce_TrackInfoLoadedListener(Audioplayer_1587552096_0a0a1333ce paramAudioplayer_1587552096_0a0a1333ce, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1587552096_0a0a1333ce;
    this.item = paramAudioItem;
  }

  /**
   * Title and description always come from the item, and shoutcast is always cleared. Artist,
   * album and year become empty strings when no track info came back.
   */
  @Override
  public final void onTrackInfoLoaded(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1587552096_0a0a1333ce.access$5300(this.this$0);
    this.this$0.trackInfoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.this$0.trackInfoArtist = paramTrackInfo.artist;
      this.this$0.trackInfoAlbum = paramTrackInfo.album;
      this.this$0.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.item.description;
    Audioplayer_1587552096_0a0a1333ce.access$5100(this.this$0);
    // showingTrackInfo and every field are set before showDialog(2) runs.
    this.this$0.showingTrackInfo = true;
    Audioplayer_1587552096_0a0a1333ce.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
