package app.main;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import app.main.RequestOptions;

import d.d.a.d.c_2;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public AppRequestOptions C() {
        super.C();
        return this;
    }

    @Override
    public AppRequestOptions D() {
        return (AppRequestOptions)super.D();
    }

    @Override
    public AppRequestOptions E() {
        return (AppRequestOptions)super.E();
    }

    @Override
    public AppRequestOptions F() {
        return (AppRequestOptions)super.F();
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
    public AppRequestOptions a(c_2 value) {
        return (AppRequestOptions)super.a(value);
    }

    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions)super.set(option, value);
    }

    @Override
    public AppRequestOptions a(Transformation<Bitmap> transformation) {
        return (AppRequestOptions)super.a(transformation);
    }

    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        return (AppRequestOptions)super.apply(options);
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions)super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions a(boolean enabled) {
        return (AppRequestOptions)super.a(enabled);
    }

    @Override
    public AppRequestOptions a() {
        return (AppRequestOptions)super.a();
    }

    @Override
    @Deprecated
    @SafeVarargs
    public final AppRequestOptions a(Transformation<Bitmap>... transformations) {
        return (AppRequestOptions)super.a((Transformation[])transformations);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions)super.b();
    }

    @Override
    public AppRequestOptions b(int value) {
        return (AppRequestOptions)super.b(value);
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions)super.override(width, height);
    }

    @Override
    public AppRequestOptions b(boolean enabled) {
        return (AppRequestOptions)super.b(enabled);
    }

    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions)super.clone();
    }
}
