/*
 * Robolectric unit tests for StringUtils, run so that Build fields and the app's resources are
 * available. They pin exact outputs for the signature, whole-string form encoding, path
 * percent-encoding, accent stripping and the blank-text rules.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    private final StringUtils strings = StringUtils.getInstance();

    @Test
    public void signatureEndsWithAppStringAndVersionFromTheAppsResources() {
        Application app = RuntimeEnvironment.getApplication();
        // The test application is WallpaperApp, so its onCreate has run before these tests.
        assertTrue(app instanceof WallpaperApp);

        // Expected layout: two lines of a single space, a dashed rule, the given text, the device
        // model and OS release, then the version name 1.0.3 with version code 3 in parentheses.
        String signature = strings.buildSignature(app, "Hello");
        assertTrue(signature, signature.startsWith(" \n \n"));
        assertTrue(signature, signature.contains("\n -------------------- \nHello\n Android Device: " + Build.MODEL));
        assertTrue(signature, signature.contains(" Android Version: " + Build.VERSION.RELEASE + "\n"));
        assertTrue(signature, signature.endsWith("\n App Version: 1.0.3(3)"));
    }

    @Test
    public void encodeUrlEncodesWholeStringAsFormValue() {
        // The whole string is form-encoded, so ':' and '/' become escapes and the space becomes
        // '+'; a blank input gives "".
        assertEquals("http%3A%2F%2Fh%2Fa+b", strings.encodeUrl("http://h/a b"));
        assertEquals("", strings.encodeUrl(" "));
    }

    @Test
    public void normalizeUrlEncodesPathAndKeepsPortQueryAndFragment() {
        // Inside the path a space becomes %20, not '+', while the port, query and fragment stay as
        // given.
        assertEquals("http://localhost:8080/my%20image.png", strings.normalizeUrl("http://localhost:8080/my image.png"));
        assertEquals("http://h/a%20b.png?size=4#top", strings.normalizeUrl("http://h/a b.png?size=4#top"));
    }

    @Test
    public void normalizeUrlLeavesMalformedUrlAndBlanksIt() {
        // A string that does not parse as a url comes back unchanged, while null gives "".
        assertEquals("not a url", strings.normalizeUrl("not a url"));
        assertEquals("", strings.normalizeUrl(null));
    }

    @Test
    public void stripAccentsMapsDStrokeAndNull() {
        // Đ and đ have no Unicode decomposition, so these cases check that they still map to D and
        // d.
        assertEquals("Da Nang", strings.stripAccents("Đà Nẵng"));
        assertEquals("dong", strings.stripAccents("đồng"));
        assertEquals("", strings.stripAccents(null));
    }

    @Test
    public void whitespaceOnlyCountsAsNoText() {
        assertFalse(strings.hasText(" \t\n"));
        assertTrue(strings.hasText("a"));
        // A whitespace-only string becomes "", but text with surrounding spaces is kept untrimmed.
        assertEquals("", strings.nullToEmpty("  "));
        assertEquals(" a ", strings.nullToEmpty(" a "));
    }
}
