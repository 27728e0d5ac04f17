// Stand-in for Google Maps' SupportMapFragment (Play services, not served): a fragment whose view holds the stand-in map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		map = new GoogleMap(getActivity());
		root.addView(map.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onDestroyView() {
		if (map != null) {
			map.setMyLocationEnabled(false);
			map = null;
		}
		super.onDestroyView();
	}

	/** The map, or null while the fragment has no view. */
	public GoogleMap getMap() {
		return map;
	}
}
