package com.cyrelor.utils.activities;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cyrelor.utils.R;
import com.cyrelor.utils.SWAGUtilsApp;

/**
 * The rows of the drawer menu, in the order of the app's screens.
 */
public class DrawerItemsArrayAdapter extends ArrayAdapter<String> {

	public DrawerItemsArrayAdapter(Context context, SWAGUtilsApp.AppType appType) {
		// Only the geek app is built here, so only its menu exists.
		super(context, R.layout.drawer_list_item, android.R.id.text1,
				context.getResources().getStringArray(R.array.drawer_items_geek));
	}
}
