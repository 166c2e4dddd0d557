package com.alvinex.backgrounddownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private ActivityController<Activity> game;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Robolectric creates and binds the declared service as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        server = StandInServer.start();
        base = System.getProperty(StandInServer.SETTING);
        game = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        // Resets the static downloader state; without this, a paused flag or callbacks left by one
        // test would carry into the next.
        BackgroundDownload.stop(game.get());
        BackgroundDownload.setPaused(false);
        BackgroundDownload.m_Callbacks = null;
        server.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The list: two header lines, then name|path|url|from|to|hash|currentSize| per range. */
    private String list(String... ranges) throws Exception {
        File list = tmp.newFile();
        StringBuilder text = new StringBuilder("version 1\nfiles\n");
        for (String range : ranges) {
            // Each entry gets a leading '#', a fixed hash and a current size of 0, so nothing
            // counts as already on disk; for example "a|p|u|0|99999" becomes
            // "#a|p|u|0|99999|hash|0|".
            text.append('#').append(range).append("|hash|0|\n");
        }
        Files.writeString(list.toPath(), text);
        return list.getPath();
    }

    /**
     * Two files, each split into two ranges, listed interleaved and with b's second half first: a
     * covers 0 to 199999 (200000 bytes) and b covers 0 to 149999 (150000 bytes), 350000 bytes in
     * all.
     */
    private String twoFilesInRanges() throws Exception {
        String dir = tmp.getRoot() + "/data/";
        return list("a|" + dir + "a.bin|" + base + "/download/files/200000/a.bin|0|99999",
                "b|" + dir + "b.bin|" + base + "/download/files/150000/b.bin|75000|149999",
                "a|" + dir + "a.bin|" + base + "/download/files/200000/a.bin|100000|199999",
                "b|" + dir + "b.bin|" + base + "/download/files/150000/b.bin|0|74999");
    }

    private void start(String list) {
        BackgroundDownload.start(game.get(), list);
        // Idling the main looper runs what start posted there, such as binding the service, before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitDone() throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 seconds; on failure, the download status string
        // is the assertion message.
        for (int i = 0; i < 500 && !BackgroundDownload.isDone(); i++) {
            Thread.sleep(20);
        }
        assertTrue(BackgroundDownload.getDownloadStatus(), BackgroundDownload.isDone());
    }

    private void assertServed(String name, String url) throws Exception {
        // Fetches the file from the server again and compares it byte for byte with what was
        // written under data/.
        try (InputStream served = new URL(base + url).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(tmp.getRoot(), "data/" + name).toPath()));
        }
    }

    @Test
    public void twoFilesInRangesDownloadByteIdentical() throws Exception {
        BackgroundDownload.setDownloadConfig(8, 2, 10);
        String list = twoFilesInRanges();

        start(list);
        awaitDone();

        assertFalse(BackgroundDownload.getError(), BackgroundDownload.isError());
        assertEquals(350000, BackgroundDownload.getDownloadedBytes());
        assertServed("a.bin", "/download/files/200000/a.bin");
        assertServed("b.bin", "/download/files/150000/b.bin");
        assertFalse(new File(list).exists());
    }

    @Test
    public void bytesAlreadyOnDiskAreKeptAndTheRestIsAppended() throws Exception {
        BackgroundDownload.setDownloadConfig(8, 2, 10);
        String url = base + "/download/files/5000/c.bin";
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        File file = new File(tmp.getRoot(), "data/c.bin");
        file.getParentFile().mkdirs();
        // The first 1200 of the 5000 served bytes are already on disk, and the list records this
        // as a current size of 1200. The downloader must request only bytes 1200 to 4999 and still
        // count all 5000 as downloaded.
        Files.write(file.toPath(), Arrays.copyOf(served, 1200));
        File list = tmp.newFile();
        Files.writeString(list.toPath(), "version 1\nfiles\n#c|" + file + "|" + url + "|0|4999|hash|1200|\n");

        start(list.getPath());
        awaitDone();

        assertEquals(5000, BackgroundDownload.getDownloadedBytes());
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        assertEquals("bytes=1200-4999", server.received.get(server.received.size() - 1).header("Range"));
    }

    @Test
    public void aLineEndingWithoutASeparatorIsDownloaded() throws Exception {
        BackgroundDownload.setDownloadConfig(8, 2, 10);
        File list = tmp.newFile();
        // The last field, current size 0, ends at the line break without a trailing '|', unlike
        // the lines that list() writes.
        Files.writeString(list.toPath(), "version 1\nfiles\n#d|" + tmp.getRoot() + "/data/d.bin|" + base + "/download/files/3000/d.bin|0|2999|hash|0\n");

        start(list.getPath());
        awaitDone();

        assertFalse(BackgroundDownload.getError(), BackgroundDownload.isError());
        assertServed("d.bin", "/download/files/3000/d.bin");
    }

    @Test
    public void aFailingUrlEndsInAnErrorAfterTheRetries() throws Exception {
        BackgroundDownload.setDownloadConfig(8, 2, 10);

        start(list("x|" + tmp.getRoot() + "/x.bin|" + base + "/download/fail/x.bin|0|999"));
        awaitDone();

        assertTrue(BackgroundDownload.isError());
        assertTrue(BackgroundDownload.getError(), BackgroundDownload.getError().endsWith("HTTP 503 Service Unavailable"));
        // The failing path answers 503 each time; three requests reach it before the error is
        // reported.
        assertEquals(3, server.received.stream().filter(r -> r.path.startsWith("/download/fail/")).count());
    }

    @Test
    public void pausingHoldsTheProgressShowsTheNotificationAndResumingFinishes() throws Exception {
        // Pausing before start keeps any bytes from moving while the activity goes to the
        // background. The service then shows a foreground notification, and resuming the activity
        // removes it.
        BackgroundDownload.setDownloadConfig(1, 2, 10);
        BackgroundDownload.setPaused(true);
        start(twoFilesInRanges());
        game.pause();
        Thread.sleep(300);

        assertEquals(0, BackgroundDownload.getDownloadedBytes());
        assertTrue(BackgroundDownload.getDownloadStatus().startsWith("Paused:true\nTasks:0/2"));
        assertNotNull(shadowOf(BackgroundDownload.m_Service).getLastForegroundNotification());
        game.resume();
        assertTrue(shadowOf(BackgroundDownload.m_Service).isForegroundStopped());

        BackgroundDownload.setPaused(false);
        awaitDone();
        assertEquals(350000, BackgroundDownload.getDownloadedBytes());
    }

    @Test
    public void stopEndsTheDownloads() throws Exception {
        BackgroundDownload.setDownloadConfig(8, 2, 10);
        BackgroundDownload.setPaused(true);
        start(twoFilesInRanges());
        // Kept before stop because stop clears BackgroundDownload.m_Service, as the later
        // assertNull shows.
        BackgroundDownloadService service = BackgroundDownload.m_Service;

        BackgroundDownload.stop(game.get());
        // Unpausing after stop checks that the stopped service does not start its downloads: 300
        // ms later it is still not done and holds 0 bytes.
        BackgroundDownload.setPaused(false);
        Thread.sleep(300);

        assertTrue(service.stopped);
        assertFalse(service.isDone());
        assertEquals(0, service.getDownloadedBytes());
        assertNull(BackgroundDownload.m_Service);
        assertEquals("not downloading", BackgroundDownload.getDownloadStatus());
    }
}
