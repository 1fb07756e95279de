/*
 * Known-answer tests for the AES, triple DES, SHA-1 and SHA-256 helpers and for the TR-31 key
 * blocks built by TR31. Fixed vectors are compared byte for byte. For the key blocks, the test
 * rebuilds the block encryption and MAC keys with Bouncy Castle's CMAC, decrypts the block itself,
 * and checks the key, its length prefix and the MAC. The hex() helper is shared with DevicesTest.
 */
package com.mirivo;

import com.mirivo.crypto.AES;
import com.mirivo.crypto.SHA1;
import com.mirivo.crypto.SHA256;
import com.mirivo.crypto.TR31;
import com.mirivo.crypto.TripleDES;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class CryptoTest {

    /**
     * Spaces are dropped first so that vectors can be grouped. Each pair of hex digits becomes one
     * byte, e.g. "0a ff" gives {10, -1}, and an odd final digit is ignored.
     */
    static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static final byte[] FIPS_PLAIN = hex("00112233445566778899aabbccddeeff");

    @Test
    public void aesKnownAnswers() {
        byte[] key128 = hex("000102030405060708090a0b0c0d0e0f");
        byte[] key256 = hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
        // The same plaintext is encrypted under a 128-bit and a 256-bit key, and the 256-bit
        // result is also decrypted back.
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), AES.encryptECB(key128, FIPS_PLAIN));
        assertArrayEquals(hex("8ea2b7ca516745bfeafc49904b496089"), AES.encryptECB(key256, FIPS_PLAIN));
        assertArrayEquals(FIPS_PLAIN, AES.decryptECB(key256, hex("8ea2b7ca516745bfeafc49904b496089")));

        byte[] key = hex("2b7e151628aed2a6abf7158809cf4f3c");
        byte[] iv = hex("000102030405060708090a0b0c0d0e0f");
        byte[] plain = hex("6bc1bee22e409f96e93d7e117393172a ae2d8a571e03ac9c9eb76fac45af8e51");
        byte[] cipher = hex("7649abac8119b246cee98e9b12e9197d 5086cb9b507219ee95db113a917678b2");
        // Two 16-byte blocks exercise the chaining from block to block, and the output keeps the
        // input length, so no padding is added.
        assertArrayEquals(cipher, AES.encryptCBC(key, iv, plain));
        assertArrayEquals(plain, AES.decryptCBC(key, iv, cipher));
    }

    @Test
    public void tripleDesAndDigestKnownAnswers() {
        byte[] key = hex("0123456789ABCDEF 23456789ABCDEF01 456789ABCDEF0123");
        // The 24-character text is exactly three 8-byte DES blocks, so the ciphertext is 24 bytes
        // with no padding.
        byte[] plain = "The qufck brown fox jump".getBytes(StandardCharsets.US_ASCII);
        byte[] cipher = hex("A826FD8CE53B855F CCE21C8112256FE6 68D5C05DD9B6B900");
        assertArrayEquals(cipher, TripleDES.encryptECB(key, plain));
        assertArrayEquals(plain, TripleDES.decryptECB(key, cipher));

        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(hex("a9993e364706816aba3e25717850c26c9cd0d89d"), SHA1.calculate(abc));
        assertArrayEquals(hex("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"), SHA256.calculate(abc));
        // verify() is checked against a digest just computed from the same three bytes.
        assertEquals(true, SHA256.verify(SHA256.calculate(abc), abc, 0, 3));
    }

    @Test
    public void tr31VersionBBlockLayout() {
        byte[] bpk = hex("89E88CF7931444F334BD7547FC3F380C");
        // With a 16-byte key, the 80 characters are a 16-character header, 48 hex digits for 24
        // encrypted bytes and 16 hex digits for an 8-byte MAC. That is why everything after the
        // header is 64 hex digits. The encrypted bytes hold a 2-byte length and the key, padded to
        // whole 8-byte blocks.
        byte[] block = TR31.create(bpk, "P0", "T", "E", "00", "E", hex("F039121BEC83D26B169BDCD5B22AAF8F"));
        String text = new String(block, StandardCharsets.US_ASCII);
        assertEquals(80, block.length);
        // The header is "B", then the total length 0080 matching block.length, then the five text
        // arguments in order, then "0000".
        assertEquals("B0080P0TE00E0000", text.substring(0, 16));
        assertEquals(true, text.substring(16).matches("[0-9A-F]{64}"));

        // A triple-length key gets its own length field and is encrypted whole, with the MAC as IV.
        byte[] kb = hex("0123456789ABCDEF FEDCBA9876543210 89ABCDEF01234567");
        text = new String(TR31.create(bpk, "P0", "T", "E", "00", "E", kb), StandardCharsets.US_ASCII);
        // 96 = 16 header characters, 64 hex digits for 32 encrypted bytes (a 2-byte length plus
        // the 24 key bytes, padded), and 16 hex digits for the MAC.
        assertEquals("B0096P0TE00E0000", text.substring(0, 16));
        // The block encryption key is two 8-byte triple-DES CMACs under the protection key, over
        // inputs that differ only in their first byte, joined into 16 bytes.
        byte[] kbek = Arrays.copyOf(cmacTdes(bpk, hex("0100000000000080")), 16);
        System.arraycopy(cmacTdes(bpk, hex("0200000000000080")), 0, kbek, 8, 8);
        CBCBlockCipher cbc = new CBCBlockCipher(new DESedeEngine());
        // The last 16 hex digits, the MAC, serve as IV; digits 16 to 80 are the ciphertext, which
        // is decrypted in place one 8-byte block at a time.
        cbc.init(false, new ParametersWithIV(new KeyParameter(kbek), hex(text.substring(80))));
        byte[] padded = hex(text.substring(16, 80));
        for (int i = 0; i < padded.length; i += 8) {
            cbc.processBlock(padded, i, padded, i);
        }
        // The first two bytes give the key length in bits, 0x00C0 = 192 for the 24-byte key, and
        // the key itself follows.
        assertArrayEquals(new byte[]{0, (byte) 0xC0}, Arrays.copyOf(padded, 2));
        assertArrayEquals(kb, Arrays.copyOfRange(padded, 2, 26));
    }

    /**
     * Triple-DES CMAC, whose output is one 8-byte cipher block; cmac below is the AES form with a
     * 16-byte output.
     */
    private static byte[] cmacTdes(byte[] key, byte[] data) {
        CMac mac = new CMac(new DESedeEngine());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[8];
        mac.doFinal(out, 0);
        return out;
    }

    private static byte[] cmac(byte[] key, byte[] data) {
        CMac mac = new CMac(AESEngine.newInstance());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[16];
        mac.doFinal(out, 0);
        return out;
    }

    /** TR-31 key derivation for an AES-256 key block protection key. */
    private static byte[] derive(byte[] bpk, int usage) {
        // The two inputs differ only in their first byte, and their 16-byte CMACs are concatenated
        // into the 32-byte key. The test uses usage 0 for the key that decrypts and usage 1 for
        // the MAC key.
        byte[] first = cmac(bpk, new byte[]{1, 0, (byte) usage, 0, 0, 4, 1, 0});
        byte[] second = cmac(bpk, new byte[]{2, 0, (byte) usage, 0, 0, 4, 1, 0});
        byte[] key = Arrays.copyOf(first, 32);
        System.arraycopy(second, 0, key, 16, 16);
        return key;
    }

    @Test
    public void tr31VersionDBlockWithKsnCarriesTheRightMac() {
        byte[] bpk = hex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
        byte[] kb = hex("F039121BEC83D26B169BDCD5B22AAF8F");
        byte[] block = TR31.createAES(42L, bpk, "B1", "A", "N", "00", "E", kb, hex("FFFF9876543210E0"));
        String text = new String(block, StandardCharsets.US_ASCII);
        // 132 = 36 header characters including the optional block, 64 hex digits for 32 encrypted
        // bytes, and 32 hex digits for a 16-byte MAC.
        assertEquals(132, block.length);
        // After "D" and the length 0132 come the five text arguments, then "01" where the version
        // B header had "00", since one optional block follows.
        assertEquals("D0132B1AN00E0100", text.substring(0, 16));
        // The optional block is 20 characters: a two-character id, its length 14 in hex, and the
        // 16 hex digits of the value passed as the last argument.
        assertEquals("2014FFFF9876543210E0", text.substring(16, 36));

        byte[] header = text.substring(0, 36).getBytes(StandardCharsets.US_ASCII);
        byte[] mac = hex(text.substring(100));
        // The encrypted part is digits 36 to 100, decrypted with the MAC as IV; the 16-byte key
        // gives the length prefix 0x0080 = 128 bits.
        byte[] padded = AES.decryptCBC(derive(bpk, 0), mac, hex(text.substring(36, 100)));
        assertArrayEquals(new byte[]{0, (byte) 0x80}, Arrays.copyOf(padded, 2));
        assertArrayEquals(kb, Arrays.copyOfRange(padded, 2, 18));

        byte[] macked = Arrays.copyOf(header, header.length + padded.length);
        System.arraycopy(padded, 0, macked, header.length, padded.length);
        // The MAC covers the whole header, optional block included, followed by the decrypted
        // padded key data, not the ciphertext.
        assertArrayEquals(cmac(derive(bpk, 1), macked), mac);

        try {
            TR31.createAES(42L, new byte[20], "B1", "A", "N", "00", "E", kb, null);
            fail();
        } catch (IllegalArgumentException expected) {
            // a protection key AES cannot take yields no block
        }
    }
}
