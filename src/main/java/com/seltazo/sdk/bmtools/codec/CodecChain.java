/*
 * Stacks codecs into one: encode passes data through each codec in constructor order, feeding each
 * the previous output, and decode applies their decodes from last to first so the layers come off
 * in reverse.
 */
package com.seltazo.sdk.bmtools.codec;

public class CodecChain implements Codec {

    private Codec[] codecs;

    @SafeVarargs
    public CodecChain(Class<? extends Codec> ... codecs) {
        this.codecs = new Codec[codecs.length];
        for (int i = 0; i < codecs.length; i++) {
            try {
                // Codecs are created through their no-argument constructors; if one fails, the
                // error is only printed and that slot stays null.
                this.codecs[i] = codecs[i].newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public byte[] encode(byte[] data) {
        byte[] encoded = data;
        for (int i = 0; i < codecs.length; i++) {
            encoded = codecs[i].encode(encoded);
        }
        return encoded;
    }

    @Override
    public byte[] decode(byte[] data) {
        byte[] decoded = data;
        for (int i = codecs.length - 1; i >= 0; i--) {
            decoded = codecs[i].decode(decoded);
        }
        return decoded;
    }

}
