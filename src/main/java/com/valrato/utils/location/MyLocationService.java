package com.valrato.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Hands the device's last known location (the newer of the GPS and network fixes) to an
 * IGPSLocationPostProcess; null when there is none or location access is not granted.
 */
public class MyLocationService {

	private static MyLocationService instance = null;

	public static synchronized MyLocationService getInstance(Context context) {
		if (instance == null)
			instance = new MyLocationService();
		return instance;
	}

	public void checkLocation(Context context, IGPSLocationPostProcess postProcess) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			} catch (SecurityException | IllegalArgumentException e) {
				// location access not granted, or no such provider on this device
			}
		}
		postProcess.onGPSLocationLoad(best);
	}
}
