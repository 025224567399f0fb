/*
 * Starts MainActivity under Robolectric with location permission already granted, waits until its
 * list shows rows from the back end and prints them. Its static helpers, which set the clock, pump
 * the UI queue until a condition holds and read the visible rows, are reused by MainActivityTest.
 */
package com.pelbeza.checkin;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: MainActivity under Robolectric, its host here, against the back
 * end that server_url names (the stand-in of stubs/, started first); prints the rows the screen shows.
 * Run as the README says: mvn -q test -Dtest=Avvio
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {

    @Test
    public void avvia() {
        orologioVero();
        // Granted before setup, so onCreate starts GPS directly instead of requesting permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Fails after ten seconds if the back end never answers or returns no rows.
        aspetta(() -> !righe(activity).isEmpty());
        for (String riga : righe(activity))
            System.out.println(riga);
    }

    /**
     * Robolectric's clock starts in 1970; a phone's shows today, which "today" in the list rests on.
     */
    static void orologioVero() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * Runs the UI thread's queue until the condition holds; fails after ten seconds.
     */
    static void aspetta(BooleanSupplier condizione) {
        long fine = System.currentTimeMillis() + 10000;
        while (!condizione.getAsBoolean()) {
            // Checked before each pause; a condition already true returns at once without running
            // the queue.
            assertTrue("tempo scaduto", System.currentTimeMillis() < fine);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Runs tasks posted to the main looper, such as aggiorna's runOnUiThread;
            // Robolectric's paused looper does not run them on its own.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The rows the list shows: title | text | date, and "| nuovo" where the new marker shows.
     */
    static List<String> righe(MainActivity activity) {
        RecyclerView lista = activity.findViewById(R.id.messaggi);
        // Without measure and layout the RecyclerView creates no children and getChildCount stays
        // 0; only rows that fit in 1080x1920 are read.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 1920);
        List<String> righe = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            View riga = lista.getChildAt(i);
            // Each child must hold TextViews titolo, testo and data and a view nuovo, or this
            // throws.
            righe.add(((TextView) riga.findViewById(R.id.titolo)).getText() + " | " + ((TextView) riga.findViewById(R.id.testo)).getText()
                    + " | " + ((TextView) riga.findViewById(R.id.data)).getText()
                    + (riga.findViewById(R.id.nuovo).getVisibility() == View.VISIBLE ? " | nuovo" : ""));
        }
        return righe;
    }
}
