/*
 * Drives the Back key through MainActivity under Robolectric. Each test seeds WebView history,
 * presses Back, then either plays the page's answer to the injected hook script or lets the answer
 * timeout pass. It then checks whether the shell left the app (task moved to back), called goBack
 * once, or did neither. The helpers read these outcomes from the WebView and activity shadows, so
 * they only hold after pressBackOn has set the fields.
 */
package bg.iska.app;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    private MainActivity activity;
    private WebView webView;

    /** Starts the app with these history entries, the last one shown, and presses Back once. */
    private void pressBackOn(String... paths) {
        activity = Host.start(Host.launcher()).get();
        webView = Host.webView(activity);
        // The history ends at the last path given, so that is the page Back is pressed on and the
        // earlier one is where goBack would lead.
        for (String path : paths) shadowOf(webView).pushEntryToHistory(Host.ORIGIN + path);
        // Back goes through the dispatcher, so it reaches whatever callback the activity
        // registered there.
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Completes the last evaluated script with a raw result string as a WebView returns it, such
     * as "true", "false" or "null".
     */
    private void pageAnswers(String result) {
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(result);
    }

    /**
     * Advances the main looper by exactly the answer timeout; the silent-page test shows one
     * millisecond less does not trigger the fallback.
     */
    private void waitPastTimeout() {
        ShadowLooper.idleMainLooper(BackDecision.PAGE_ANSWER_TIMEOUT_MS, MILLISECONDS);
    }

    /**
     * Leaving the app shows here as the task being moved to the back.
     */
    private boolean movedToBack() {
        return shadowOf(activity).isTaskMovedToBack();
    }

    private int wentBack() {
        return shadowOf(webView).getGoBackInvocations();
    }

    @Test
    public void pageThatHandlesBackKeepsTheShellOut() {
        pressBackOn("/app/website/inquiries", "/app/website/inquiries/7");
        assertEquals(BackDecision.PAGE_HOOK_SCRIPT, shadowOf(webView).getLastEvaluatedJavascript());
        pageAnswers("true");
        // The timeout passing after a "true" answer must not start the fallback as well.
        waitPastTimeout();
        assertFalse(movedToBack());
        assertEquals(0, wentBack());
    }

    @Test
    public void silentPageOnATabRootLeavesTheAppAfterTheTimeout() {
        // calendar/ with one trailing slash still counts as a tab root, so the fallback exits
        // instead of going back to the inquiry.
        pressBackOn("/app/website/inquiries/7", "/app/website/calendar/");
        ShadowLooper.idleMainLooper(BackDecision.PAGE_ANSWER_TIMEOUT_MS - 1, MILLISECONDS);
        assertFalse(movedToBack());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertTrue(movedToBack());
        assertEquals(0, wentBack());
    }

    @Test
    public void unhandledBackGoesToAnEarlierPageButNotToSignIn() {
        // /app/loginx only starts like the sign-in path, so it is a page to go back to.
        pressBackOn("/app/loginx", "/app/website/inquiries/7");
        pageAnswers("false");
        assertEquals(1, wentBack());
        assertFalse(movedToBack());

        // An earlier /app/login/ is sign-in, so Back exits rather than return there, and a "null"
        // answer counts as not handled.
        pressBackOn("/app/login/", "/app/website/inquiries/7");
        pageAnswers("null");
        assertTrue(movedToBack());
        assertEquals(0, wentBack());
    }

    @Test
    public void answerAfterTheTimeoutActsNoMore() {
        pressBackOn("/app/website/calendar", "/app/website/inquiries/7");
        // With no answer by the timeout, the fallback goes back once from the inquiry to the
        // calendar.
        waitPastTimeout();
        assertEquals(1, wentBack());
        // Back on the calendar now: a second action would leave the app.
        pageAnswers("false");
        assertEquals(1, wentBack());
        assertFalse(movedToBack());
    }

    /** Runs in both builds: the staff build (-Pstaff) sets the system property staff to true. */
    @Test
    public void staffProductRootIsARootOnlyInTheStaffApp() {
        pressBackOn("/pms/staff", "/pms/staff/rooms");
        waitPastTimeout();
        // Boolean.getBoolean is false when the property is unset, so a plain build expects goBack
        // and the staff build expects exit.
        boolean staff = Boolean.getBoolean("staff");
        assertEquals(staff, movedToBack());
        assertEquals(staff ? 0 : 1, wentBack());
    }
}
