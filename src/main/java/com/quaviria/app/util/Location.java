package com.quaviria.app.util;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * The device position. The last known fix is read at once (GPS first, then network) and later
 * fixes update it until stopLocation(). Both stay 0 without any fix.
 */
public class Location implements LocationListener {
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
	private LocationManager locationManager;
	private double latitude = 0;
	private double longitude = 0;

	public Location(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean found = false;
		for (String provider : PROVIDERS) {
			// A provider the device lacks or may not use throws; it is skipped.
			try {
				android.location.Location fix = locationManager.getLastKnownLocation(provider);
				if (fix != null && !found) {
					onLocationChanged(fix);
					found = true;
				}
				locationManager.requestLocationUpdates(provider, 60000, 100, this);
			} catch (IllegalArgumentException | SecurityException e) {
			}
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void stopLocation() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(android.location.Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}
}
