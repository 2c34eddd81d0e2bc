/*
 * Supplies the device side the tests need. start registers an installed WebView package and builds
 * MainActivity from the given intent through create, start and resume. It then drains the main
 * looper so the first load has run before callers inspect the WebView.
 */
package bg.iska.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The host's part, as a device gives it: an installed WebView, and MainActivity started from an intent. */
final class Host {

    /** server.url of capacitor.config.json. */
    static final String ORIGIN = "http://localhost:8080";

    private Host() {}

    static ActivityController<MainActivity> start(Intent intent) {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0.6723.102";
        // Without this, WebView.getCurrentWebViewPackage reports no installed package.
        ShadowWebView.setCurrentWebViewPackage(webView);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static WebView webView(MainActivity activity) {
        // The WebView belongs to the activity's Capacitor bridge.
        return activity.getBridge().getWebView();
    }
}
