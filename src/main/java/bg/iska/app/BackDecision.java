package bg.iska.app;

import java.util.concurrent.atomic.AtomicBoolean;

final class BackDecision {

    static final long PAGE_ANSWER_TIMEOUT_MS = 300L;

    static final String PAGE_HOOK_SCRIPT =
            "(function(){try{return typeof window.__iskaHandleBack===" +
                    "'function'&&window.__iskaHandleBack()===true;}catch(e){return false;}})()";

    private BackDecision() {}

    /** True only when the page answered the evaluateJavascript true. */
    static boolean pageConsumed(String evaluateJavascriptResult) {
        // evaluateJavascript hands back the script's value JSON-encoded, so a boolean true arrives
        // as the text "true". null, "false", "null" and any other text count as not consumed.
        return evaluateJavascriptResult != null && "true".equals(evaluateJavascriptResult.trim());
    }

    /**
     * @param atRoot          current URL is a root screen
     * @param previousHistory the URL one step back, or null if none
     * @param signInBounce    previousHistory is a /login page
     */
    static Action fallback(boolean atRoot, String previousHistory, boolean signInBounce) {
        // At a root screen, Back leaves the app even when older history exists.
        if (atRoot) return Action.EXIT;
        // Stepping back onto a sign-in page would show the login form again, so that case exits
        // instead.
        if (previousHistory != null && !signInBounce) return Action.GO_BACK;
        return Action.EXIT;
    }

    enum Action { EXIT, GO_BACK }

    /** First settlement wins: timeout vs page callback, exactly one executes. */
    static final class Gate {
        private final AtomicBoolean settled = new AtomicBoolean(false);

        boolean settle() {
            // Only the first caller gets true. Every later call returns false.
            return settled.compareAndSet(false, true);
        }
    }
}
