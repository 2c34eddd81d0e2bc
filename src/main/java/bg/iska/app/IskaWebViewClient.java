/*
 * Routes WebView load failures through ShellErrors before the Capacitor bridge client handles
 * them. Network and HTTP failures go on to the superclass, with the request wrapped in
 * NotMainFrame whenever ShellErrors says no offline page should be shown, so a main-frame failure
 * reaches it only when the policy allows. SSL failures are always cancelled, and the bridge's
 * error URL is loaded only when the failure looks like the page itself.
 */
package bg.iska.app;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

import java.util.Map;

/** See {@link ShellErrors} for the policy this implements. */
class IskaWebViewClient extends BridgeWebViewClient {

    private final Bridge bridge;

    IskaWebViewClient(Bridge bridge) {
        super(bridge);
        this.bridge = bridge;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // showOffline(NETWORK, mainFrame) is true exactly when the request is for the main frame,
        // so main-frame requests pass through unchanged and every other request is wrapped.
        super.onReceivedError(view,
                ShellErrors.showOffline(ShellErrors.Kind.NETWORK, request.isForMainFrame())
                        ? request : new NotMainFrame(request), error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // HTTP errors are always passed on as subresource failures.
        super.onReceivedHttpError(view,
                ShellErrors.showOffline(ShellErrors.Kind.HTTP, request.isForMainFrame())
                        ? request : new NotMainFrame(request), errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Always cancel.
        handler.cancel();
        String failingUrl = error != null ? error.getUrl() : null;
        String current = view.getUrl();
        // The failure counts as main frame when its URL matches the view's current URL, or when
        // nothing real is shown yet (null or about:blank); a failing stylesheet URL on a loaded
        // page gives false, and so does a null SslError.
        boolean mainFrame = failingUrl != null && (current == null
                || failingUrl.equals(current) || "about:blank".equals(current));
        // With no error URL configured, an SSL failure is only cancelled and the view is left as
        // it is.
        String dest = bridge.getErrorUrl();
        if (dest != null && ShellErrors.showOffline(ShellErrors.Kind.SSL, mainFrame)) {
            view.loadUrl(dest);
        }
    }

    /**
     * Wrapper so the superclass sees a subresource failure for requests
     * that must not be treated as main frame.
     */
    private static final class NotMainFrame implements WebResourceRequest {
        private final WebResourceRequest inner;

        NotMainFrame(WebResourceRequest inner) {
            this.inner = inner;
        }

        @Override
        public Uri getUrl() {
            return inner.getUrl();
        }

        @Override
        public boolean isRedirect() {
            return inner.isRedirect();
        }

        @Override
        public boolean hasGesture() {
            return inner.hasGesture();
        }

        @Override
        public String getMethod() {
            return inner.getMethod();
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return inner.getRequestHeaders();
        }

        @Override
        public boolean isForMainFrame() {
            // The only override that changes anything; every other method delegates to the wrapped
            // request.
            return false;
        }
    }
}
