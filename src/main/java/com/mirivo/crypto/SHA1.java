package com.mirivo.crypto;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Class to calculate SHA-1 message digests.
 */
public class SHA1
{
    /**
     * Calculate SHA-1 message digest.
     *
     * @param src Message contents.
     * @param offset Start offset message.
     * @param length Length of message.
     * @return SHA-1 digest if succeed or null otherwise.
     */
    public static byte[] calculate(byte[] src, int offset, int length)
    {
        try {
            MessageDigest hash = MessageDigest.getInstance("SHA1");
            hash.update(src, offset, length);
            return hash.digest();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calculate SHA-1 message digest.
     *
     * @param src Message contents.
     * @return SHA-1 digest if succeed or null otherwise.
     */
    public static byte[] calculate(byte[] src)
    {
        return calculate(src, 0, src.length);
    }

    /**
     * Calculate SHA-1 message digest.
     *
     * @param src Message contents.
     * @return SHA-1 digest if succeed or null otherwise.
     */
    public static byte[] calculate(ByteBuffer src)
    {
        try {
            MessageDigest hash = MessageDigest.getInstance("SHA1");
            hash.update(src);
            return hash.digest();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Verify SHA-1 message digest
     *
     * @param digest Digest to verify
     * @param src Source contents
     * @param offset Offset of the source contents
     * @param length Length of the source contents
     * @return True if verification succeed or false otherwise.
     */
    public static boolean verify(byte[] digest, byte[] src, int offset, int length)
    {
        byte[] tmp = calculate(src, offset, length);
        return Arrays.deepEquals(new Object[] {digest}, new Object[] {tmp});
    }
}
