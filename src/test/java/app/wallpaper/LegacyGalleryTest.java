/*
 * Runs the public gallery save at API 28, where the test expects the image to be written straight
 * to DCIM/Camera under external storage, with onCompleted still given null and the PublicDir
 * broadcast sent. No media provider is registered here, so the save has to succeed without one.
 */
package app.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Below API 29 the gallery save writes DCIM/Camera itself. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 28)
public class LegacyGalleryTest {

    @Test
    public void writesIntoDcimCamera() throws Exception {
        HttpServer server = DownloadTest.serve();
        Application app = RuntimeEnvironment.getApplication();
        DownloadTest.Recorder recorder = new DownloadTest.Recorder();
        try {
            PublicGallerySaver.getInstance().saveImage(app,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/img/cat.png", recorder);
            assertEquals(List.of("start", "done null"), recorder.await(2));
        } finally {
            server.stop(0);
        }
        // The file name comes from the url's last path segment.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/cat.png");
        assertArrayEquals(DownloadTest.png(), Files.readAllBytes(file.toPath()));
        assertEquals("com.example.wallpaperImage_DM_PublicDir_Utils", DownloadTest.lastBroadcast(app).getAction());
    }
}
