/*
 * Wraps the standard AES cipher in static helpers for ECB and CBC without padding, creating a
 * fresh Cipher on each call. The two-argument CBC methods pass a zeroed IV, so their encrypt and
 * decrypt outputs pair up. Any exception is printed and turned into a null return, so callers must
 * check for null.
 */
package com.mirivo.crypto;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption and decryption functions.
 */
public final class AES
{
    public static byte[] encryptECB(byte[] key, byte[] message)
    {
        String algorithm = "AES";

        try
        {
            // The key must be 16, 24 or 32 bytes long. Other lengths are rejected by init, not by
            // this constructor.
            SecretKey keySpec = new SecretKeySpec(key, algorithm);
            // NoPadding means the message length must be a multiple of 16 bytes. For example, a
            // 20-byte message makes doFinal throw, and the method returns null.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return cipher.doFinal(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] encryptCBC(byte[] key, byte[] iv, byte[] message)
    {
        String algorithm = "AES";

        try
        {
            // The IV must be 16 bytes, the AES block size, or init rejects it.
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKey keySpec = new SecretKeySpec(key, algorithm);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] encryptCBC(byte[] key, byte[] message)
    {
        // This is the same zeroed 16-byte IV that decryptCBC(key, message) builds, so its output
        // decrypts there.
        byte[] iv = new byte[16];
        return encryptCBC(key, iv, message);
    }

    public static byte[] decryptECB(byte[] key, byte[] message)
    {
        String algorithm = "AES";

        try
        {
            SecretKey keySpec = new SecretKeySpec(key, algorithm);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return cipher.doFinal(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] decryptCBC(byte[] key, byte[] iv, byte[] message)
    {
        String algorithm = "AES";

        try
        {
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKey keySpec = new SecretKeySpec(key, algorithm);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // With no padding to strip, the output is exactly as long as the input.
            return cipher.doFinal(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] decryptCBC(byte[] key, byte[] message)
    {
        byte[] iv = new byte[16];
        return decryptCBC(key, iv, message);
    }
}
