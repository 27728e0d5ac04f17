package com.cyrelor.utils.webserviceinteraction;

import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.params;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.post;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.postData;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.responseType;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Avatars: upload the signed-in user's, and find any user's by id. The image hash changes with
 * each upload, so a url with the new hash is not served from an old cache.
 */
public class ImageModule {

	/**
	 * Sends the avatar as a PNG.
	 */
	public static Boolean setUserAvatar(Bitmap avatar) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
		return postData("Image/SetUserAvatar", params("Image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)),
				Boolean.class);
	}

	public static ServerResponse<String> getImageHash(long userId) {
		return post("Image/GetImageHash", params("UserId", userId), responseType(String.class));
	}

	/**
	 * The address the user's avatar is served at (a GET); large picks the full size over the
	 * thumbnail.
	 */
	public static String getPhotoUrl(long userId, boolean large, String imageHash) {
		return WebServiceInteraction.getServerUrl() + "Image/Photo/" + userId + "?large=" + large + "&hash=" + imageHash;
	}
}
