/*
 * Stand-in for the Google Maps Marker: a marker kept in memory by the map.
 */
package com.google.android.gms.maps.model;

public class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;
	private float anchorU = 0.5f, anchorV = 1.0f;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setAnchor(float anchorU, float anchorV) {
		this.anchorU = anchorU;
		this.anchorV = anchorV;
	}
}
