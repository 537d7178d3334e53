/*
 * Callback interface whose implementers receive a Location through onGPSLocationLoad.
 */
package com.valrato.utils.location;

import android.location.Location;

public interface IGPSLocationPostProcess
{
    abstract void onGPSLocationLoad(Location location);
}
