/*
 * Drives ResourceDownloader against Robolectric's DownloadManager shadow, with no network.
 * startDownload must return a system id and mark the URL as downloading in DownloadInfoStore. The
 * complete helper then plays the system's side. When the bytes match the given MD5, the record is
 * finished and the apk-ready preference appears. A pending request survives the monitor's first
 * look, and a digest mismatch removes the request from DownloadManager.
 */
package com.seltazo.sdk.bmtools.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.constants.PrefKeys;
import com.seltazo.sdk.bmtools.file.Digest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Plays the system's part: the file lands at dest, then DOWNLOAD_COMPLETE goes out. */
	private void complete(Application app, long id, File dest, byte[] data) throws Exception {
		Files.write(dest.toPath(), data);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(dm);
		// The shadow returns the Request the downloader enqueued. Setting its destination is what
		// makes the later check that storeName equals dest's path pass.
		DownloadManager.Request request = shadow.getRequest(id);
		request.setDestinationUri(Uri.fromFile(dest));
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Idling the main looper delivers the broadcast and runs its receiver before the helper
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void completedDownloadIsRecordedAfterMd5Check() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.setContext(app);
		byte[] apk = "xiha apk".getBytes("UTF-8");
		String goodUrl = "http://127.0.0.1/apk/xiha_2.apk";
		String badUrl = "http://127.0.0.1/apk/xiha_3.apk";
		SharedPreferences sp = app.getSharedPreferences(PrefKeys.getDefaultPrefsName(), Context.MODE_PRIVATE);
		// The update JSON names only goodUrl. The ready key must be absent before that URL's
		// download completes and present after it.
		sp.edit().putString("default_preference_key_recommend_update_json", "{\"url\":\"" + goodUrl + "\"}").commit();
		String ready = "default_preference_key_recommend_update_apk_ready";

		// The expected digest is the MD5 of the exact bytes that complete() writes later, so the
		// check on completion passes.
		long id = ResourceDownloader.getInstance().startDownload(goodUrl, Digest.getMD5(apk), false, false);
		assertTrue(id >= 0);
		assertEquals(DownloadInfoStore.DownloadStatus.STATE_DOWNLOADING, DownloadInfoStore.getDownloadInfo(goodUrl).status);
		assertFalse(sp.contains(ready));
		// still queued when the monitor first looks, 3 s on: it stays queued
		ShadowDownloadManager system = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// The request is marked pending, then the clock moves 4 s, past the 3 s first check. The
		// sleep gives any background step time to act before the request and record are checked.
		shadowOf(system.getRequest(id)).setStatus(DownloadManager.STATUS_PENDING);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Thread.sleep(500);
		assertTrue(system.getRequest(id) != null);
		assertEquals(DownloadInfoStore.DownloadStatus.STATE_DOWNLOADING, DownloadInfoStore.getDownloadInfo(goodUrl).status);
		File good = tmp.newFile("xiha_2.apk");
		complete(app, id, good, apk);
		assertTrue(sp.contains(ready));
		DownloadInfoStore.DownloadInfo info = DownloadInfoStore.getInfoById(id);
		assertEquals(DownloadInfoStore.DownloadStatus.STATE_FINISHED, info.status);
		assertEquals(good.getPath(), info.storeName);
		assertTrue(DownloadInfoStore.isResourceReady(info));
		// A download that passed its check stays in DownloadManager.
		assertTrue(system.getRequest(id) != null);

		long badId = ResourceDownloader.getInstance().startDownload(badUrl, Digest.getMD5(apk), false, false);
		// These bytes hash differently from the apk digest given to startDownload, so the check
		// fails and the request must be removed.
		complete(app, badId, tmp.newFile("xiha_3.apk"), "tampered".getBytes("UTF-8"));
		assertEquals(null, system.getRequest(badId));
	}
}
