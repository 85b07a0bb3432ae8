/*
 * Robolectric tests that drive the savers end to end against a local JDK HttpServer. Each test
 * starts a fresh server on a free port and calls a saver with a Recorder. It then idles the main
 * looper until the expected callbacks arrive and checks the saved bytes or gallery rows and the
 * last broadcast sent.
 */
package app.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import listener.DownloadCallback;
import media.MediaProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The same bytes are served and used as the expected file content.
     */
    static byte[] png() throws Exception {
        try (InputStream in = DownloadTest.class.getResourceAsStream("/cat.png")) {
            return in.readAllBytes();
        }
    }

    /** Serves cat.png at /img/cat.png on 127.0.0.1 and 404 for anything else. */
    static HttpServer serve() throws Exception {
        byte[] png = png();
        // Port 0 lets the system pick a free port, which start() reads back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/img/cat.png");
            // A length of -1 sends no body; the status 404 carries the reason phrase "Not Found"
            // that the error tests expect.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                exchange.getResponseBody().write(png);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Records each callback as a line and waits, up to five seconds, for the download to end. */
    static class Recorder implements DownloadCallback {
        final List<String> events = new ArrayList<>();

        public void onStart() { events.add("start"); }

        public void onCompleted(String path) { events.add("done " + path); }

        public void onError(String message) { events.add("error " + message); }

        /**
         * Polls at most 500 times at 10 ms, about five seconds. Idling the main looper runs the
         * posted responses and delivers broadcasts. The list is returned even when it is short, so
         * the following assertEquals shows what did arrive.
         */
        List<String> await(int count) throws InterruptedException {
            for (int i = 0; i < 500 && events.size() < count; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return events;
        }
    }

    /**
     * Throws IndexOutOfBoundsException if nothing was broadcast.
     */
    static Intent lastBroadcast(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** A media store that refuses this app, as it does for rows that other apps own. */
    public static class RefusingProvider extends MediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            throw new SecurityException("not yours");
        }
    }

    private HttpServer server;
    private String base;
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh Recorder and server.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();

    @Before
    public void start() throws Exception {
        server = serve();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void savesToAppPicturesAndCallbackHearsStartThenPath() throws Exception {
        ExternalStorageSaver.getInstance().saveImage(app, base + "/img/cat.png", recorder);

        // The expected name is file_data.png, whatever the url's file is called.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "file_data.png");
        assertEquals(List.of("start", "done " + file.getAbsolutePath()), recorder.await(2));
        assertArrayEquals(png(), Files.readAllBytes(file.toPath()));
        Intent done = lastBroadcast(app);
        assertEquals("com.example.wallpaperImage_DM_FileDir_Utils", done.getAction());
        assertEquals(file.getAbsolutePath(), done.getStringExtra("VALUE_STR_PATH_FILE_DOWNLOAD_COMPLETED"));
    }

    @Test
    public void httpErrorReachesBroadcastAndCallback() throws Exception {
        ExternalStorageSaver.getInstance().saveImage(app, base + "/img/missing.png", recorder);

        // The callback gets the RequestError message text exactly as fetch built it.
        assertEquals(List.of("start", "error HTTP 404 Not Found"), recorder.await(2));
        Intent error = lastBroadcast(app);
        assertEquals("com.example.wallpapercl2", error.getAction());
        assertEquals("HTTP 404 Not Found", error.getStringExtra("dm_2"));
    }

    @Test
    public void unreachableHostReachesCallback() throws Exception {
        // The port is read before stopping, so the url points at a port where nothing listens; the
        // connection error's text varies, so only the "error " prefix is checked.
        int port = server.getAddress().getPort();
        server.stop(0);
        ExternalStorageSaver.getInstance().saveImage(app, "http://127.0.0.1:" + port + "/img/cat.png", recorder);

        List<String> events = recorder.await(2);
        assertEquals("start", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("error "));
    }

    @Test
    public void blankUrlSendsNothing() {
        // Blank or whitespace-only urls are expected to produce nothing at all, not even onStart
        // or a broadcast.
        ExternalStorageSaver.getInstance().saveImage(app, " ", recorder);
        PublicGallerySaver.getInstance().saveImage(app, "", recorder);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void publishesOneGalleryRowPerNameAndClearsPending() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The query string must not reach the row's display name, which is expected to be cat.png.
        String url = base + "/img/cat.png?size=4";
        PublicGallerySaver.getInstance().saveImage(app, url, recorder);
        recorder.await(2);
        // A second save under the same name must still leave exactly one row, no longer pending,
        // holding the full bytes.
        PublicGallerySaver.getInstance().saveImage(app, url, recorder);

        assertEquals(List.of("start", "done null", "start", "done null"), recorder.await(4));
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        try (Cursor rows = app.getContentResolver().query(images, null, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("cat.png", rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals("image/png", rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals(0, rows.getInt(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
            Uri row = Uri.withAppendedPath(images, rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            try (InputStream in = app.getContentResolver().openInputStream(row)) {
                assertArrayEquals(png(), in.readAllBytes());
            }
        }
        assertEquals("com.example.wallpaperImage_DM_PublicDir_Utils", lastBroadcast(app).getAction());
    }

    @Test
    public void galleryRefusalReachesCallback() throws Exception {
        // Registering under "media" puts this provider behind the MediaStore uris the saver uses.
        Robolectric.setupContentProvider(RefusingProvider.class, "media");
        PublicGallerySaver.getInstance().saveImage(app, base + "/img/cat.png", recorder);

        assertEquals(List.of("start", "error not yours"), recorder.await(2));
    }
}
