package com.cyrelor.utils.crop;

import android.net.Uri;

import com.soundcloud.android.crop.Crop;

/**
 * The crop request the screens build (android-crop's Crop) under the library's own name.
 */
public class CropBase extends Crop {

	public CropBase(Uri source) {
		super(source);
	}
}
