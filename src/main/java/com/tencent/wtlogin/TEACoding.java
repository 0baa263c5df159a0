package com.tencent.wtlogin;

/**
 * TEA encryption (32 cycles, delta 0x9E3779B9, words big-endian) under a 16-byte key. encode pads
 * the data PKCS#7-style to a multiple of 8 bytes (1 to 8 bytes, each holding the pad length) and
 * chains the blocks CBC-style from a zero start block, so the same key and data always give the
 * same bytes.
 */
public class TEACoding {
    private static final int DELTA = 0x9E3779B9;
    private final int[] key = new int[4];

    public TEACoding(byte[] key) {
        if (key == null || key.length != 16) {
            throw new IllegalArgumentException("TEA key must be 16 bytes");
        }
        for (int i = 0; i < 4; i++) {
            this.key[i] = readInt(key, i * 4);
        }
    }

    public byte[] encode(byte[] data) {
        int pad = 8 - (data.length % 8);
        byte[] out = new byte[data.length + pad];
        System.arraycopy(data, 0, out, 0, data.length);
        for (int i = data.length; i < out.length; i++) {
            out[i] = (byte) pad;
        }
        int prev0 = 0;
        int prev1 = 0;
        for (int off = 0; off < out.length; off += 8) {
            int v0 = readInt(out, off) ^ prev0;
            int v1 = readInt(out, off + 4) ^ prev1;
            int sum = 0;
            for (int i = 0; i < 32; i++) {
                sum += DELTA;
                v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
                v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
            }
            writeInt(out, off, v0);
            writeInt(out, off + 4, v1);
            prev0 = v0;
            prev1 = v1;
        }
        return out;
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 255) << 24) | ((b[off + 1] & 255) << 16) | ((b[off + 2] & 255) << 8) | (b[off + 3] & 255);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
