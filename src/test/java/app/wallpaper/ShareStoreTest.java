package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareStoreTest {

    /**
     * setup() runs the activity through create, start and resume before any intent is started from
     * it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);

    /**
     * Takes the next started intent off the shadow's queue, so each call checks exactly one share.
     */
    private void assertSharedImage(File file) {
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The shared uri is expected to be this content uri built from the file's name, never the
        // raw file path.
        assertEquals("content://com.example.wallpaper.provider/pictures/" + file.getName(), uri.toString());
    }

    @Test
    public void sharesSavedImageThroughFileProvider() throws Exception {
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "file_data.png");
        // Three bytes are enough to make the file exist in the app's Pictures directory.
        Files.write(file.toPath(), new byte[] {1, 2, 3});

        ShareHelper.getInstance().shareFile(activity, file, "Share");
        assertSharedImage(file);
        ShareHelper.getInstance().shareUri(activity, Uri.fromFile(file), "Share");
        assertSharedImage(file);
        // Null inputs are expected to start nothing; the queue is already empty after the two
        // shares above, so assertNull proves these started no activity.
        ShareHelper.getInstance().shareFile(activity, null, "Share");
        ShareHelper.getInstance().shareUri(activity, null, "Share");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void emailChooserWrapsMailtoWithDefaultTitle() {
        // A blank title is expected to be replaced by the default "Choose an Email client".
        ShareHelper.getInstance().sendEmail(activity, " ", "me@example.com", "Hi", "Body");

        Intent chooser = shadow.getNextStartedActivity();
        assertEquals("Choose an Email client", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("me@example.com", email.getData().getSchemeSpecificPart());
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeOpensMarketThenWebListingWhenNoAppTakesMarket() {
        // Without checkActivities, Robolectric records the started intent whether or not anything
        // resolves it, so the market uri comes first.
        StoreLauncher.getInstance().openStore(activity);
        assertEquals("market://details?id=com.example.wallpaper", shadow.getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.example.wallpaper";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web url gets a resolver. With checkActivities(true) on, starting the unresolved
        // market intent throws ActivityNotFoundException, so openStore is expected to fall back to
        // the web listing.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        StoreLauncher.getInstance().openStore(activity);
        assertEquals(web, shadow.getNextStartedActivity().getDataString());
    }
}
