/*
 * Adapts one prepared MyAsyncLoader to the LoaderManager callbacks. onCreateLoader records the
 * requested id on that loader and returns the same instance. The loader handles its own result in
 * deliverResult, so onLoadFinished only logs under the given tag.
 */
package com.cyrelor.utils.tasks;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

/**
 * Hands a ready-made MyAsyncLoader to the LoaderManager; the loader delivers its own result.
 */
public class MyLoaderCallback<T> implements LoaderManager.LoaderCallbacks<ServerResponse<T>> {

	private final MyAsyncLoader<T> loader;
	private final String tag;

	public MyLoaderCallback(MyAsyncLoader<T> loader, String tag) {
		this.loader = loader;
		this.tag = tag;
	}

	@Override
	public Loader<ServerResponse<T>> onCreateLoader(int id, Bundle args) {
		// The same instance is returned for any id, so one callback object serves one loader only.
		loader.loaderId = id;
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ServerResponse<T>> loader, ServerResponse<T> data) {
		// Only logs; the loader handles the result itself in deliverResult.
		SWAGLogger.Log(tag, "onLoadFinished");
	}

	@Override
	public void onLoaderReset(Loader<ServerResponse<T>> loader) {
	}
}
