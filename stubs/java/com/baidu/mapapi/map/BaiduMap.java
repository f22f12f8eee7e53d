/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the map type, status (zoom and centre), the
 * markers, the shown InfoWindow and the marker-click listener. Each marker is an image view in
 * the MapView (its tag is the Marker); a click on it reaches the listener. The InfoWindow's view
 * is shown above the marker.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private int mapType = MAP_TYPE_NORMAL;
	private float zoom = 12;
	private LatLng target;
	private boolean myLocationEnabled;
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		if (update.target != null) {
			target = update.target;
		}
	}

	/** Adds the marker the options describe and returns it. */
	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions o = (MarkerOptions) options;
		final Marker marker = new Marker(o.position);
		markers.add(marker);
		ImageView view = new ImageView(mapView.getContext());
		view.setImageResource(o.icon.resourceId);
		view.setTag(marker);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return marker;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		window.view.setTranslationY(window.yOffset);
		mapView.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
