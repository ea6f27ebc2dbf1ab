/*
 * Callback for progress of a media type: count, total, percent.
 */
package app.glide.fallback;

public interface ProgressCallback {
    void onProgress(Byte mediaType, int progress, int max, int percent);
}
