/*
 * Subclasses Glide's RequestBuilder so that the overridden chained calls return AppRequestBuilder
 * instead of the base type, letting callers keep chaining with the app's type. Each override
 * delegates to the base implementation. Most cast the returned object down to this class. The
 * load, addListener and thumbnail overrides drop the base result and return this instead. No state
 * of its own is added, since all option values live in the inherited builder. AppRequestManager
 * creates instances through its as() override, which is what makes the casts line up.
 */
package app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.DecodeFormat;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Arguments pass straight to the base builder. transcodeClass fixes the resource type the
     * finished request yields, such as Drawable or Bitmap.
     */
    public AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The base method is typed to return the base builder, so the cast narrows it back. That
        // keeps a chain such as optionalCenterCrop().override(100, 100) on AppRequestBuilder, and
        // every casting override below follows the same pattern.
        return (AppRequestBuilder)super.optionalCenterCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder)super.optionalCenterInside();
    }

    @Override
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder)super.optionalFitCenter();
    }

    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder)super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Uri uri) {
        // Unlike the option setters, this returns this rather than the base result. The model is
        // stored on the builder and the caller keeps the same instance.
        super.load(uri);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> priority(Priority priority) {
        return (AppRequestBuilder)super.priority(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (AppRequestBuilder)super.downsample(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestBuilder)super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> format(DecodeFormat value) {
        return (AppRequestBuilder)super.format(value);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (AppRequestBuilder)super.set(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (AppRequestBuilder)super.transform(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (AppRequestBuilder)super.apply(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        // Adds listener next to any already registered, then returns this. listener() further down
        // replaces the registered listeners instead of adding to them.
        super.addListener(listener);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> request) {
        // Attaches a separately built thumbnail request to this one. It returns this rather than
        // the base result so the chain stays typed.
        super.thumbnail(request);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (AppRequestBuilder)super.decode(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean enabled) {
        return (AppRequestBuilder)super.skipMemoryCache(enabled);
    }

    @Override
    public AppRequestBuilder<TranscodeType> centerCrop() {
        return (AppRequestBuilder)super.centerCrop();
    }

    @Override
    public AppRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // Here the thumbnail is this same request scaled by sizeMultiplier, a value from 0 to 1.
        // For example, 0.25f loads a quarter-size preview first.
        super.thumbnail(sizeMultiplier);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> placeholder(int value) {
        return (AppRequestBuilder)super.placeholder(value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        // Requests the resource at a fixed pixel size instead of the target's measured size. For
        // example, override(200, 200) asks for 200 by 200.
        return (AppRequestBuilder)super.override(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder)super.listener(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean enabled) {
        return (AppRequestBuilder)super.useUnlimitedSourceGeneratorsPool(enabled);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // The base clone copies this object, so the copy is still an AppRequestBuilder and the
        // cast holds.
        return (AppRequestBuilder)super.clone();
    }
}
