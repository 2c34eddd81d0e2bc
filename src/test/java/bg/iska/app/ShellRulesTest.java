/*
 * Unit-tests the pure rules behind the shell without Android. It covers which deep-link paths are
 * accepted, how they are joined to the server URL, and which URLs count as tab and staff product
 * roots. It also tests the parts of the Back decision: the fallback choice, reading the page's
 * answer, and the one-shot gate that lets only the first outcome act.
 */
package bg.iska.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShellRulesTest {

    @Test
    public void isSafePathRefusesAnythingButAPlainPath() {
        // One slash and 511 letters make 512 characters, the longest path accepted; one more
        // letter is refused.
        String longest = "/" + "a".repeat(511);
        assertTrue(ShellPaths.isSafePath(longest));
        // Queries with =, & and non-ASCII letters are allowed.
        assertTrue(ShellPaths.isSafePath("/app/website/calendar?day=2026-12-16&name=Искра"));
        // Refused: null, empty, no leading slash, protocol-relative, a backslash, a URL inside the
        // query, a newline, the DEL control character, and 513 characters.
        for (String refused : new String[]{null, "", "app", "//evil.example/app", "/a\\b", "/x?u=https://evil.example",
                "/a\nb", "/a\u007fb", longest + "a"}) {
            assertFalse(refused, ShellPaths.isSafePath(refused));
        }
    }

    @Test
    public void resolveDeepLinkStaysOnTheServerOrigin() {
        // The server's trailing slash is not doubled and the port is kept, while dot segments are
        // passed through as written.
        assertEquals("https://app.example:8443/a/../b", ShellPaths.resolveDeepLink("https://app.example:8443/", "/a/../b"));
        // /@evil.example stays a path on the server host.
        assertEquals("https://app.example/@evil.example", ShellPaths.resolveDeepLink("https://app.example", "/@evil.example"));
        // Null comes from a missing server, a protocol-relative path, user info or no scheme in
        // the server, an underscore in its host, or a space in the path.
        assertNull(ShellPaths.resolveDeepLink(null, "/app"));
        assertNull(ShellPaths.resolveDeepLink("https://app.example", "//evil.example"));
        assertNull(ShellPaths.resolveDeepLink("https://user@app.example", "/app"));
        assertNull(ShellPaths.resolveDeepLink("//app.example", "/app"));
        assertNull(ShellPaths.resolveDeepLink("https://app_server", "/app"));
        assertNull(ShellPaths.resolveDeepLink("https://app.example", "/a b"));
    }

    @Test
    public void websiteTabRootsTakeOneTrailingSlash() {
        // A tab root is /app/website or one segment below it, with at most one trailing slash and
        // any query; matching is case-sensitive.
        assertTrue(ShellPaths.isWebsiteTabRoot("https://app.example/app/website"));
        assertTrue(ShellPaths.isWebsiteTabRoot("https://app.example/app/website/prices/?tab=1"));
        assertFalse(ShellPaths.isWebsiteTabRoot("https://app.example/app/website/prices//"));
        assertFalse(ShellPaths.isWebsiteTabRoot("https://app.example/app/Website"));
        assertFalse(ShellPaths.isWebsiteTabRoot("https://app.example/app/website/prices/1"));
        assertFalse(ShellPaths.isWebsiteTabRoot(null));
    }

    @Test
    public void staffProductRootsAreTheStaffScreenAndOneSegmentBelow() {
        // Full URLs and bare paths are both judged. The staff screen and one segment below count,
        // but not login, deeper paths, an empty segment, a path without a leading slash, or the
        // shop product's staff path.
        assertTrue(ShellPaths.isStaffProductRoot("https://app.example/restaurant/staff/"));
        assertTrue(ShellPaths.isStaffProductRoot("https://app.example/website/staff/orders"));
        for (String refused : new String[]{"/pms/staff/login", "/pms/staff//", "/pms/staff/rooms/7", "/shop/staff",
                "/pms/admin", "/pms", "pms/staff/rooms"}) {
            assertFalse(refused, ShellPaths.isStaffProductRoot(refused));
        }
    }

    @Test
    public void backDecisionExitsAtRootsAndBeforeSignIn() {
        // A true first or third argument exits, as does a null URL; only false, a URL and false go
        // back.
        assertEquals(BackDecision.Action.EXIT, BackDecision.fallback(true, "https://app.example/app", false));
        assertEquals(BackDecision.Action.GO_BACK, BackDecision.fallback(false, "https://app.example/app", false));
        assertEquals(BackDecision.Action.EXIT, BackDecision.fallback(false, "https://app.example/login", true));
        assertEquals(BackDecision.Action.EXIT, BackDecision.fallback(false, null, false));

        // Only a bare JSON true counts, with surrounding whitespace ignored; a JSON string "true"
        // or no result does not.
        assertTrue(BackDecision.pageConsumed(" true\n"));
        assertFalse(BackDecision.pageConsumed("\"true\""));
        assertFalse(BackDecision.pageConsumed(null));

        BackDecision.Gate gate = new BackDecision.Gate();
        // The first settle wins and every later one is refused, which keeps a late page answer
        // from acting in BackTest.
        assertTrue(gate.settle());
        assertFalse(gate.settle());
    }
}
