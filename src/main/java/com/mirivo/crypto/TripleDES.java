/*
 * Wraps the JCE DESede cipher to encrypt and decrypt raw Triple DES blocks in ECB and CBC modes,
 * without padding. Every method first passes the key through alignKey, which turns a 16-byte
 * two-key value into the 24-byte form, and then builds a new Cipher for that call. Because
 * NoPadding is used, the data length must be a multiple of the 8-byte block. Any exception from
 * key setup or the cipher is printed, and the method then returns null instead of throwing, so
 * callers must check for null.
 */
package com.mirivo.crypto;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TripleDES
{
    /**
     * Expands a 16-byte key K1|K2 to 24 bytes K1|K2|K1 by copying its first 8 bytes again at the
     * end, so bytes 0..15 become 0..15 followed by 0..7. A key of any other length comes back as
     * the same array, unchanged, and the key provider decides whether to accept it.
     */
    public static byte[] alignKey(byte[] key)
    {
        if (key.length == 16)
        {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            key = k;
        }
        return key;
    }

    public static byte[] encryptECB(byte[] key, byte[] data)
    {
        key = alignKey(key);
        byte[] result = null;
        try
        {
            SecretKeySpec sk = new SecretKeySpec(key, "DESede");
            // With NoPadding, doFinal fails on data whose length is not a multiple of 8, which
            // ends in the catch below and a null result.
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, sk);
            result = cipher.doFinal(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] decryptECB(byte[] key, byte[] data)
    {
        key = alignKey(key);
        byte[] result = null;
        try
        {
            SecretKeySpec sk = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, sk);
            result = cipher.doFinal(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] encryptCBC(byte[] key, byte[] iv, byte[] data)
    {
        key = alignKey(key);
        byte[] result = null;
        try
        {
            // The IV must be exactly 8 bytes, the DES block size; otherwise init throws and the
            // method returns null.
            AlgorithmParameterSpec spec = new IvParameterSpec(iv);
            SecretKeySpec sk = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, sk, spec);
            result = cipher.doFinal(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses a new 8-byte IV of zeros, the same IV the two-argument decryptCBC uses, so output from
     * this method decrypts with that one.
     */
    public static byte[] encryptCBC(byte[] key, byte[] data)
    {
        byte[] IV = new byte[8];
        return encryptCBC(key, IV, data);
    }

    public static byte[] decryptCBC(byte[] key, byte[] iv, byte[] data)
    {
        key = alignKey(key);
        byte[] result = null;
        try
        {
            AlgorithmParameterSpec spec = new IvParameterSpec(iv);
            SecretKeySpec sk = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, sk, spec);
            result = cipher.doFinal(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] decryptCBC(byte[] key, byte[] iv, byte[] data, int offset, int count)
    {
        key = alignKey(key);
        byte[] result = null;
        try
        {
            AlgorithmParameterSpec spec = new IvParameterSpec(iv);
            SecretKeySpec sk = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, sk, spec);
            // Only the count bytes starting at offset are decrypted, so count must be a multiple
            // of 8 and offset plus count must stay inside data.
            result = cipher.doFinal(data, offset, count);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pairs with the two-argument encryptCBC through the same IV of zeros.
     */
    public static byte[] decryptCBC(byte[] key, byte[] data)
    {
        byte[] IV = new byte[8];
        return decryptCBC(key, IV, data);
    }

    public static byte[] decryptCBC(byte[] key, byte[] data, int offset, int count)
    {
        byte[] IV = new byte[8];
        return decryptCBC(key, IV, data, offset, count);
    }
}
