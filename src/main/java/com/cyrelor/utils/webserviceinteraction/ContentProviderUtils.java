/*
 * Resolves a Uri the user picked to a readable file path. getPath first asks findPath. findPath
 * handles file Uris, three known document providers, and other content Uris through getDataColumn,
 * which queries the _data column. When that gives no readable path for a content Uri, copyToCache
 * streams the content into the app's cache dir and returns the copy's path instead.
 */
package com.cyrelor.utils.webserviceinteraction;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's Uri into a path on the file system.
 */
public class ContentProviderUtils {

	/**
	 * Handles file Uris, MediaStore content Uris (their _data column) and the external storage,
	 * downloads and media document providers. Content that has no readable path (a cloud provider,
	 * scoped storage) is copied into the cache and that copy's path is given. null when the Uri
	 * gives nothing.
	 */
	public static String getPath(Context context, Uri uri) {
		String path = findPath(context, uri);
		// The canRead check also catches a _data path that exists but cannot be opened. Only
		// content Uris fall back to the copy, so an unreadable file Uri path is returned as it is.
		if ((path == null || !new File(path).canRead()) && "content".equalsIgnoreCase(uri.getScheme())) {
			path = copyToCache(context, uri);
		}
		return path;
	}

	private static String copyToCache(Context context, Uri uri) {
		try {
			// Only the final name part of the last segment is kept. For example,
			// "primary:Download/a.png" gives "a.png". An earlier copy with the same name in the
			// cache is overwritten.
			String name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
			File copy = new File(context.getCacheDir(), name);
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return copy.getPath();
		} catch (Exception e) {
			return null;
		}
	}

	private static String findPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String documentId = DocumentsContract.getDocumentId(uri);
			// Limit 2 splits only at the first colon: "image:42" gives ["image","42"]. An id with
			// no colon gives one element, which is why later lines check the length.
			String[] typeAndId = documentId.split(":", 2);
			switch (uri.getAuthority()) {
			case "com.android.externalstorage.documents":
				// Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes the external
				// storage dir plus "/DCIM/a.jpg". Any other volume gives null, so getPath copies
				// instead.
				return "primary".equalsIgnoreCase(typeAndId[0]) && typeAndId.length > 1
						? Environment.getExternalStorageDirectory() + "/" + typeAndId[1] : null;
			case "com.android.providers.downloads.documents":
				// A downloads id that is not a plain number throws NumberFormatException. That
				// gives null here, and getPath then falls back to a copy.
				try {
					return getDataColumn(context, ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId)), null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			case "com.android.providers.media.documents":
				Uri contentUri;
				// The type before the colon picks the MediaStore collection. Any other type is
				// searched in the generic Files table.
				if ("image".equals(typeAndId[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(typeAndId[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(typeAndId[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = MediaStore.Files.getContentUri("external");
				}
				// The row is matched by _ID. An id with no colon uses the whole id.
				return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
						new String[]{typeAndId.length > 1 ? typeAndId[1] : typeAndId[0]});
			default:
				return null;
			}
		}
		// A content Uri that is not a document is queried directly for its _data column.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection,
					selectionArgs, null);
			// Only the first row counts; an empty cursor falls through to null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			return null;
		} finally {
			// The finally block runs even after the return inside the try, so the cursor is closed
			// on every path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
