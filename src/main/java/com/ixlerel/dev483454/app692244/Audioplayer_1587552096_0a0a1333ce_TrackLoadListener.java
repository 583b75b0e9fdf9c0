package com.ixlerel.dev483454.app692244;

/**
 * Load listener tied to one AudioItem. On success, the result and that item are passed to the
 * outer player.
 */
final class Audioplayer_1587552096_0a0a1333ce_TrackLoadListener
  implements AudioLoader.LoadListener
{
  final Audioplayer_1587552096_0a0a1333ce this$0;
  final AudioItem item;

  Audioplayer_1587552096_0a0a1333ce_TrackLoadListener(Audioplayer_1587552096_0a0a1333ce paramAudioplayer_1587552096_0a0a1333ce, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1587552096_0a0a1333ce;
    this.item = paramAudioItem;
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only error codes -3 and -1 keep the text in lastBadHtml. Every other code is dropped.
    if ((paramInt == -3) || (paramInt == -1))
      this.this$0.lastBadHtml = paramString;
  }

  @Override
  public final void onResult(LoadResult paramLoadResult)
  {
    Audioplayer_1587552096_0a0a1333ce.access$3300(this.this$0, this.item, paramLoadResult);
  }
}
