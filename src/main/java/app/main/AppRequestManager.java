/*
 * Subclasses Glide's RequestManager so the builders it hands out are AppRequestBuilder instances
 * and its stored options are AppRequestOptions. Most overrides delegate to the base class and cast
 * its result.
 */
package app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Uri uri) {
        return (AppRequestBuilder)super.load(uri);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Skips the base as() and builds the subclass from the inherited glide and context fields.
        // The casts in load, asBitmap, asDrawable and downloadOnly depend on the base class
        // creating its builders through this method.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Object model) {
        return (AppRequestBuilder)super.load(model);
    }

    @Override
    public synchronized AppRequestManager applyDefaultRequestOptions(RequestOptions requestOptions) {
        super.applyDefaultRequestOptions(requestOptions);
        // Returns this instead of the base result so the chain stays typed as AppRequestManager.
        return this;
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder)super.asBitmap();
    }

    @Override
    public void setRequestOptions(RequestOptions requestOptions) {
        // Plain options are copied into the app's own options type first
        AppRequestOptions options = requestOptions instanceof AppRequestOptions ? (AppRequestOptions) requestOptions : new AppRequestOptions().apply(requestOptions);
        // An AppRequestOptions argument passes through as the same object. Any other
        // RequestOptions is merged into a fresh AppRequestOptions with apply.
        super.setRequestOptions(options);
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder)super.asDrawable();
    }

    @Override
    public AppRequestBuilder<File> downloadOnly() {
        return (AppRequestBuilder)super.downloadOnly();
    }
}
