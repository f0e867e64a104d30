package android.app.wallpaper;

/**
 * Test-only stand-in for the API 36 class android.app.wallpaper.WallpaperDescription, which the
 * android-all 15 jar lacks: Robolectric 4.18.1's ShadowWallpaperManager names it in its fields
 * and methods, so WallpaperManager cannot load under SDK 35 without it. Nothing here is called.
 */
public final class WallpaperDescription {
}
