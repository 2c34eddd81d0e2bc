package bg.iska.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches MainActivity in its host here, Robolectric, from the launcher
 * intent, or with -Ddeep_link=PATH as a notification or shortcut does, and prints what it opened.
 * Run by name only: mvn -q test -Dtest=Start [-Ddeep_link=/app/website/calendar]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent intent = Host.launcher();
        String path = System.getProperty(MainActivity.EXTRA_DEEP_LINK);
        if (path != null) intent.putExtra(MainActivity.EXTRA_DEEP_LINK, path);
        MainActivity activity = Host.start(intent).get();
        WebView webView = Host.webView(activity);
        System.out.println("Loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("WebView client: " + shadowOf(webView).getWebViewClient().getClass().getName());
        for (Object created : shadowOf(activity.getSystemService(NotificationManager.class)).getNotificationChannels()) {
            NotificationChannel channel = (NotificationChannel) created;
            System.out.println("Notification channel: " + channel.getId() + " (" + channel.getName()
                    + ", importance " + channel.getImportance() + ")");
        }
    }
}
