/*
 * Robolectric tests check the built app's resources: the packaged resource archive, the nested R
 * classes, strings, colours, drawables, layouts, manifest values and the file-paths XML. Each test
 * reads through the shared `app` and `res` fields. The `ids` helper collects every id in one
 * nested R class so that a test can loop over all of that type's resources. The tests share no
 * state with each other.
 */
package Ninja.HeiMai666.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Every listed R class must resolve into the app's own package and hold exactly 250 fields.
     * Adding or removing one resource therefore changes the total for every class in this list at
     * once.
     */
    private static final String[] R_CLASSES = {
        "Ninja.HeiMai666.com.R",
        "com.Company.renzhe.R",
        "com.example.tgsdkadlanmei.R",
        "com.example.tgsdkadyumi.R",
        "com.ixderia.sgsdk.adsdk.dianjoy.R",
    };

    /**
     * JUnit builds a new instance for each test, so every test reads the application that
     * Robolectric set up for that run.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    /**
     * `getInt(null)` reads each public field as a static int. A field that is not static, or not
     * an int, throws instead of being skipped. The order follows `getFields`, which the tests
     * never rely on.
     */
    private static int[] ids(Class<?> type) throws IllegalAccessException {
        Field[] fields = type.getFields();
        int[] ids = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            ids[i] = fields[i].getInt(null);
        }
        return ids;
    }

    @Test
    public void buildLinksManifestAndResourcesIntoTheResourceApk() throws Exception {
        // The path is relative to the working directory, so the build must have produced this
        // archive before the test runs. try-with-resources closes the zip even when an assertion
        // fails.
        try (ZipFile apk = new ZipFile("target/resources.ap_")) {
            assertNotNull(apk.getEntry("AndroidManifest.xml"));
            assertNotNull(apk.getEntry("resources.arsc"));
            assertNotNull(apk.getEntry("res/layout/mobvista_reward_activity_mvrewardvideo.xml"));
        }
    }

    @Test
    public void everyFieldOfEveryRClassResolvesToItsTypeAndName() throws Exception {
        for (String name : R_CLASSES) {
            int count = 0;
            // `getClasses` returns the public nested classes, such as `string` or `layout`, and
            // `count` sums the fields across all of them.
            for (Class<?> type : Class.forName(name).getClasses()) {
                for (Field field : type.getFields()) {
                    int id = field.getInt(null);
                    String where = name + "." + type.getSimpleName() + "." + field.getName();
                    // Each id must map back to the package, type and entry that its field name
                    // spells out.
                    assertEquals(where, "Ninja.HeiMai666.com", res.getResourcePackageName(id));
                    assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                    assertEquals(where, field.getName(), res.getResourceEntryName(id));
                    count++;
                }
            }
            assertEquals(name, 250, count);
        }
    }

    @Test
    public void everyStringReadsBackItsText() throws Exception {
        for (int id : ids(R.string.class)) {
            // A string that is empty or only whitespace fails, and its entry name is the failure
            // message.
            assertFalse(res.getResourceEntryName(id), res.getString(id).trim().isEmpty());
        }
        assertEquals("Share", res.getString(R.string.ssdk_oks_share));
        assertEquals("QQ client is not available", res.getString(R.string.ssdk_qq_client_inavailable));
        assertTrue(res.getString(R.string.ssdk_instapager_login_html).startsWith("<html>"));
    }

    @Test
    public void eachRewardVideoIdIsFoundInExactlyOneInflatedLayout() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(app);
        List<View> screens = new ArrayList<>();
        // All layouts are inflated before any id is checked, so each id is searched across every
        // screen.
        for (int layout : ids(R.layout.class)) {
            screens.add(inflater.inflate(layout, null));
        }
        for (int id : ids(R.id.class)) {
            int found = 0;
            for (View screen : screens) {
                // A view id placed in two layouts yields 2, and one placed in none yields 0; both
                // fail.
                found += screen.findViewById(id) != null ? 1 : 0;
            }
            assertEquals(res.getResourceEntryName(id), 1, found);
        }
    }

    @Test
    public void everyColourReadsBack() throws Exception {
        for (int id : ids(R.color.class)) {
            int colour = res.getColor(id, null);
            // The name suffix alone decides the expected alpha. For example, 0x80FFFFFF passes
            // only when the name ends in `_transparent`, and 0xFFFFFFFF passes only when it does
            // not.
            boolean transparent = res.getResourceEntryName(id).endsWith("_transparent");
            assertEquals(res.getResourceEntryName(id), transparent, Color.alpha(colour) < 0xFF);
        }
        assertEquals(Color.BLACK, res.getColor(R.color.mobvista_reward_black, null));
        assertEquals(Color.WHITE, res.getColor(R.color.mobvista_reward_white, null));
    }

    @Test
    public void everyDrawableLoads() throws Exception {
        for (int id : ids(R.drawable.class)) {
            assertNotNull(res.getResourceEntryName(id), res.getDrawable(id, null));
        }
    }

    @Test
    public void manifestGivesTheAppItsLabelIconBannerAndTheme() throws Exception {
        ApplicationInfo info = app.getApplicationInfo();
        assertEquals("Ninja.HeiMai666.com", app.getPackageName());
        assertEquals(R.string.app_name, info.labelRes);
        assertEquals(R.drawable.app_icon, info.icon);
        assertEquals(R.drawable.app_banner, info.banner);
        assertEquals(R.style.UnityThemeSelector, info.theme);
        // Without a target SDK the platform adds phone-state and storage permissions on its own.
        assertNull(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The activity takes its theme from the manifest. If `windowFullscreen` is absent,
        // `getBoolean` returns the default `false` and the check fails. `recycle` releases the
        // array after the read.
        TypedArray theme = Robolectric.setupActivity(Activity.class).getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowFullscreen});
        assertTrue(theme.getBoolean(0, false));
        theme.recycle();
    }

    @Test
    public void filePathsParsesAsFileProviderPaths() throws Exception {
        XmlResourceParser parser = res.getXml(R.xml.file_paths);
        List<String> paths = new ArrayList<>();
        int depth = 0;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Every start tag increments `depth`, so only the first one, the root, must be
            // `paths`, and each later tag is recorded.
            if (event == XmlPullParser.START_TAG && ++depth == 1) {
                assertEquals("paths", parser.getName());
            } else if (event == XmlPullParser.START_TAG) {
                assertNotNull(parser.getAttributeValue(null, "name"));
                paths.add(parser.getName() + ":" + parser.getAttributeValue(null, "path"));
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        // The match is exact and ordered, so `<files-path name="x" path="."/>` as the only child
        // passes, and any extra child fails.
        assertEquals(List.of("files-path:."), paths);
    }
}
