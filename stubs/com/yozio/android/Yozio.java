// Stand-in for the Yozio deep-link SDK (not served): a link's metadata is the query of the
// intent's uri, e.g. ...?ref=abc gives {ref=abc}.
package com.yozio.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

public class Yozio {

	public static void initialize(Context context) {
	}

	public static HashMap<String, Object> getMetaData(Intent intent) {
		Uri uri = intent.getData();
		if (uri == null || uri.isOpaque()) {
			return null;
		}
		HashMap<String, Object> metaData = new HashMap<String, Object>();
		for (String name : uri.getQueryParameterNames()) {
			metaData.put(name, uri.getQueryParameter(name));
		}
		return metaData;
	}
}
