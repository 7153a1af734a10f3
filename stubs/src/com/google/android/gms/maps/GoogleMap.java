/*
 * Stand-in for the Google Maps GoogleMap: keeps its markers and camera in memory and draws
 * nothing. Taps are made with clickMarker and clickInfoWindow.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnCameraChangeListener onCameraChangeListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply();
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(camera);
		}
	}

	/**
	 * The visible region is centred on the camera target, 360 / 2^zoom degrees wide and half that
	 * high.
	 */
	public Projection getProjection() {
		double halfWidth = 180 / Math.pow(2, camera.zoom);
		double halfHeight = halfWidth / 2;
		LatLng target = camera.target;
		return new Projection(new VisibleRegion(new LatLngBounds(
				new LatLng(Math.max(-90, target.latitude - halfHeight), target.longitude - halfWidth),
				new LatLng(Math.min(90, target.latitude + halfHeight), target.longitude + halfWidth))));
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	/**
	 * The markers now on the map, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/**
	 * A tap on a marker: the listener is told, and unless it returns true the camera centres on
	 * the marker.
	 */
	public boolean clickMarker(Marker marker) {
		checkOnMap(marker);
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return true;
		}
		moveCamera(new CameraUpdate(marker.getPosition(), camera.zoom));
		return false;
	}

	/**
	 * A tap on a marker's info window.
	 */
	public void clickInfoWindow(Marker marker) {
		checkOnMap(marker);
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	private void checkOnMap(Marker marker) {
		if (!markers.contains(marker)) {
			throw new IllegalArgumentException("marker is not on the map");
		}
	}
}
