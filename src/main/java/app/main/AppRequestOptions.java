/*
 * Subclasses Glide's RequestOptions for standalone option sets, so each overridden setter returns
 * AppRequestOptions and chains keep the narrowed type. Every override delegates to the base
 * method. lock returns this, and the others cast the base result.
 * AppRequestManager.setRequestOptions turns plain RequestOptions into this type through apply.
 */
package app.main;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.DecodeFormat;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public AppRequestOptions lock() {
        // Marks these options locked, after which Glide rejects further setter calls on them
        // unless autoClone is in effect. It returns this for chaining.
        super.lock();
        return this;
    }

    @Override
    public AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions)super.optionalCenterCrop();
    }

    @Override
    public AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions)super.optionalCenterInside();
    }

    @Override
    public AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions)super.optionalFitCenter();
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions)super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions)super.priority(priority);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy strategy) {
        return (AppRequestOptions)super.downsample(strategy);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions)super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestOptions format(DecodeFormat value) {
        return (AppRequestOptions)super.format(value);
    }

    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions)super.set(option, value);
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions)super.transform(transformation);
    }

    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        // Merges the values set in options onto these. For example, applying centerCrop options
        // onto options that hold a placeholder keeps both.
        return (AppRequestOptions)super.apply(options);
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions)super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean enabled) {
        return (AppRequestOptions)super.skipMemoryCache(enabled);
    }

    @Override
    public AppRequestOptions autoClone() {
        // After autoClone, setters work on a copy and return it instead of changing this object,
        // so callers must use the returned value. The cast holds because that copy comes from
        // clone().
        return (AppRequestOptions)super.autoClone();
    }

    @Override
    @Deprecated
    @SafeVarargs
    public final AppRequestOptions transforms(Transformation<Bitmap>... transformations) {
        // The generic array is cast to a raw Transformation array to match the base varargs
        // parameter.
        return (AppRequestOptions)super.transforms((Transformation[])transformations);
    }

    @Override
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions)super.centerCrop();
    }

    @Override
    public AppRequestOptions placeholder(int value) {
        return (AppRequestOptions)super.placeholder(value);
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions)super.override(width, height);
    }

    @Override
    public AppRequestOptions useUnlimitedSourceGeneratorsPool(boolean enabled) {
        return (AppRequestOptions)super.useUnlimitedSourceGeneratorsPool(enabled);
    }

    @Override
    public AppRequestOptions clone() {
        // The base clone copies this object, so the copy keeps the AppRequestOptions class and the
        // cast succeeds.
        return (AppRequestOptions)super.clone();
    }
}
