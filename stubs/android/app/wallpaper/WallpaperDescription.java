// Stand-in for android.app.wallpaper.WallpaperDescription (Android 16, API 36), absent from the Android 15 framework
// (SDK 35) that Robolectric runs here. Robolectric 4.18's ShadowWallpaperManager names it in fields and method
// signatures, so without it WallpaperManager cannot even be loaded. Only the API 36 methods of the shadow use it.
package android.app.wallpaper;

/**
 * Empty here, whereas the real class has a builder and accessors.
 */
public final class WallpaperDescription {
}
