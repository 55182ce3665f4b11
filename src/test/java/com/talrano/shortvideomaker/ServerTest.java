/*
 * Gives every test a new server over a temp folder and resets Constant's static paging fields,
 * which would otherwise carry over between tests. Likevideolist is not reset here.
 */
package com.talrano.shortvideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrano.shortvideomaker.Util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import videoserver.VideoServer;

/** Starts the stubs/ video server on eight small files, four a page, and points Constant at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    VideoServer server;

    @Before
    public void startServer() throws Exception {
        File folder = Files.createTempDirectory("videos").toFile();
        for (int i = 1; i <= 8; i++) {
            // Each file holds "video N", which the download tests compare byte for byte.
            Files.write(new File(folder, "v" + i + ".mp4").toPath(), ("video " + i).getBytes());
        }
        // Four per page over eight files gives two full pages and then an empty third page.
        server = new VideoServer(folder, 0, 4);
        Constant.BASE_URL = "http://127.0.0.1:" + server.port() + "/videos";
        Constant.videolist.clear();
        Constant.page = 0;
        Constant.nomore = false;
    }

    @After
    public void stopServer() throws InterruptedException {
        // Lets any fetch still under way finish before the server stops.
        waitFor(() -> !Constant.loading);
        server.stop();
    }

    String url(int video) {
        return "http://127.0.0.1:" + server.port() + "/files/v" + video + ".mp4";
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds in all. Each round idles the main looper
        // so that onPostExecute and posted UI work can run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the last idle before timing out.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
