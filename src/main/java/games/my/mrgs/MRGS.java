/*
 * Holds two static helpers: a repeating-key XOR transform and a clock in Unix seconds.
 */
package games.my.mrgs;

/**
 * Small static helpers shared by the SDK's modules.
 */
public final class MRGS {
    private MRGS() {
    }

    /**
     * XORs each byte with the key, repeated over the data's length.
     */
    public static byte[] encode(byte[] data, byte[] key) {
        if (data == null) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key index wraps around: with a 3-byte key, data bytes 0 to 6 use key bytes 0, 1,
            // 2, 0, 1, 2, 0.
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    /**
     * Undoes encode with the same key (XOR is its own inverse); null only for null data.
     */
    public static byte[] decode(byte[] data, byte[] key) {
        return encode(data, key);
    }

    /**
     * The current time in whole seconds since the epoch.
     */
    public static long timeUnix() {
        // Integer division drops the remainder, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }
}
