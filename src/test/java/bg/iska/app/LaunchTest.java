/*
 * Checks what MainActivity does on launch: which URL and WebViewClient the WebView gets, the two
 * notification channels it creates, and how the deep-link extra is handled. The extra is loaded
 * once, kept on the server origin and removed from the intent. Each test starts a fresh activity
 * through Host and reads the results from Robolectric shadows.
 */
package bg.iska.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensTheServerUrlWithTheShellClient() {
        MainActivity activity = Host.start(Host.launcher()).get();
        // A plain launch loads the server origin itself, with no path added.
        assertEquals(Host.ORIGIN, shadowOf(Host.webView(activity)).getLastLoadedUrl());
        assertTrue(shadowOf(Host.webView(activity)).getWebViewClient() instanceof IskaWebViewClient);
    }

    @Test
    public void createMakesBothChannels() {
        MainActivity activity = Host.start(Host.launcher()).get();
        NotificationManager nm = activity.getSystemService(NotificationManager.class);

        NotificationChannel urgent = nm.getNotificationChannel(activity.getString(R.string.channel_urgent_id));
        assertEquals(activity.getString(R.string.channel_urgent_name), urgent.getName());
        assertEquals(activity.getString(R.string.channel_urgent_description), urgent.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, urgent.getImportance());
        // A vibration pattern starts with a delay and then alternates on and off: no wait, then
        // three 300 ms pulses with 120 ms pauses.
        assertArrayEquals(new long[]{0, 300, 120, 300, 120, 300}, urgent.getVibrationPattern());
        assertTrue(urgent.shouldShowLights());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), urgent.getSound());
        // Private visibility hides the notification's content on a secure lock screen.
        assertEquals(Notification.VISIBILITY_PRIVATE, urgent.getLockscreenVisibility());

        NotificationChannel def = nm.getNotificationChannel(activity.getString(R.string.channel_default_id));
        assertEquals(activity.getString(R.string.channel_default_name), def.getName());
        assertEquals(activity.getString(R.string.channel_default_description), def.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, def.getImportance());
    }

    @Test
    public void deepLinkLoadsOnceAndRefusedPathsLoadNothing() {
        Intent launch = Host.launcher().putExtra(MainActivity.EXTRA_DEEP_LINK, "/app/website/prices");
        ActivityController<MainActivity> controller = Host.start(launch);
        WebView webView = Host.webView(controller.get());
        assertEquals(Host.ORIGIN + "/app/website/prices", shadowOf(webView).getLastLoadedUrl());
        // The extra is removed once used, so the same intent cannot navigate again.
        assertFalse(controller.get().getIntent().hasExtra(MainActivity.EXTRA_DEEP_LINK));

        // The consumed launch intent, delivered again, navigates no more.
        webView.loadUrl(Host.ORIGIN + "/app/website");
        controller.newIntent(launch);
        ShadowLooper.idleMainLooper();
        assertEquals(Host.ORIGIN + "/app/website", shadowOf(webView).getLastLoadedUrl());

        // A deep link may carry a query, which reaches the loaded URL unchanged.
        controller.newIntent(new Intent().putExtra(MainActivity.EXTRA_DEEP_LINK, "/app/website/inquiries?id=7"));
        ShadowLooper.idleMainLooper();
        assertEquals(Host.ORIGIN + "/app/website/inquiries?id=7", shadowOf(webView).getLastLoadedUrl());

        // A protocol-relative path would leave the server origin, so it is refused. The last
        // loaded URL stays the inquiry page, yet the extra is still removed.
        Intent refused = new Intent().putExtra(MainActivity.EXTRA_DEEP_LINK, "//evil.example/app");
        controller.newIntent(refused);
        ShadowLooper.idleMainLooper();
        assertEquals(Host.ORIGIN + "/app/website/inquiries?id=7", shadowOf(webView).getLastLoadedUrl());
        assertFalse(controller.get().getIntent().hasExtra(MainActivity.EXTRA_DEEP_LINK));
    }
}
