/*
 * Sets up Glide for the whole app so downloaded images are cached on disk in the app's internal
 * cache directory, capped at a fixed size.
 */
package com.obvevex.photos;

import android.content.Context;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyGlideModule extends AppGlideModule {

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// The product is 1,048,576,000 bytes, which still fits in an int; a limit above about 2047
		// MB would overflow this int arithmetic.
		int diskCacheSizeBytes = 1024 * 1024 * 1000; // 1000 MB
		builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));
	}
}
