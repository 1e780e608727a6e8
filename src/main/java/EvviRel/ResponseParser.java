/*
 * Static helpers that read and write big-endian integers, floats and hex text as bytes; the class
 * holds no state and cannot be instantiated.
 */
package EvviRel;

/**
 * Big-endian helpers for the bytes sent to and received from the PLC.
 */
final class ResponseParser {

    private ResponseParser() {
    }

    static int readUnsignedWord(byte[] data, int pos) {
        // High byte first: {0x01, 0x80} gives 384.
        return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    }

    static int readUnsignedByte(byte[] data, int pos) {
        return data[pos] & 0xFF;
    }

    /**
     * The text is read as hex digits, so "42" gives 0x42.
     */
    static byte hexStringToByte(String value) {
        // A parsed value above FF is cut to its low byte by the cast.
        return (byte) Integer.parseInt(value, 16);
    }

    static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    static byte[] intToFourBytes(int value) {
        return intToBytes(value);
    }

    static byte[] intToTwoBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    static byte[] longToFourBytes(long value) {
        // Keeps only the low 32 bits of the long.
        return intToBytes((int) value);
    }

    static byte[] longToBytes(long value) {
        byte[] result = new byte[8];
        for (int i = 7; i >= 0; i--) {
            result[i] = (byte) value;
            value >>= 8;
        }
        return result;
    }

    /**
     * IEEE 754 single precision.
     */
    static byte[] floatToBytes(float value) {
        return intToBytes(Float.floatToIntBits(value));
    }
}
