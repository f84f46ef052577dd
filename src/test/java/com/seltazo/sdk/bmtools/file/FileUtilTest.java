/*
 * Checks the byte and file helpers: FileUtil copy, append and range reads; TypeTransform big- and
 * little-endian packing of ints and longs; and ZlibUtil compression and zip/unzip round trips. It
 * also covers several edge cases: truncated compressed input, a source path ending in a separator,
 * zipping a folder into itself, an archive that lists its folder entries, and leaked file
 * descriptors.
 */
package com.seltazo.sdk.bmtools.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sun.management.UnixOperatingSystemMXBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesAppendsAndReadsFiles() throws Exception {
		String src = tmp.getRoot() + "/voice.amr";
		String copy = tmp.getRoot() + "/copy.amr";
		// appendToFile creates the file on the first call and returns 0 on success. copyFile
		// returns the number of bytes copied, here 4 + 6 = 10, or -1 when the source is missing.
		assertEquals(0, FileUtil.appendToFile(src, "0123".getBytes()));
		assertEquals(0, FileUtil.appendToFile(src, "456789".getBytes()));
		assertEquals(10, FileUtil.copyFile(src, copy));
		assertEquals("0123456789", FileUtil.readTextFile(copy));
		// Both reads ask for 20 bytes from offset 7 of a 10-byte file. readFileRange clips this to
		// the three bytes "789", while readBytes returns null.
		assertArrayEquals("789".getBytes(), FileUtil.readFileRange(copy, 7, 20));
		assertNull(FileUtil.readBytes(copy, 7, 20));
		assertEquals(-1, FileUtil.copyFile(tmp.getRoot() + "/none", copy));
	}

	@Test
	public void convertsByteOrders() {
		byte[] be = TypeTransform.intToBytesBE(0x01020304);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, be);
		assertEquals(0x01020304, TypeTransform.readIntSafe(be, -1));
		// -2 written little-endian and read back is 0xfffffffe, the same int as -2.
		assertEquals(0xfffffffe, TypeTransform.readIntLEArray(TypeTransform.intToBytesLE(-2)));
		assertEquals(-1, TypeTransform.readIntChecked(be, 1, -1));
		// The top byte 0x81 has the sign bit set, so both long paths must keep every byte without
		// sign extension; little-endian order puts that byte last, at index 7.
		long value = 0x8102030405060708L;
		assertEquals(value, TypeTransform.readLongBEArray(TypeTransform.longToBytesBE(value)));
		assertEquals(value, TypeTransform.readLongLEArray(TypeTransform.longToBytesLE(value)));
		assertEquals((byte) 0x81, TypeTransform.longToBytesLE(value)[7]);
	}

	@Test
	public void compressesAndZipsRoundTrip() throws Exception {
		final byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++) {
			// i % 97 gives a repeating pattern that compresses well.
			data[i] = (byte) (i % 97);
		}
		final byte[] packed = ZlibUtil.compress(data);
		assertArrayEquals(data, ZlibUtil.decompress(packed));
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// Decompression runs on another thread under a 10 s limit, so if truncated input makes it
		// loop the test fails instead of hanging. Half the stream must decode to an empty array,
		// not null or an exception.
		byte[] truncated = executor.submit(new Callable<byte[]>() {
			@Override
			public byte[] call() {
				return ZlibUtil.decompress(Arrays.copyOf(packed, packed.length / 2));
			}
		}).get(10, TimeUnit.SECONDS);
		executor.shutdownNow();
		assertEquals(0, truncated.length);

		File src = tmp.newFolder("voice");
		new File(src, "sub").mkdir();
		Files.write(new File(src, "sub/a.amr").toPath(), data);
		Files.write(new File(src, "b.txt").toPath(), "你好".getBytes("UTF-8"));
		String zips = tmp.getRoot() + "/zips";
		String out = tmp.getRoot() + "/out";
		// Running the zip and unzip twice makes the second pass meet an archive and output folder
		// that already exist.
		for (int i = 0; i < 2; i++) {
			ZlibUtil.zip(src.getPath(), zips, "voice.zip");
			ZlibUtil.unzip(zips + "/voice.zip", out, true);
		}
		// Unzipped files land under a folder named after the archive, here voice.zip giving
		// out/voice, while the entry names themselves start below the source folder.
		assertArrayEquals(data, Files.readAllBytes(new File(out, "voice/sub/a.amr").toPath()));
		assertEquals("你好", new String(Files.readAllBytes(new File(out, "voice/b.txt").toPath()), "UTF-8"));

		// a source path ending in a separator names its entries alike
		ZlibUtil.zip(src.getPath() + File.separator, zips, "voice.zip");
		try (ZipFile zip = new ZipFile(zips + "/voice.zip")) {
			assertNotNull(zip.getEntry("sub/a.amr"));
		}
		// The output folder lies inside the source folder, so zipping must refuse with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ZlibUtil.zip(src.getPath() + File.separator, src.getPath(), "self.zip"));
		// an archive listing its folders unpacks into them, and leaves no file open
		File dirs = new File(zips, "dirs.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dirs))) {
			// The folder entry precedes its file; the try block closes the archive, which writes
			// the central directory.
			zip.putNextEntry(new ZipEntry("sub/"));
			zip.putNextEntry(new ZipEntry("sub/a.amr"));
			zip.write(data);
		}
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// The open-descriptor count must be the same before and after unzip, so every stream it
		// opens must be closed. The cast only works on Unix JVMs.
		long open = os.getOpenFileDescriptorCount();
		ZlibUtil.unzip(dirs.getPath(), out, true);
		assertEquals(open, os.getOpenFileDescriptorCount());
		assertArrayEquals(data, Files.readAllBytes(new File(out, "dirs/sub/a.amr").toPath()));
	}
}
