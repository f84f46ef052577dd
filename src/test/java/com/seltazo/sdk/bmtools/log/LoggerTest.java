/*
 * Tests the logging pipeline. Logger lines are appended on LogBuffer's thread and flushed by
 * LogFileManager into a file named by the day's date, as records the CodecChain can decode. The
 * tests check three things. A flushed line is encoded on disk, is formatted with level, class and
 * call site, and is not written again by a second flush. A constructor's init stack begins at the
 * constructor. CrashHandler writes an uncaught exception to a file in the zip folder and then
 * passes it to the previous default handler.
 */
package com.seltazo.sdk.bmtools.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.codec.AesCipher;
import com.seltazo.sdk.bmtools.codec.Codec;
import com.seltazo.sdk.bmtools.codec.CodecChain;
import com.seltazo.sdk.bmtools.codec.FixedHeadCodec;
import com.seltazo.sdk.bmtools.codec.LengthPrefixCodec;
import com.seltazo.sdk.bmtools.constants.PrefKeys;
import com.seltazo.sdk.bmtools.thread.BMHandlerThread;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	private Context context;
	private String normalDir;
	private String zipDir;

	/** The SDK's start of the log-file chain, as a caller makes it. */
	@Before
	public void initLogFiles() {
		context = RuntimeEnvironment.getApplication();
		AppContext.setContext(context);
		normalDir = context.getFilesDir() + "/log/";
		zipDir = context.getFilesDir() + "/log/zip/";
		// The folders must be set before Logger is enabled, so the first line already has
		// somewhere to go.
		LogFileManager.instance.init(normalDir, zipDir);
		Logger.setEnabled(true);
	}

	@After
	public void stopLogging() {
		Logger.setEnabled(false);
	}

	/** Decodes each record (4-byte head, 2-byte length, ciphertext) with the chain the log files write with. */
	private static List<String> readRecords(String path) throws Exception {
		byte[] file = Files.readAllBytes(new File(path).toPath());
		Codec codec = new CodecChain(AesCipher.class, LengthPrefixCodec.class, FixedHeadCodec.class);
		List<String> records = new ArrayList<String>();
		for (int off = 0; off < file.length;) {
			// Each record is a 4-byte head, a 2-byte big-endian length (ByteBuffer's default
			// order) and that many payload bytes. For example, a length of 32 at offset 0 puts the
			// next record at 38. getShort is signed, so lengths above 32767 would read negative.
			int end = off + 6 + ByteBuffer.wrap(file, off + 4, 2).getShort();
			records.add(new String(codec.decode(Arrays.copyOfRange(file, off, end))));
			off = end;
		}
		return records;
	}

	@Test
	public void sdkLogLineGoesToEncryptedLogFile() throws Exception {
		// SDK code outside the log package logs through Logger
		PrefKeys.withPackagePrefix(null);
		final CountDownLatch appended = new CountDownLatch(1);
		// The latch task queues behind the append on LogBuffer's thread, so once it has run the
		// line is in the buffer and flush can write it.
		LogBuffer.instance.getThread().postTask(new Runnable() {
			@Override
			public void run() {
				appended.countDown();
			}
		});
		assertTrue(appended.await(5, TimeUnit.SECONDS));
		LogBuffer.instance.flush();

		String path = normalDir + Util.getLogFileDate();
		// The raw file must not contain the message text, which shows the records are encoded.
		assertFalse(new String(Files.readAllBytes(new File(path).toPath())).contains("key is null"));
		List<String> records = readRecords(path);
		String line = "";
		for (String record : records) {
			for (String l : record.split("\n")) {
				if (l.contains("PrefKeys")) {
					line = l;
				}
			}
		}
		// Expected layout: the level padded to "Error   ", the class, then [file, method, ...],
		// then the message.
		assertTrue(line, line.startsWith("Error   "));
		assertTrue(line, line.contains(" com.seltazo.sdk.bmtools.constants.PrefKeys:[PrefKeys.java, withPackagePrefix, "));
		assertTrue(line, line.endsWith("] key is null"));

		// a second flush writes nothing already written
		LogBuffer.instance.flush();
		String all = String.join("", readRecords(path));
		// The first and last index are equal only if the message appears exactly once across all
		// records.
		assertEquals(all.indexOf("] key is null"), all.lastIndexOf("] key is null"));
	}

	@Test
	public void stackFormatterStartsAtTheCaller() {
		// Constructing a BMHandlerThread logs its init stack under this tag; quitting the looper
		// ends the thread again. The stack must begin at the constructor, with the package
		// shortened to ".bmtools".
		new BMHandlerThread().getLooper().quit();
		String msg = ShadowLog.getLogsForTag("seltazo.sdk.thread.BMHandlerThread").get(0).msg;
		assertTrue(msg, msg.contains("init stack:[.bmtools.thread.BMHandlerThread:<init>("));
	}

	@Test
	public void crashFromSdkIsWrittenToZipFileAndPassedOn() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] passedOn = new Throwable[1];
		// The recorder is installed before CrashHandler.init, so CrashHandler sees it as the
		// handler to pass crashes on to; the finally block restores the real one.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				passedOn[0] = e;
			}
		});
		try {
			CrashHandler.init(context);
			Thread crashing = new Thread(new Runnable() {
				@Override
				public void run() {
					// a record shorter than the fixed head
					new FixedHeadCodec().decode(new byte[1]);
				}
			});
			crashing.start();
			crashing.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}

		assertTrue(passedOn[0] instanceof java.nio.BufferUnderflowException);
		assertEquals(1, LogFileManager.instance.getZipFiles().size());
		List<String> records = readRecords(zipDir + LogFileManager.instance.getZipFiles().get(0).getFileName());
		// The file must hold two records, and the second is exactly the exception as
		// Util.getUncaughtException formats it, including the throwing frame.
		assertEquals(2, records.size());
		assertEquals(Util.getUncaughtException(passedOn[0]), records.get(1));
		assertTrue(records.get(1).contains("at com.seltazo.sdk.bmtools.codec.FixedHeadCodec.decode"));
	}
}
