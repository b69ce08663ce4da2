/*
 * Robolectric tests of the DownLoader singleton against a local AdServer. Each test starts
 * downloads through download(), which records every listener callback in results, and waits with
 * waitFor until the expected number of callbacks has arrived. It then checks the recorded paths
 * and the files on disk. The cases are: two requests for one URL sharing a file, a file reported
 * as failed being replaced, a retry after a refused connection, and a first download into an
 * existing empty cache folder.
 */
package com.fenvirix.appunion.sdk.video.fullscreenplaque;

import static com.fenvirix.appunion.sdk.AdServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.fenvirix.appunion.sdk.AdServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class DownLoaderTest {

    /**
     * Gives each test a running server as rule.server; its address() is the base of the download
     * URLs.
     */
    @Rule
    public AdServerRule rule = new AdServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Each success adds the file's path and each failure adds "fail", in arrival order; the tests
     * wait on its size.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Starts a video download of url with a listener that ignores progress and records into
     * results. It returns that listener so a test can hand it back to setDownloadFail.
     */
    private DownLoader.DownListener download(String url) {
        DownLoader.DownListener listener = new DownLoader.DownListener() {
            @Override
            public void onDownloading(int progressValue) {
            }

            @Override
            public void onDownloadFail(String response) {
                results.add("fail");
            }

            @Override
            public void onDownloadSuccess(String path, DownLoader.DownListener self) {
                results.add(path);
            }
        };
        DownLoader.getInstance().downLod(app, url, DownLoader.TYPE_Video, listener);
        return listener;
    }

    @Test
    public void listenersOfOneUrlShareOneDownload() {
        String url = rule.server.address() + "/files/video.mp4";
        download(url);
        download(url);
        waitFor(() -> results.size() == 2);
        // Equal paths and a folder holding a single file show that the second request joined the
        // first download rather than starting another.
        assertEquals(results.get(0), results.get(1));
        assertEquals(1, new File(results.get(0)).getParentFile().list().length);

        // No waitFor here: results is expected to hold three equal paths as soon as downLod
        // returns, because the file already exists.
        download(url);
        assertEquals(List.of(results.get(0), results.get(0), results.get(0)), results);
    }

    @Test
    public void aFailedFileIsDeletedAndTheNextTryDownloadsAFreshOne() {
        String url = rule.server.address() + "/files/video.mp4";
        DownLoader.DownListener listener = download(url);
        waitFor(() -> results.size() == 1);
        File file = new File(results.get(0));
        // Reports the finished file as failed; the test expects DownLoader to delete it from disk.
        DownLoader.getInstance().setDownloadFail(file.getPath(), listener);
        assertFalse(file.exists());

        download(url);
        waitFor(() -> results.size() == 2);
        // A different path shows that the retry wrote a fresh file instead of reusing the deleted
        // one.
        assertNotEquals(results.get(0), results.get(1));
        assertTrue(new File(results.get(1)).exists());
    }

    @Test
    public void aRetryAfterAFailedDownloadTellsTheNewListener() throws Exception {
        int port;
        // Binding port 0 and closing the socket gives a free port with nothing listening, so the
        // first download fails to connect; the same port later hosts a server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/files/video.mp4";
        download(url);
        waitFor(() -> results.size() == 1);
        assertEquals("fail", results.get(0));

        AdServer server = AdServer.start(port);
        try {
            // Cleared so that the callbacks after the restart are counted from zero.
            results.clear();
            download(url);
            // the first listener hears of the new download too
            waitFor(() -> results.size() == 2);
            assertTrue(new File(results.get(1)).exists());
        } finally {
            // Stops only the server this test started; the rule's server is separate.
            server.stop();
        }
    }

    @Test
    public void theFirstDownloadWorksWithAnEmptyCacheFolder() {
        File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "videoDir");
        // mkdirs returns true only if it created the folder, so the download starts with the
        // folder present and empty.
        assertTrue(dir.mkdirs());
        download(rule.server.address() + "/files/video.mp4");
        waitFor(() -> results.size() == 1);
        // The message prints results if the check fails, for example [fail].
        assertTrue(results.toString(), new File(results.get(0)).exists());
    }
}
