// Test-only stand-in for android.app.wallpaper.WallpaperDescription (API 36), which the SDK 35
// android-all lacks: Robolectric 4.18.1's ShadowWallpaperManager names it in its members, so
// WallpaperManager cannot be loaded under Robolectric without it. Nothing here is called.
package android.app.wallpaper;

public final class WallpaperDescription {
}
