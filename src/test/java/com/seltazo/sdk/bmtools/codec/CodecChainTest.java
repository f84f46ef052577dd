/*
 * Checks CodecChain framing: AesCipher output wrapped by LengthPrefixCodec's 2-byte length and
 * FixedHeadCodec's 4-byte head must decode back to the input. A record with a ciphertext cut short
 * must decode to null, and LengthPrefixCodec alone must carry a 40000-byte payload.
 */
package com.seltazo.sdk.bmtools.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric, so the native library is loaded in the same class loader as in the other SDK tests.
@RunWith(RobolectricTestRunner.class)
public class CodecChainTest {

	@Test
	public void recordRoundTripsAndBrokenRecordIsRejected() {
		Codec chain = new CodecChain(AesCipher.class, LengthPrefixCodec.class, FixedHeadCodec.class);
		byte[] data = "一条日志 record".getBytes();

		byte[] record = chain.encode(data);
		byte[] cipher = new AesCipher().encode(data);
		// 4-byte head, 2-byte length, then the AES-CBC ciphertext (padded to 16-byte blocks)
		assertArrayEquals(new FixedHeadCodec().getHead(), Arrays.copyOf(record, 4));
		assertEquals(cipher.length, ByteBuffer.wrap(record, 4, 2).getShort());
		// The input is 19 bytes in UTF-8 (four 3-byte characters, a space and six letters), padded
		// to two 16-byte blocks: 32.
		assertEquals(32, cipher.length);
		assertArrayEquals(cipher, Arrays.copyOfRange(record, 6, record.length));
		assertArrayEquals(data, chain.decode(record));

		// a ciphertext cut short of a whole block no longer decrypts
		byte[] broken = Arrays.copyOf(record, record.length - 1);
		// Dropping the last byte while lowering the length field by one keeps the frame
		// consistent, so only the 31-byte ciphertext, short of a whole block, leads to null.
		broken[5]--;
		assertNull(chain.decode(broken));

		// lengths up to 65535 fit the UInt16 length
		byte[] big = new byte[40000];
		big[39999] = 7;
		byte[] framed = new LengthPrefixCodec().encode(big);
		// 40000 payload bytes plus the 2-byte length make 40002.
		assertEquals(40002, framed.length);
		assertArrayEquals(big, new LengthPrefixCodec().decode(framed));
	}
}
