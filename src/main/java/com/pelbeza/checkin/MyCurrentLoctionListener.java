/*
 * Location listener that forwards each fix to Core, which passes it on to the registered
 * MainActivity, and logs provider status changes under the "position" tag.
 */
package com.pelbeza.checkin;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

public class MyCurrentLoctionListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
        Core.getInstance().posizioneAggiornata(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        Log.i("position", "onStatusChanged: " + s);
    }

    @Override
    public void onProviderEnabled(String s) {
        Log.i("position", "onProviderEnabled: " + s);
    }

    @Override
    public void onProviderDisabled(String s) {
        Log.i("position", "onProviderDisabled: " + s);
        // Only the "gps" provider being turned off raises the GPS-disabled event; other providers
        // are just logged.
        if (s.equals("gps")) {
            Core.getInstance().GPSDisabilitato();
        }
    }
}
