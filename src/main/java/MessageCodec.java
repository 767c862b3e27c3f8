/**
 * Turns ints and floats into packet bytes and back, four bytes each, big-endian.
 */
public final class MessageCodec {
    /**
     * Encode an int.
     *
     * @param value the int
     * @return four bytes
     */
    static byte[] encodeInt(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Decode the int in bytes 0 to 3.
     *
     * @param data the bytes
     * @return the int
     */
    static int decodeInt(byte[] data) {
        return decodeInt(data, 0);
    }

    /**
     * Encode floats, each by Float.floatToIntBits.
     *
     * @param values the floats
     * @return four bytes a float
     */
    static byte[] encodeFloats(float[] values) {
        byte[] data = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(encodeInt(Float.floatToIntBits(values[i])), 0, data, i * 4, 4);
        }
        return data;
    }

    /**
     * Decode floats, four bytes each.
     *
     * @param data the bytes
     * @return the floats
     */
    static float[] decodeFloats(byte[] data) {
        float[] values = new float[data.length / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.intBitsToFloat(decodeInt(data, i * 4));
        }
        return values;
    }

    /**
     * Decode the int at an offset.
     *
     * @param data   the bytes
     * @param offset the first byte
     * @return the int
     */
    private static int decodeInt(byte[] data, int offset) {
        return (data[offset] << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }
}
