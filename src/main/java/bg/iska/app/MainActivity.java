/*
 * Hosts the Capacitor bridge: on create it installs IskaWebViewClient, registers two notification
 * channels, opens any deep link carried by the launch intent and takes over Back. On Back it first
 * asks the page, through the hook script, whether it handled the press; if the page says no,
 * throws, or stays silent for PAGE_ANSWER_TIMEOUT_MS, shellBack either steps the WebView back or
 * sends the task to the background. Later intents reuse the deep-link path, and cookies are
 * flushed on each pause.
 */
package bg.iska.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    static final String EXTRA_DEEP_LINK = "deep_link";

    private static final String TAG = "IskaShell";

    /** Bounds the page's answer time on the back path. The timeout is
        removed as soon as the page's callback arrives. */
    private final Handler backHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.bridge != null) {
            this.bridge.setWebViewClient(new IskaWebViewClient(this.bridge));
        }

        createChannels();
        handleDeepLink(getIntent());

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                final WebView wv = bridge != null ? bridge.getWebView() : null;
                // Without a WebView there is no page to ask, so Back sends the task to the
                // background at once.
                if (wv == null) {
                    moveTaskToBack(true);
                    return;
                }

                // One gate per press: the timeout, the script callback and the exception path each
                // call settle(), and only the first acts, so shellBack runs at most once even if
                // the callback arrives after the 300 ms timeout fired.
                final BackDecision.Gate gate = new BackDecision.Gate();
                final Runnable onTimeout = () -> {
                    if (gate.settle()) shellBack(wv);
                };
                backHandler.postDelayed(onTimeout, BackDecision.PAGE_ANSWER_TIMEOUT_MS);

                try {
                    wv.evaluateJavascript(BackDecision.PAGE_HOOK_SCRIPT, result -> {
                        if (!gate.settle()) return;
                        backHandler.removeCallbacks(onTimeout);
                        // A true answer means the page handled Back itself, so the shell does
                        // nothing more.
                        if (!BackDecision.pageConsumed(result)) shellBack(wv);
                    });
                } catch (RuntimeException e) {
                    // If evaluateJavascript throws, the pending timeout is dropped and the
                    // fallback runs immediately.
                    backHandler.removeCallbacks(onTimeout);
                    if (gate.settle()) shellBack(wv);
                }
            }
        });
    }

    private void shellBack(WebView view) {
        WebBackForwardList history = view.copyBackForwardList();
        int index = history.getCurrentIndex();
        // The first history entry yields null, which fallback turns into EXIT.
        String previous = index > 0 ? history.getItemAtIndex(index - 1).getUrl() : null;

        // In the staff app, product roots count as roots as well.
        boolean atRoot = ShellPaths.isWebsiteTabRoot(view.getUrl())
                || (getResources().getBoolean(R.bool.shell_staff_app)
                        && ShellPaths.isStaffProductRoot(view.getUrl()));

        // Example: on /app/website/calendar the app goes to the background; on /pms/staff/rooms/12
        // with previous /pms/staff the WebView goes back, but with a previous page ending in
        // /login the app leaves rather than returning to sign-in.
        BackDecision.Action action = BackDecision.fallback(atRoot, previous, isSignInPage(previous));
        if (action == BackDecision.Action.GO_BACK) {
            view.goBack();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleDeepLink(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persist cookies to storage.
        CookieManager.getInstance().flush();
    }

    private void createChannels() {
        NotificationManager nm = getSystemService(NotificationManager.class);
        if (nm == null) return;

        NotificationChannel urgent = new NotificationChannel(
                getString(R.string.channel_urgent_id),
                getString(R.string.channel_urgent_name),
                NotificationManager.IMPORTANCE_HIGH);
        urgent.setDescription(getString(R.string.channel_urgent_description));
        urgent.enableVibration(true);
        // Off and on durations in milliseconds: no delay, then three 300 ms pulses with 120 ms
        // pauses.
        urgent.setVibrationPattern(new long[]{0, 300, 120, 300, 120, 300});
        urgent.enableLights(true);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        urgent.setSound(sound, new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
        urgent.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        nm.createNotificationChannel(urgent);

        NotificationChannel def = new NotificationChannel(
                getString(R.string.channel_default_id),
                getString(R.string.channel_default_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        def.setDescription(getString(R.string.channel_default_description));
        nm.createNotificationChannel(def);
    }

    private void handleDeepLink(Intent intent) {
        if (intent == null) return;
        if (intent.getExtras() == null) return;
        // Because the extra is removed below, a second call with the same Intent object finds no
        // path and returns here.
        String path = intent.getStringExtra(EXTRA_DEEP_LINK);
        if (path == null || bridge == null) return;

        // Consume the extra before navigating.
        intent.removeExtra(EXTRA_DEEP_LINK);

        String dest = ShellPaths.resolveDeepLink(bridge.getServerUrl(), path);
        if (dest == null) {
            // The payload itself is not logged.
            Log.w(TAG, "deep_link refused (not a same-origin path)");
            return;
        }
        // Only the path is logged, keeping query and fragment out of the log.
        Log.i(TAG, "deep_link -> " + ShellPaths.pathOf(dest));

        WebView wv = bridge.getWebView();
        if (wv != null) {
            wv.post(() -> wv.loadUrl(dest));
        }
    }

    static boolean isSignInPage(String url) {
        if (url == null) return false;
        String path = Uri.parse(url).getPath();
        return path != null && (path.endsWith("/login") || path.endsWith("/login/"));
    }
}
