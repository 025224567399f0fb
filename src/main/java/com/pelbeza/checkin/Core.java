/*
 * Process-wide singleton that relays location, GPS-disabled and refresh events to the registered
 * MainActivity and holds the messaging token. Any event that arrives before setMainActivity, or
 * after it is given null, is silently dropped.
 */
package com.pelbeza.checkin;

import android.location.Location;

public class Core {

    private static Core instance = null;
    private MainActivity mainActivity;
    /**
     * Stays "Not Defined" until onNewToken in NotificationService stores a real token.
     */
    private String token = "Not Defined";


    private Core() {

    }

    public static Core getInstance() {
        if (instance == null)
            instance = new Core();
        return instance;

    }

    public void setMainActivity(MainActivity m){
        this.mainActivity = m;
    }

    public void aggiorna() {
        if (mainActivity != null)
            mainActivity.aggiorna();
    }
    public void posizioneAggiornata(Location l) {
        if (mainActivity != null)
            mainActivity.posizioneAggiornata(l);
    }

    public void GPSDisabilitato() {
        if (mainActivity != null)
            mainActivity.GPSDisabilitato();
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
