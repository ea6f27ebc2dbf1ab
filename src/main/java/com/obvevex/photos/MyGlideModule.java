package com.obvevex.photos;

import android.content.Context;

import d.d.a.d.b.b.g_2;
import d.d.a.e_2;
import d.d.a.f.a_2;

public class MyGlideModule extends a_2 {

	@Override
	public void a(Context context, e_2 builder) {
		int diskCacheSizeBytes = 1024 * 1024 * 1000; // 1000 MB
		builder.a(new g_2(context, diskCacheSizeBytes));
	}
}
