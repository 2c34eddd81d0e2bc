/*
 * Exercises the WebViewClient that MainActivity installs by calling its callbacks directly with
 * hand-made requests, errors and SSL handlers. A main-frame network failure replaces the page with
 * the offline page, as does an SSL error in the cases that expect it. Subresource failures and
 * HTTP errors leave the loaded URL alone, and each SSL error here is cancelled rather than allowed
 * to proceed. The offline page is then fetched through shouldInterceptRequest to show it has
 * content.
 */
package bg.iska.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSslErrorHandler;

@RunWith(RobolectricTestRunner.class)
public class LoadErrorTest {

    /**
     * Where the client sends the WebView when a main-frame load fails.
     */
    private static final String OFFLINE = "https://localhost/offline.html";

    private WebView webView;
    private WebViewClient client;

    @Before
    public void start() {
        webView = Host.webView(Host.start(Host.launcher()).get());
        // This is the client installed on the WebView during launch, so the tests call the app's
        // own handlers.
        client = shadowOf(webView).getWebViewClient();
    }

    private String shown() {
        // The last URL handed to loadUrl; it stays Host.ORIGIN until the client switches to the
        // offline page.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void onlyAMainFrameNetworkFailureShowsTheOfflinePage() throws IOException {
        // An HTTP error with no response and a failed script load both leave the page as it was;
        // only the main-frame network error after them changes it.
        client.onReceivedHttpError(webView, request(Host.ORIGIN + "/app", true), null);
        client.onReceivedError(webView, request(Host.ORIGIN + "/app.js", false), NETWORK_ERROR);
        assertEquals(Host.ORIGIN, shown());
        client.onReceivedError(webView, request(Host.ORIGIN + "/app", true), NETWORK_ERROR);
        assertEquals(OFFLINE, shown());
        // Capacitor serves the page from the app's assets.
        WebResourceResponse page = client.shouldInterceptRequest(webView, request(OFFLINE, true));
        assertTrue(new String(page.getData().readAllBytes(), UTF_8).contains("<h1>"));
    }

    @Test
    public void sslErrorsAreCancelledAndShowTheOfflinePageOnlyForTheMainFrame() {
        // The CDN script's error is cancelled without touching the page, while the origin's error
        // switches to the offline page.
        assertTrue(sslErrorCancelled("https://cdn.example/app.js"));
        assertEquals(Host.ORIGIN, shown());
        assertTrue(sslErrorCancelled(Host.ORIGIN));
        assertEquals(OFFLINE, shown());

        // With about:blank shown, an SSL error for an unrelated host still ends on the offline
        // page.
        webView.loadUrl("about:blank");
        assertTrue(sslErrorCancelled("https://other.example/"));
        assertEquals(OFFLINE, shown());
    }

    private boolean sslErrorCancelled(String url) {
        // A shadow-backed handler records whether the client called cancel on it.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        SslCertificate certificate = new SslCertificate("localhost", "test", "", "");
        client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, certificate, url));
        return ((ShadowSslErrorHandler) Shadow.extract(handler)).wasCancelCalled();
    }

    /**
     * A DNS lookup failure, the kind a device without network reports.
     */
    private static final WebResourceError NETWORK_ERROR = new WebResourceError() {
        @Override
        public int getErrorCode() {
            return WebViewClient.ERROR_HOST_LOOKUP;
        }

        @Override
        public CharSequence getDescription() {
            return "net::ERR_NAME_NOT_RESOLVED";
        }
    };

    /**
     * Only the URL and the main-frame flag vary; everything else is a plain GET without headers,
     * redirect or user gesture.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
