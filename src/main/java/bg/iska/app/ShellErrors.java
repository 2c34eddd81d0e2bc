package bg.iska.app;

/**
 * Whether a loading failure earns the offline page.
 */
final class ShellErrors {

    private ShellErrors() {}

    /** The kind of failure. */
    enum Kind {
        /** Connectivity failure. */
        NETWORK,
        /** The certificate check failed. */
        SSL,
        /** The server answered with an error status. */
        HTTP
    }

    /**
     * @param kind the failure class
     * @param mainFrame whether the failed request was the page itself
     * @return true to navigate to the offline page, false to leave the
     *     current view untouched
     */
    static boolean showOffline(Kind kind, boolean mainFrame) {
        // Only NETWORK or SSL failures of the main frame return true. An HTTP error status leaves
        // the page that answered on screen.
        if (!mainFrame) return false;
        if (kind == Kind.HTTP) return false;
        return true;
    }
}
