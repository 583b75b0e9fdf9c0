package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's wallpaper shadow names this API 36 class, which the
 * sdk 35 android-all jar lacks, so WallpaperManager could not load without it. Never instantiated.
 */
public final class WallpaperDescription {
}
