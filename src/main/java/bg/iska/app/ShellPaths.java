package bg.iska.app;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * URL utilities for the shell.
 *
 * <p>{@link #resolveDeepLink} refuses anything that could take the
 * WebView off the server origin.
 */
final class ShellPaths {

    static final String WEBSITE_HOME = "/app/website";

    /** The Website product's tab roots; Back leaves the app on all of them. */
    static final String[] WEBSITE_TAB_ROOTS = {
            "/app/website",
            "/app/website/calendar",
            "/app/website/inquiries",
            "/app/website/prices",
    };

    /** Products whose staff screens count as roots in the staff app. */
    static final String[] STAFF_PRODUCTS = {"website", "pms", "restaurant"};

    private ShellPaths() {}

    /**
     * True when {@code path} is a safe, same-origin deep-link target.
     *
     * <p>Rejects protocol-relative URLs ({@code //evil.example}), any
     * scheme, backslashes, control characters, paths over 512 characters
     * and anything not starting with a single {@code /}.
     */
    static boolean isSafePath(String path) {
        // Empty paths and paths over 512 characters are refused.
        if (path == null || path.isEmpty() || path.length() > 512) {
            return false;
        }
        // The path is appended directly after the origin, so it must begin with exactly one slash.
        if (!path.startsWith("/") || path.startsWith("//")) {
            return false;
        }
        if (path.contains("\\") || path.contains("://")) {
            return false;
        }
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            // Characters below 0x20 and DEL are refused. Non-ASCII characters pass.
            if (c < 0x20 || c == 0x7f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves a deep-link path to a full URL, verifying the result stays
     * on the server origin.
     *
     * @param origin base URL, e.g. {@code https://app.example}
     * @param path   the {@code deep_link} extra
     * @return the full URL, or null to refuse navigation
     */
    static String resolveDeepLink(String origin, String path) {
        if (origin == null || !isSafePath(path)) {
            return null;
        }
        String stripped = origin.endsWith("/") ? origin.substring(0, origin.length() - 1) : origin;
        String candidate = stripped + path;

        try {
            URI base = new URI(stripped);
            URI dest = new URI(candidate);

            // The host is null for relative or opaque URLs, and when the authority can't be parsed
            // as a server (for example, a host containing an underscore).
            if (base.getHost() == null || dest.getHost() == null) {
                return null;
            }
            // A scheme-less base such as "//host" makes getScheme() null. The resulting
            // NullPointerException is caught below and refuses the link.
            if (!base.getScheme().equalsIgnoreCase(dest.getScheme())) {
                return null;
            }
            if (!base.getHost().equalsIgnoreCase(dest.getHost())) {
                return null;
            }
            if (base.getPort() != dest.getPort()) {
                return null;
            }
            if (dest.getRawUserInfo() != null) {
                return null;
            }
            // The candidate is returned as built, not normalised, so "/a/../b" is kept verbatim.
            return candidate;
        } catch (URISyntaxException | NullPointerException e) {
            return null;
        }
    }

    /** Returns the path component of {@code url}, or null if it does not parse. */
    static String pathOf(String url) {
        if (url == null) {
            return null;
        }
        try {
            // getPath() is decoded, so "%2F" becomes "/". A URL with no path gives "", not null.
            return new URI(url).getPath();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** True if the currently displayed URL is a root of the Website product. */
    static boolean isWebsiteTabRoot(String url) {
        String path = pathOf(url);
        if (path == null) {
            return false;
        }
        // One trailing slash is trimmed, except on "/" itself. "/app/website/" matches, and
        // matching is case-sensitive.
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        for (String root : WEBSITE_TAB_ROOTS) {
            if (root.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when {@code url} is {@code /{product}/staff}, or that plus one
     * more segment that is neither empty nor {@code login}, for a product
     * in {@link #STAFF_PRODUCTS}.
     */
    static boolean isStaffProductRoot(String url) {
        String path = pathOf(url);
        if (path == null) {
            return false;
        }
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // The limit -1 keeps trailing empty segments. "/pms/staff//" is trimmed once to
        // "/pms/staff/", which splits to "", pms, staff, "" and then fails the empty-segment
        // check.
        String[] parts = path.split("/", -1);
        // "", product, "staff" and at most one more segment.
        if (parts.length < 3 || parts.length > 4) {
            return false;
        }
        // A path that does not start with "/" leaves a non-empty first part and is refused.
        if (!parts[0].isEmpty() || !"staff".equals(parts[2])) {
            return false;
        }
        boolean ours = false;
        for (String product : STAFF_PRODUCTS) {
            if (product.equals(parts[1])) {
                ours = true;
            }
        }
        if (!ours) {
            return false;
        }
        if (parts.length == 3) {
            return true;
        }
        // Example: "/pms/staff/rooms" is a root, "/website/staff/login" is not.
        return !parts[3].isEmpty() && !"login".equals(parts[3]);
    }
}
