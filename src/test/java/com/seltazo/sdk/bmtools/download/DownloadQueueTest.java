/*
 * Checks that DownloadQueue fetches queued URLs from a local HTTP server into files and reports
 * each outcome through one DownloadCallback. Only /res/song.mp3 is served, so the second URL gets
 * a 404 and must fail. The test pumps the main looper until both callbacks have arrived, then
 * checks the callback order, the downloaded bytes, and that the failed download left no file.
 */
package com.seltazo.sdk.bmtools.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.download.FileDownloadTask.DownloadCallback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void queuedDownloadsReachFileAndCallback() throws Exception {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		final byte[] song = new byte[5000];
		for (int i = 0; i < song.length; i++) {
			// The product wraps when cast to byte, so the pattern changes every byte but repeats
			// every 256 bytes; for example, i = 40 gives 280, which is stored as 24.
			song[i] = (byte) (i * 7);
		}
		// Port 0 lets the system choose a free port, which the base URL then reads back; backlog 0
		// takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// HttpServer matches contexts by path prefix, so /res/missing.mp3 reaches no handler and
		// the server answers 404.
		server.createContext("/res/song.mp3", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The declared length is exactly the body size, so the client receives a complete,
				// fixed-length response.
				exchange.sendResponseHeaders(200, song.length);
				OutputStream out = exchange.getResponseBody();
				out.write(song);
				out.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/res/";
		final List<String> results = new ArrayList<String>();
		DownloadCallback callback = new DownloadCallback() {
			@Override
			public void onDownloadSucceeded(String url, String localPath) {
				results.add("ok " + url);
			}

			@Override
			public void onDownloadFailed(String url) {
				results.add("failed " + url);
			}
		};
		File dest = new File(tmp.getRoot(), "song.mp3");
		File missing = new File(tmp.getRoot(), "missing.mp3");
		try {
			assertTrue(DownloadQueue.INSTANCE.enqueue(base + "song.mp3", dest.getPath(), callback));
			assertTrue(DownloadQueue.INSTANCE.enqueue(base + "missing.mp3", missing.getPath(), callback));
			// This loop allows at most 200 rounds of 50 ms, about 10 s. Each round runs whatever
			// is queued on the main looper, then sleeps to give the transfer time.
			for (int i = 0; i < 200 && results.size() < 2; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
		} finally {
			// The server is stopped in finally even when an enqueue assertion throws; stop(0) does
			// not wait for open exchanges.
			server.stop(0);
		}
		// Success for the first URL must be reported before failure for the second.
		assertEquals("[ok " + base + "song.mp3, failed " + base + "missing.mp3]", results.toString());
		assertArrayEquals(song, Files.readAllBytes(dest.toPath()));
		// A failed download must leave nothing at its destination path.
		assertFalse(missing.exists());
	}
}
