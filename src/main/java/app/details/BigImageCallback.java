/*
 * Reacts to BigImageView loading events for a details page. On a cache hit it makes the view's
 * subsampling view follow EXIF orientation. Before an image is set, it asks the adapter for the
 * quality setting and installs matching bitmap and region decoders. The other callbacks do
 * nothing.
 */
package app.details;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.decoder.CompatDecoderFactory;
import com.github.piasy.biv.view.BigImageView;

import com.github.piasy.biv.loader.ImageLoader;

import java.io.File;

public class BigImageCallback implements ImageLoader.Callback {
    public final DetailsPagerAdapter parent;
    public final BigImageView view;

    public BigImageCallback(DetailsPagerAdapter parent, BigImageView view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFail(Exception ex) {

    }

    @Override
    public void onCacheHit(int type, File image) {
        // Orientation is then taken from the image's EXIF data rather than its stored pixel
        // layout.
        view.getSSIV().setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
    }

    @Override
    public void onCacheMiss(int type, File image) {

    }

    @Override
    public void onProgress(int progress) {

    }

    // not part of BigImageViewer 1.8.1's Callback: DetailsPagerAdapter calls it from its ImageViewFactory
    public void onBeforeSetImage(int type, File image, SubsamplingScaleImageView v) {
        CompatDecoderFactory decoder, regionDecoder;
        // High quality selects the ARGB 8888 decoder pair, otherwise the RGB 565 pair, which uses
        // two bytes per pixel instead of four.
        if (DetailsPagerAdapter.isHighQuality(parent)) {
            decoder = DetailsPagerAdapter.getSkiaArgb8888Decoder();
            regionDecoder = DetailsPagerAdapter.getRegionArgb8888Decoder();
        } else {
            decoder = DetailsPagerAdapter.getSkiaRgb565Decoder();
            regionDecoder = DetailsPagerAdapter.getRegionRgb565Decoder();
        }
        // Whole-image and tiled region decoding get the same pixel format, so both paths use the
        // same quality setting.
        v.setBitmapDecoderFactory(decoder);
        v.setRegionDecoderFactory(regionDecoder);
    }

    @Override
    public void onSuccess(File image) {

    }

    @Override
    public void onFinish() {

    }
}
