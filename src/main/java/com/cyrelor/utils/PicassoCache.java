package com.cyrelor.utils;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * One Picasso for the app, with a memory cache, so a picture shown once comes back at once.
 */
public class PicassoCache {

	private static Picasso picassoInstance;

	public static synchronized Picasso getPicassoInstance(Context context) {
		if (picassoInstance == null) {
			Context appContext = context.getApplicationContext();
			picassoInstance = new Picasso.Builder(appContext).memoryCache(new LruCache(appContext)).build();
		}
		return picassoInstance;
	}
}
