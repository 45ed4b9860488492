/*
 * Stand-in for Google Maps' SupportMapFragment (Play services, a renderer, is not served by any
 * registry): its view lists as text the markers, the tracks and the camera it is given.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		map = new GoogleMap(view);
		return view;
	}

	/**
	 * Null until the view is created.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
