/*
 * Callback that receives the mode chosen when a wallpaper is picked.
 */
package app.wallpaper;

public interface WallpaperListener {
  void onPicked(int mode);
}
