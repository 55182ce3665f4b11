/*
 * Tests the feed's download and share buttons. Download saves the current video into a "Short
 * Video Maker" folder in external storage, showing a progress dialog and ending with a toast. A
 * cut-off download reports failure and is fetched in full the next time. Sharing sends the saved
 * file as a content URI through a chooser, either open to any app or aimed at one package once
 * that package is installed.
 */
package com.talrano.shortvideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import com.talrano.shortvideomaker.Util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

public class DownloadShareTest extends ServerTest {

    /** FileProvider keeps its roots across tests, each of which has its own external storage. */
    @Before
    public void forgetProviderRoots() throws Exception {
        // Reflection on a private field: if FileProvider renames it, getDeclaredField throws
        // NoSuchFieldException and every test here fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static Intent sent(ActivityVideo activity) throws InterruptedException {
        // The share intent starts only after the download finishes in the background, so the test
        // waits for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        return send;
    }

    @Test
    public void downloadSavesTheVideoWithProgressThenReusesIt() throws Exception {
        ActivityVideo activity = ActivityVideoTest.open(new Intent());
        activity.findViewById(R.id.img_Download).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        File saved = new File(Environment.getExternalStorageDirectory(), "Short Video Maker/v1.mp4");
        // The bytes match what ServerTest wrote for video 1.
        assertArrayEquals("video 1".getBytes(), Files.readAllBytes(saved.toPath()));
        // The last percentage written to the dialog text must be 100.
        assertEquals("100 %", Constant.getInstance().text.getText().toString());
        assertFalse(progress.isShowing());
        assertEquals("Image save at:" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        activity.findViewById(R.id.img_Download).performClick();
        assertEquals("Image save at:" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // With the file already saved, the same toast appears and no new progress dialog is
        // opened.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cutDownloadIsReportedAndFetchedAgainNextTime() throws Exception {
        // Sends a chunked 200 with three bytes and then throws, so the body ends early.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("vid".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        cut.start();
        ActivityVideo activity = ActivityVideoTest.open(new Intent());
        // The file name stays v1.mp4, so the partial file would collide with the later full
        // download.
        Constant.videolist.get(0).videourl = "http://127.0.0.1:" + cut.getAddress().getPort() + "/files/v1.mp4";
        activity.findViewById(R.id.img_Download).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        cut.stop(0);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Pointing back at the real URL, the second download must save all of "video 1", so the
        // partial file must not count as done.
        Constant.videolist.get(0).videourl = url(1);
        activity.findViewById(R.id.img_Download).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        File saved = new File(Environment.getExternalStorageDirectory(), "Short Video Maker/v1.mp4");
        assertArrayEquals("video 1".getBytes(), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void shareSendsTheDownloadedVideoThroughTheProvider() throws Exception {
        ActivityVideo activity = ActivityVideoTest.open(new Intent());
        activity.findViewById(R.id.img_Share).performClick();
        Uri uri = sent(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.talrano.shortvideomaker.provider", uri.getAuthority());
    }

    @Test
    public void shareToAppNeedsTheAppInstalled() throws Exception {
        ActivityVideo activity = ActivityVideoTest.open(new Intent());
        activity.findViewById(R.id.img_Whatsapp).performClick();
        // Without the package installed, only a toast appears; it may come after the download,
        // hence the wait.
        waitFor(() -> "Please Install Whatsapp".equals(ShadowToast.getTextOfLatestToast()));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registers the package with the shadow PackageManager, so the app now finds it installed.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        activity.findViewById(R.id.img_Whatsapp).performClick();
        assertEquals("com.whatsapp", sent(activity).getPackage());
    }
}
