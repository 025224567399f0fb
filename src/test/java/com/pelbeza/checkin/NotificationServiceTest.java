/*
 * Drives NotificationService's onMessageReceived directly with RemoteMessages built from bundles,
 * and reads what it posted through ShadowNotificationManager. notifica builds a message with a
 * title and body and is also used by MainActivityTest to trigger a reload.
 */
package com.pelbeza.checkin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push job as the Firebase client drives the service on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final NotificationService servizio = Robolectric.setupService(NotificationService.class);
    private final ShadowNotificationManager notifiche = shadowOf((NotificationManager) servizio.getSystemService(Context.NOTIFICATION_SERVICE));

    static RemoteMessage notifica(String titolo, String testo) {
        Bundle dati = new Bundle();
        // The gcm.n.* keys give the message a notification payload; the data-only bundle in the
        // other test has none and posts nothing.
        dati.putString("gcm.n.e", "1");
        dati.putString("gcm.n.title", titolo);
        dati.putString("gcm.n.body", testo);
        return new RemoteMessage(dati);
    }

    @Test
    public void mostraLaNotifica() {
        servizio.onMessageReceived(notifica("Turno", "Domani si apre alle 8"));
        // Posted under id 1; each test gets a fresh service, so both can look up id 1.
        Notification mostrata = notifiche.getNotification(1);
        assertEquals("Turno", mostrata.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Domani si apre alle 8", mostrata.extras.getString(Notification.EXTRA_TEXT));
        // The body is also set as the expanded big text.
        assertEquals("Domani si apre alle 8", mostrata.extras.getString(Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void soloDatiNienteETitoloVuotoIlNomeDellApp() {
        Bundle soloDati = new Bundle();
        soloDati.putString("chiave", "valore");
        servizio.onMessageReceived(new RemoteMessage(soloDati));
        assertEquals(0, notifiche.size());
        // An empty title is replaced by the app name.
        servizio.onMessageReceived(notifica("", "Senza titolo"));
        assertEquals(servizio.getString(R.string.app_name), notifiche.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }
}
