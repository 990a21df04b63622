/*
 * Converts between byte arrays and integers in little-endian and big-endian order, joins byte
 * arrays, and splits a byte into bit flags. Every reader masks each byte with 0xff before
 * shifting, because Java bytes are signed and would otherwise spread 1 bits over the high part.
 */
package com.torvolin.smartfeeder.common.utils;

import java.util.List;

public class DataConvertUtils {
    /**
     * 2个（小端字节序，左低右高）字节组合成short
     *
     * @param data   byte数组
     * @param offset 起点位置
     * @return short
     */
    public static short getShortLowFirst(byte[] data, int offset) {
        // Example: {0x34, 0x12} at offset 0 gives 0x1234. The byte at offset + 1 must exist.
        int h = (data[offset + 1] << 8) & 0xff00;
        int l = data[offset] & 0xff;
        return (short) (h | l);
    }

    /**
     * 取一个byte
     */
    public static byte getByteLowFirst(byte[] data, int offset) {
        return (byte) (data[offset] & 0xff);
    }

    /**
     * 4个（小端字节序，左低右高）字节组合成int
     */
    public static int getIntLowFirst(byte[] data, int offset) {
        // Example: {0x78, 0x56, 0x34, 0x12} gives 0x12345678; a top byte of 0x80 or more yields a
        // negative int.
        int byte0 = (data[offset] & 0xff);
        int byte1 = (data[offset + 1] & 0xff) << 8;
        int byte2 = (data[offset + 2] & 0xff) << 16;
        int byte3 = (data[offset + 3] & 0xff) << 24;
        return byte0 | byte1 | byte2 | byte3;
    }

    /**
     * 4个（大端字节序，高左低右）字节组合成int
     */
    public static int getIntHighFirst(byte[] data, int offset) {
        // The same bytes read high first: {0x12, 0x34, 0x56, 0x78} gives 0x12345678.
        int byte0 = (data[offset] & 0xff) << 24;
        int byte1 = (data[offset + 1] & 0xff) << 16;
        int byte2 = (data[offset + 2] & 0xff) << 8;
        int byte3 = (data[offset + 3] & 0xff);
        return byte0 | byte1 | byte2 | byte3;
    }

    /**
     * short -> 2 个byte（小端）
     */
    public static byte[] getBytesLowFirst(short value) {
        byte[] b = new byte[2];
        // The shift sign-extends a negative short, but the mask keeps only bits 8 to 15, so 0x1234
        // becomes {0x34, 0x12}.
        b[1] = (byte) (value >> 8 & 0xff);
        b[0] = (byte) (value & 0xff);
        return b;
    }

    /**
     * int->4个byte（小端）
     */
    public static byte[] getBytesLowFirst(int value) {
        byte[] b = new byte[4];
        // Index 0 holds the lowest byte, so 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
        b[3] = (byte) (value >> 24 & 0xff);
        b[2] = (byte) (value >> 16 & 0xff);
        b[1] = (byte) (value >> 8 & 0xff);
        b[0] = (byte) (value & 0xff);
        return b;
    }

    public static byte[] getBytesHighFist(int value) {
        byte[] b = new byte[4];
        // Mirrors the little-endian writer: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
        b[0] = (byte) (value >> 24 & 0xff);
        b[1] = (byte) (value >> 16 & 0xff);
        b[2] = (byte) (value >> 8 & 0xff);
        b[3] = (byte) (value & 0xff);
        return b;
    }

    /**
     * byte数组填充到另一个数组
     */
    public static void mergeBytes(byte[] data0, byte[] data1, int firstPosition) {
        // Writes data1 into data0 in place, starting at firstPosition. System.arraycopy throws if
        // data1 would run past the end of data0.
        System.arraycopy(data1, 0, data0, firstPosition, data1.length);
    }

    public static byte[] mergeBytes(byte[]... data) {
        // The first pass sizes the result, and the second copies each array directly after the
        // previous one. {1, 2} and {3} give {1, 2, 3}, and passing no arrays gives an empty
        // result.
        int byteSize = 0;
        for (byte[] datum : data) {
            byteSize += datum.length;
        }
        byte[] bytes = new byte[byteSize];
        int startPutPosition = 0;
        for (byte[] datum : data) {
            System.arraycopy(datum, 0, bytes, startPutPosition, datum.length);
            startPutPosition += datum.length;
        }
        return bytes;
    }

    public static byte[] mergeBytes(List<byte[]> data) {
        // Same two passes over the list, in list order.
        int byteSize = 0;
        for (byte[] datum : data) {
            byteSize += datum.length;
        }
        byte[] bytes = new byte[byteSize];
        int startPutPosition = 0;
        for (byte[] datum : data) {
            System.arraycopy(datum, 0, bytes, startPutPosition, datum.length);
            startPutPosition += datum.length;
        }
        return bytes;
    }


    public static boolean[] getBooleanArray(byte b) {
        boolean[] array = new boolean[8];
        // Fills from index 7 down, so index 0 holds the most significant bit: 0x05 gives false
        // five times, then true, false, true.
        for (int i = 7; i >= 0; i--) {
            array[i] = (b & 1) == 1;
            b = (byte) (b >> 1);
        }
        return array;
    }

    public static boolean getBoolean(byte b, int position) {
        // Position counts from the least significant bit, the opposite order to getBooleanArray,
        // so getBoolean(b, 0) equals getBooleanArray(b)[7].
        return (b >> position & 1) == 1;
    }
}
