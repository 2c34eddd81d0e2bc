/*
 * Reads the launcher shortcuts the way a launcher does, from the XML named in MainActivity's
 * meta-data. It builds each shortcut's intent with its extras, then starts MainActivity from each
 * one to check that it loads the matching screen under the server origin.
 */
package bg.iska.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    /**
     * Shortcut attributes are read in the android namespace.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void eachShortcutOpensItsScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As the launcher does: the activity's meta-data names the shortcuts, each one's intent is built from them.
        int shortcuts = context.getPackageManager().getActivityInfo(new ComponentName(context, MainActivity.class),
                PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts");
        // The meta-data must name R.xml.shortcuts, the file parsed below.
        assertEquals(R.xml.shortcuts, shortcuts);
        List<Intent> intents = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(shortcuts);
        // Each intent tag starts a new explicit intent, and each extra tag is added to the latest
        // one, so an extra before any intent would fail on index -1.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            if (parser.getName().equals("intent")) {
                intents.add(new Intent(parser.getAttributeValue(ANDROID, "action")).setClassName(
                        parser.getAttributeValue(ANDROID, "targetPackage"), parser.getAttributeValue(ANDROID, "targetClass")));
            } else if (parser.getName().equals("extra")) {
                intents.get(intents.size() - 1).putExtra(
                        parser.getAttributeValue(ANDROID, "name"), parser.getAttributeValue(ANDROID, "value"));
            }
        }

        // Exactly two shortcuts are expected, in XML order: calendar first, then inquiries.
        assertEquals(2, intents.size());
        String[] screens = {"/app/website/calendar", "/app/website/inquiries"};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(MainActivity.class.getName(), intents.get(i).getComponent().getClassName());
            // Each shortcut starts a fresh activity, whose first load must be the origin plus that
            // screen's path.
            MainActivity activity = Host.start(intents.get(i)).get();
            assertEquals(Host.ORIGIN + screens[i], shadowOf(Host.webView(activity)).getLastLoadedUrl());
        }
    }
}
