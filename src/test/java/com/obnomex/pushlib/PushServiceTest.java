/*
 * Tests of how GCMIntentService handles push intents. With an activity registered, a payload only
 * invalidates the app state and posts no notification; restarting the activity reloads that state.
 * With the activity disabled, the state is invalidated and a notification is posted that opens
 * MainActivity. Pushes flagged background or autodownload leave the state alone, post nothing and
 * start AutoDownloadService with the payload.
 */
package com.obnomex.pushlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obnomex.epaper.BaseGCMIntentService;
import com.obnomex.epaper.GCMIntentService;
import com.obnomex.epaper.MainActivity;
import com.obnomex.epaper.R;
import com.obnomex.epaper.TestBackend;
import com.obnomex.p4p.App;
import com.obnomex.p4p.autodownload.AutoDownloadService;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /**
     * The message field becomes the notification's text.
     */
    private static final String PAYLOAD = "{\"message\":\"Neue Ausgabe\"}";

    @Test
    public void pushInvalidatesStateWhenActiveElseNotifies() throws Exception {
        // activities of earlier tests may still be registered
        Field registered = BaseGCMIntentService.class.getDeclaredField("registeredActivities");
        registered.setAccessible(true);
        ((Map<?, ?>) registered.get(null)).clear();
        MainActivity activity = TestBackend.startApp();
        Application app = activity.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The service is created but never started; onHandleIntent is then called directly, so
        // each push is handled synchronously.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();

        BaseGCMIntentService.registerActivity(activity);
        service.onHandleIntent(new Intent().putExtra("payload", PAYLOAD));
        assertTrue(App.get().getState().isInvalidated());
        // With a registered activity no notification is posted.
        assertEquals(0, shadowOf(nm).size());

        // the app reloads the invalidated state when it is next activated
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        TestBackend.waitFor(() -> App.get().getState().getStatusCode() == 2 && !App.get().getState().isInvalidated());

        // Once the activity is disabled, a push is handled as if no activity were active.
        BaseGCMIntentService.disableActivity(activity);
        service.onHandleIntent(new Intent().putExtra("payload", PAYLOAD));
        assertTrue(App.get().getState().isInvalidated());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Neue Ausgabe", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_name, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void backgroundAndAutoDownloadPushesPostNothing() throws Exception {
        MainActivity activity = TestBackend.startApp();
        Application app = activity.getApplication();
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();

        // Neither push invalidates the state or posts a notification.
        service.onHandleIntent(new Intent().putExtra("background", "1").putExtra("payload", PAYLOAD));
        service.onHandleIntent(new Intent().putExtra("autodownload", "1").putExtra("payload", PAYLOAD));
        assertFalse(App.get().getState().isInvalidated());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // The first started service is AutoDownloadService, and it carries the unchanged payload.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoDownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals(PAYLOAD, started.getStringExtra("payload"));
    }
}
