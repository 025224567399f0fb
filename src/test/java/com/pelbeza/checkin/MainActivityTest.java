/*
 * Each test writes a tab-separated messages file, starts stubs/Backend.java on it in a separate
 * JVM, waits for its ready line, and collects its later output in registroBackend. It then starts
 * MainActivity without location permission and waits for the three rows. chiudi stops the activity
 * first, then the back end, then deletes the file. The tests check the row format, reloading on
 * push, the token and check-in reaching the back end, the GPS toast, and the rows kept when the
 * back end is down.
 */
package com.pelbeza.checkin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static com.pelbeza.checkin.Avvio.aspetta;
import static com.pelbeza.checkin.Avvio.righe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs through MainActivity as Robolectric starts it, against the back end stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Synchronized because the reader thread appends while the test thread calls contains.
     */
    private final List<String> registroBackend = Collections.synchronizedList(new ArrayList<String>());
    private Path dati;
    private Process backend;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final long adesso = System.currentTimeMillis();
    /**
     * 191 hours back (687600000 ms), just under ottoGiorni's 192 hours; the expected rows give
     * them different date formats.
     */
    private final long settimana = adesso - (7 * 24 + 23) * 3600000L;
    private final long ottoGiorni = adesso - 8 * 24 * 3600000L;

    @Before
    public void apri() throws Exception {
        Avvio.orologioVero();
        dati = Files.createTempFile("messaggi", ".tsv");
        // Going by the expected rows, letto "" and "x" show the new marker and "X" does not.
        scrivi(riga(adesso, "Oggi", "") + riga(settimana, "Settimana", "X") + riga(ottoGiorni, "Vecchio", "x"));
        // Launches the single source file with this JDK's java; the path is relative, so tests
        // must run from the project root, and the fixed port allows one back end at a time.
        backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Backend.java", dati.toString())
                .redirectErrorStream(true).start();
        BufferedReader uscita = new BufferedReader(new InputStreamReader(backend.getInputStream()));
        // stderr is merged in, so a startup error such as a port in use shows up as a wrong first
        // line and fails here.
        assertEquals("in ascolto su http://localhost:8080/", uscita.readLine());
        // Drains the rest of the output, one line per request, into registroBackend.
        new Thread(() -> uscita.lines().forEach(registroBackend::add)).start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        aspetta(() -> righe(activity).size() == 3);
    }

    @After
    public void chiudi() throws Exception {
        // Destroying the activity first removes its location updates and clears Core before the
        // server goes away.
        controller.destroy();
        backend.destroy();
        backend.waitFor();
        Files.delete(dati);
    }

    private static String riga(long quando, String titolo, String letto) {
        // A 14-digit GMT number that the back end parses as a long; data formats the same instant
        // in the default zone, so the expected dates hold only if the app reads it as GMT.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMddHHmmss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Fields in order: timestamp, n_code, titolo, messaggio, letto.
        return gmt.format(new Date(quando)) + "\tN\t" + titolo + "\tm\t" + letto + "\n";
    }

    private static String data(String forma, long quando) {
        return new SimpleDateFormat(forma).format(new Date(quando));
    }

    private void scrivi(String righe) throws Exception {
        Files.write(dati, righe.getBytes("UTF-8"));
    }

    @Test
    public void listaDeiMessaggiConDataSecondoLEta() {
        assertEquals(Arrays.asList("Oggi | m | " + data("HH:mm", adesso) + " | nuovo", "Settimana | m | " + data("EEE HH:mm", settimana),
                "Vecchio | m | " + data("dd MMM HH:mm", ottoGiorni) + " | nuovo"), righe(activity));
    }

    @Test
    public void pushRicaricaLaLista() throws Exception {
        // A timestamp that does not parse blanks the date that the reused row showed.
        scrivi("123\tN\tArrivato\tm\tX\n");
        // The list can change here only through a reload that the push triggers.
        Robolectric.setupService(NotificationService.class).onMessageReceived(NotificationServiceTest.notifica("Avviso", "Nuovi messaggi"));
        aspetta(() -> righe(activity).equals(Collections.singletonList("Arrivato | m | ")));
    }

    @Test
    public void ilTokenArrivaAlBackend() {
        // The token stored by onNewToken is what the next aggiorna sends.
        Robolectric.setupService(NotificationService.class).onNewToken("token-del-telefono");
        activity.aggiorna();
        // The back end turns & into spaces and decodes, so the query prints as "token=...".
        aspetta(() -> registroBackend.contains("messaggi token=token-del-telefono"));
    }

    @Test
    public void checkInDellaPosizioneDopoIlPermesso() {
        // Updates start only after the permission result, so this must precede simulateLocation.
        concediPermesso();
        Location posizione = new Location(LocationManager.GPS_PROVIDER);
        posizione.setLatitude(45.4642);
        posizione.setLongitude(9.19);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posizione);
        aspetta(() -> registroBackend.contains("posizione token=" + Core.getInstance().getToken() + " latitudine=45.4642 longitudine=9.19"));
    }

    @Test
    public void avvisoSoloPerIlGPSSpento() {
        concediPermesso();
        // A separate listener: a disabled network provider must show no toast, while disabling GPS
        // through the shadow reaches the activity's registered listener.
        new MyCurrentLoctionListener().onProviderDisabled(LocationManager.NETWORK_PROVIDER);
        assertNull(ShadowToast.getLatestToast());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        aspetta(() -> activity.getString(R.string.gps_disabilitato).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backendSpentoLasciaLeRighe() throws Exception {
        List<String> prima = righe(activity);
        backend.destroy();
        backend.waitFor();
        // An array so the anonymous observer can set it.
        boolean[] ridisegnata = {false};
        ((RecyclerView) activity.findViewById(R.id.messaggi)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                ridisegnata[0] = true;
            }
        });
        activity.aggiorna();
        // Waits until the failed load's null reaches the adapter and it notifies, then checks the
        // rows did not change.
        aspetta(() -> ridisegnata[0]);
        assertEquals(prima, righe(activity));
    }

    private void concediPermesso() {
        // Confirms onCreate took the no-permission path and asked for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
    }
}
