/*
 * Stand-in for the hardware framework that the drivers are written against: a small working
 * replacement with only the members the project calls. It is not the framework itself.
 */
package ru.torteza.io;

import java.util.List;

public final class ByteUtil {
    private ByteUtil() {
    }

    public static byte toByte(int value) {
        return (byte) value;
    }

    /**
     * Unsigned value of the byte: 0xFF gives 255.
     */
    public static int toInt(byte value) {
        return value & 0xFF;
    }

    public static byte[] union(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] res = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, res, offset, part.length);
            offset += part.length;
        }
        return res;
    }

    /**
     * Hex pairs split by a space, e.g. "9F 02".
     */
    public static String toString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Throws IndexOutOfBoundsException when the piece does not lie within the data.
     */
    public static byte[] getPiece(byte[] data, int offset, int length) {
        byte[] res = new byte[length];
        System.arraycopy(data, offset, res, 0, length);
        return res;
    }

    public static byte[] toByteArray(List<Byte> list) {
        byte[] res = new byte[list.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = list.get(i);
        }
        return res;
    }

    public static final class BigEndian {
        private BigEndian() {
        }

        public static int getInt(byte[] data, int offset, int length) {
            int res = 0;
            for (int i = 0; i < length; i++) {
                res = (res << 8) | toInt(data[offset + i]);
            }
            return res;
        }

        public static byte[] store(int value, int length) {
            byte[] res = new byte[length];
            for (int i = length - 1; i >= 0; i--, value >>>= 8) {
                res[i] = (byte) value;
            }
            return res;
        }
    }
}
