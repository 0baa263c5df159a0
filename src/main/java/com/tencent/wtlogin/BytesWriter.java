package com.tencent.wtlogin;

import java.io.ByteArrayOutputStream;

/**
 * Collects ints, shorts and byte arrays, big-endian (high byte first), into one byte array.
 */
public class BytesWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeInt(int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /**
     * Writes the low 16 bits of value.
     */
    public void writeShort(int value) {
        out.write(value >>> 8);
        out.write(value);
    }

    /**
     * A null array writes nothing.
     */
    public void write(byte[] data) {
        if (data != null) {
            out.write(data, 0, data.length);
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
