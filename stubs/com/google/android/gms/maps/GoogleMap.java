/*
 * Stand-in for Google Maps' GoogleMap (Play services, a renderer, is not served by any registry):
 * it draws no map, it writes into its view a line for each marker, which passes a tap on to the
 * marker click listener, then the tracks and the camera.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
	public static final int MAP_TYPE_TERRAIN = 3;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final LinearLayout view;
	private final List<Marker> markers = new LinkedList<Marker>();
	private final List<PolylineOptions> tracks = new LinkedList<PolylineOptions>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMarkerClickListener onMarkerClickListener;
	private CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 2);

	GoogleMap(LinearLayout view) {
		this.view = view;
	}

	/**
	 * Ignores the type in this stub, whereas the Maps SDK switches the map's tiles to that type.
	 */
	public void setMapType(int type) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void clear() {
		markers.clear();
		tracks.clear();
		render();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		render();
		return marker;
	}

	/**
	 * Returns nothing here, whereas the Maps SDK's addPolyline returns the Polyline it adds.
	 */
	public void addPolyline(PolylineOptions options) {
		tracks.add(options);
		render();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		render();
	}

	public Projection getProjection() {
		return new Projection(camera.target, camera.zoom);
	}

	public void render() {
		view.removeAllViews();
		for (final Marker marker : markers) {
			TextView line = new TextView(view.getContext());
			line.setText(marker.getTitle() + "  " + format(marker.getPosition()));
			line.setCompoundDrawablesWithIntrinsicBounds(marker.getIcon().resourceId, 0, 0, 0);
			line.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (onMarkerClickListener != null) {
						onMarkerClickListener.onMarkerClick(marker);
					}
				}
			});
			view.addView(line);
		}
		for (PolylineOptions track : tracks) {
			StringBuilder text = new StringBuilder("track");
			for (LatLng point : track.getPoints()) {
				text.append(" > ").append(format(point));
			}
			TextView line = new TextView(view.getContext());
			line.setText(text);
			line.setTextColor(track.getColor());
			view.addView(line);
		}
		TextView line = new TextView(view.getContext());
		line.setText("camera " + format(camera.target) + " zoom " + camera.zoom);
		view.addView(line);
	}

	private static String format(LatLng position) {
		return String.format(Locale.US, "%.5f, %.5f", position.latitude, position.longitude);
	}
}
