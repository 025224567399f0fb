/*
 * Shows this device's messages in a list and reports its GPS position to the back end at
 * server_url. onCreate builds the list with an empty MessaggiAdapter, registers the activity with
 * the Core singleton so other code can reach it, starts GPS updates if location permission is
 * held, and triggers the first load. aggiorna and posizioneAggiornata each do their network work
 * on a new thread; only aggiorna posts a result back, through runOnUiThread. The tests show the
 * listener's fixes reaching posizioneAggiornata and a disabled GPS reaching GPSDisabilitato.
 */
package com.pelbeza.checkin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class MainActivity extends Activity {

    private MessaggiAdapter adapter;
    private LocationManager locationManager;
    /**
     * One instance for the activity's life, so removeUpdates in onDestroy removes exactly the
     * listener that avviaGPS registered.
     */
    private MyCurrentLoctionListener locationListener = new MyCurrentLoctionListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView recyclerView = findViewById(R.id.messaggi);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list starts empty; rows appear only when aggiorna's first answer arrives.
        adapter = new MessaggiAdapter(new ArrayList<Messaggio>(), this);
        recyclerView.setAdapter(adapter);
        // Core holds this activity until onDestroy sets it back to null.
        Core.getInstance().setMainActivity(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With permission already granted, updates start at once; otherwise they wait for
        // onRequestPermissionsResult, keyed by request code 1.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            avviaGPS();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        // Runs whatever the permission outcome, since loading the list needs no location.
        aggiorna();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked and only the first result counts; an empty array, as
        // from a cancelled request, starts nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            avviaGPS();
        }
    }

    private void avviaGPS() {
        // GPS provider only, at most one update per 60000 ms, with no minimum distance filtering
        // them.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, locationListener);
    }

    @Override
    protected void onDestroy() {
        locationManager.removeUpdates(locationListener);
        Core.getInstance().setMainActivity(null);
        super.onDestroy();
    }

    /**
     * Loads this device's messages off the UI thread; any failure hands null to the adapter, which
     * keeps the rows already shown. Also called from the push service's thread.
     */
    public void aggiorna() {
        new Thread(() -> {
            List<Messaggio> messaggi = null;
            // Try-with-resources closes the stream on every path; a token "a b" goes out as
            // token=a+b.
            try (Scanner risposta = new Scanner(new URL(getString(R.string.server_url) + "messaggi?token="
                    + URLEncoder.encode(Core.getInstance().getToken(), "UTF-8")).openStream(), "UTF-8")) {
                // The "\A" delimiter makes next() return the whole body as one token; an empty
                // body throws NoSuchElementException, which ends as null below.
                JSONArray json = new JSONArray(risposta.useDelimiter("\\A").next());
                List<Messaggio> letti = new ArrayList<>();
                for (int i = 0; i < json.length(); i++) {
                    JSONObject m = json.getJSONObject(i);
                    // A missing or non-numeric timestamp throws and fails the whole load; the
                    // other fields fall back to "" when absent.
                    letti.add(new Messaggio(m.getLong("timestamp"), m.optString("n_code"), m.optString("titolo"),
                            m.optString("messaggio"), m.optString("letto")));
                }
                // Assigned only after every row parses, so a failure midway passes null, never a
                // partial list.
                messaggi = letti;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final List<Messaggio> dati = messaggi;
            // The adapter is only touched on the UI thread.
            runOnUiThread(() -> adapter.setDataSet(dati));
        }).start();
    }

    /**
     * The check-in: sends the position with the token to the back end, off the UI thread.
     */
    public void posizioneAggiornata(Location l) {
        new Thread(() -> {
            try {
                // setDoOutput plus writing the body makes HttpURLConnection send a POST.
                HttpURLConnection connessione = (HttpURLConnection) new URL(getString(R.string.server_url) + "posizione").openConnection();
                connessione.setDoOutput(true);
                // The coordinates are not URL-encoded; 45.4642 and 9.19 go out as the doubles
                // print.
                String form = "token=" + URLEncoder.encode(Core.getInstance().getToken(), "UTF-8")
                        + "&latitudine=" + l.getLatitude() + "&longitudine=" + l.getLongitude();
                connessione.getOutputStream().write(form.getBytes("UTF-8"));
                // Sends the request and waits for the answer; the status itself is ignored, so a
                // non-200 reply is not reported.
                connessione.getResponseCode();
                connessione.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public void GPSDisabilitato() {
        Toast.makeText(this, R.string.gps_disabilitato, Toast.LENGTH_SHORT).show();
    }
}
