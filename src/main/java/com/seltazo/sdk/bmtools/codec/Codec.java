/*
 * Contract for reversible byte transforms, where decode undoes encode.
 */
package com.seltazo.sdk.bmtools.codec;

public interface Codec {
    byte[] encode(byte[] data);
    byte[] decode(byte[] data);
}
