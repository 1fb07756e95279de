/*
 * Builds key blocks that wrap a binary key under a block protection key (BPK): version 'B' uses
 * triple DES and version 'D' uses AES. Each path writes an ASCII header and derives separate
 * encryption and MAC keys from the BPK through CMAC-style subkey derivation. It then computes a
 * MAC over the header plus the plaintext key data, and CBC-encrypts the key data with that MAC as
 * the IV. The result is one byte array: the header, then the encrypted key data and the MAC, both
 * in uppercase hex.
 */
package com.mirivo.crypto;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TR31 {
	
	/**
	 * Block size in bytes for AES; also the length of the all-zero IV and of the K0, K1 and K2
	 * subkeys on the AES path.
	 */
	static private final int 		AES_BLOCK_SIZE = 16;
		
	static private void memclr(byte[] buf, int offset, int size) {
		while (size-- > 0) {
			buf[offset++] = 0;
		}
	}

	/**
	 * Shifts a byte range left by one bit as one big-endian number: each byte is shifted and then
	 * takes in the top bit of the byte after it. The += acts as an OR because the shift has just
	 * left the low bit at zero. The top bit of the first byte is lost, so callers test it before
	 * calling.
	 */
	static private void memshl1(byte[] buf, int offset, int size) {
		if (size > 0) {
			buf[offset++] <<= 1;
			while (--size > 0) {
				buf[offset - 1] += (buf[offset] & 0xFF) >> 7;
				buf[offset++] <<= 1;
			}
		}
	}

	static private void memxor(byte[] buf1, int offset1, byte[] buf2, int offset2, int size) {
		while (size-- > 0) {
			buf1[offset1++] ^= buf2[offset2++];
		}
	}

	/**
	 * Arguments follow C order, destination first, which is the reverse of System.arraycopy.
	 */
	static private void memcpy(byte[] buf1, int offset1, byte[] buf2, int offset2, int size) {
		System.arraycopy(buf2, offset2, buf1, offset1, size);
	}

	/**
	 * Doubles a block in the CMAC sense. It shifts the whole array left one bit, pulling in each
	 * next byte's top bit, and XORs 0x87 into the last byte if the bit shifted out of k[0] was
	 * set. For a 16-byte k of 0x80 followed by zeros, the shift gives all zeros and the result
	 * ends in 0x87. A new array is returned and k is left unchanged.
	 */
	static private byte[] doubleSubKey(byte[] k) {
		byte r [] = new byte[k.length];
		
		final byte C = (byte) 0x87;

		final boolean msb = ((k[0] & 0x80) != 0);
		for (int i = 0; i < k.length; i++) {
			r[i] = (byte) (k[i] << 1);
			if (i + 1 < k.length && (k[i + 1] & 0x80) != 0) {
				r[i] |= 1;
			}
		}
		if (msb) {
			r[r.length - 1] ^= C;
		}

		return r;
	}
	
	/**
	 * Encrypts size bytes with DESede in ECB mode, so size must be a multiple of 8. When kb is
	 * shorter than 24 bytes, its first 16 key bytes are laid out as K1||K2||K1 to make the 24-byte
	 * key the cipher takes; otherwise 24 bytes are copied. Callers pass the same array as src and
	 * dst to encrypt in place.
	 */
	static private void encrypt3DES(byte[] dst, int dst_offset, byte[] src,
			int src_offset, int size, byte[] kb, int kbkey_offset) 
	{
		final byte[] key = new byte[24];
		
		if (kb.length < 24) {
			memcpy(key, 0, kb, kbkey_offset, 16);
			memcpy(key, 16, kb, kbkey_offset, 8);
		} else {		
			memcpy(key, 0, kb, kbkey_offset, 24);
		}

		try {		
			SecretKey secretKey = new SecretKeySpec(key, "DESede");
			
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, secretKey);
			c.doFinal(src, src_offset, size, dst, dst_offset);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The expanded key copy is wiped whether or not encryption succeeds.
			memclr(key, 0, key.length);
		}		
	}

	/**
	 * AES in CBC mode with a zero IV and no padding; for a single 16-byte block this equals plain
	 * AES of that block. The key length picks AES-128, 192 or 256, and size must be a multiple of
	 * 16.
	 */
	static private void encryptAES(
			byte[] dst, int dst_offset,
			byte[] src, int src_offset, int size, 
			byte[] kbkey)
	{
		try {		
			SecretKey secretKey = new SecretKeySpec(kbkey, "AES");
			
			Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		    IvParameterSpec iv = new IvParameterSpec(new byte[AES_BLOCK_SIZE]);
			c.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			c.doFinal(src, src_offset, size, dst, dst_offset);		
		} catch (Exception e) {
			// A block built without this step would carry zero keys and plain key data.
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Returns K1||K2 for 3DES CMAC. K1 is the encryption of an all-zero 8-byte block, shifted left
	 * one bit, with 0x1B XORed into its last byte when the bit shifted out was set. K2 is K1 put
	 * through the same step. The top bit is tested before memshl1 drops it.
	 */
	static private byte[] deriveCMACSubkey(byte[] bpk) {
		byte[] buf = new byte[16];

		final byte R64 = 0x1B;

		// Encrypt buf with BPK
		encrypt3DES(buf, 0, buf, 0, 8, bpk, 0);

		// Generate K1
		if ((buf[0] & 0x80) != 0) { // MSB(0) == 1
			memshl1(buf, 0, 8);
			buf[7] ^= R64;
		} else {
			memshl1(buf, 0, 8);
		}

		// K1 is copied to the upper half so that the second doubling works on the copy and bytes 0
		// to 7 keep K1.
		memcpy(buf, 8, buf, 0, 8);

		// Generate K2
		if ((buf[8] & 0x80) != 0) { // MSB(K1) == 1
			memshl1(buf, 8, 8);
			buf[15] ^= R64;
		} else {
			memshl1(buf, 8, 8);
		}

		return buf;
	}
	
	/**
	 * Only K1 is kept: it is copied over K2, then each half is XORed with its own constants and
	 * 3DES-encrypted under the BPK. The halves differ only in the first byte's constant (0x01
	 * against 0x02), so they encrypt to two different 8-byte values that form a two-key 3DES key.
	 */
	private static byte[] deriveKeyBlockEncryptionKey(byte[] bpk) {
		byte[] buf = deriveCMACSubkey(bpk);

		memcpy(buf, 8, buf, 0, 8);

		buf[0] ^= 0x01; // Bit 1 of the leftmost byte
		buf[7] ^= 0x80; // Bit 8 of the rightmost byte
		encrypt3DES(buf, 0, buf, 0, 8, bpk, 0);
		buf[8] ^= 0x02; // Bit 2 of the leftmost byte
		buf[15] ^= 0x80; // Bit 8 of the rightmost byte
		encrypt3DES(buf, 8, buf, 8, 8, bpk, 0);

		return buf;
	}
	
	/**
	 * Same steps as deriveKeyBlockEncryptionKey, except for the extra 0x01 XORed into byte 2 of
	 * each half, which makes the MAC key differ from the encryption key derived from the same BPK.
	 */
	private static byte[] deriveKeyBlockMACKey(byte[] bpk) {
		byte[] buf = deriveCMACSubkey(bpk);

		memcpy(buf, 8, buf, 0, 8);

		buf[0] ^= 0x01; // Bit 1 of the leftmost byte
		buf[2] ^= 0x01; // Bit 1 of the 3rd byte from the left
		buf[7] ^= 0x80; // Bit 8 of the rightmost byte
		encrypt3DES(buf, 0, buf, 0, 8, bpk, 0);
		buf[8] ^= 0x02; // Bit 2 of the leftmost byte
		buf[10] ^= 0x01; // Bit 1 of the 3rd byte from the left
		buf[15] ^= 0x80; // Bit 8 of the rightmost byte
		encrypt3DES(buf, 8, buf, 8, 8, bpk, 0);

		return buf;
	}
	
	/**
	 * K0 is the BPK's encryption of a zero block, doubled twice to reach K2; each 16-byte table is
	 * XORed with K2 and encrypted under the BPK. The two tables differ only in their first byte.
	 * Joining the two results gives 32 bytes for any BPK length, which later runs as an AES-256
	 * key.
	 */
	private static byte[] deriveKeyBlockEncryptionKeyAES(byte[] key) {		
		final byte[] key_block_encrypt_subkey_1 = {
			0x01, 0x00, 0x00, 0x00, 0x00, 0x04, 0x01, 0x00,
			-0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
		};
		
		final byte[] key_block_encrypt_subkey_2 = {
			0x02, 0x00, 0x00, 0x00, 0x00, 0x04, 0x01, 0x00,
			-0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
		};

		byte[] K0 = new byte[AES_BLOCK_SIZE]; 
		encryptAES(K0, 0, K0, 0, K0.length, key);
		byte[] K1 = doubleSubKey(K0);
		byte[] K2 = doubleSubKey(K1);

		byte subkey_1_K2[] = new byte[key_block_encrypt_subkey_1.length];
		memcpy(subkey_1_K2, 0, key_block_encrypt_subkey_1, 0, key_block_encrypt_subkey_1.length);
		memxor(subkey_1_K2, 0, K2, 0, K2.length);
		byte enc_subkey_1[] = new byte[subkey_1_K2.length]; 
		encryptAES(enc_subkey_1, 0, subkey_1_K2, 0, subkey_1_K2.length, key);

		byte subkey_2_K2[] = new byte[key_block_encrypt_subkey_2.length];
		memcpy(subkey_2_K2, 0, key_block_encrypt_subkey_2, 0, key_block_encrypt_subkey_2.length);
		memxor(subkey_2_K2, 0, K2, 0, K2.length);
		byte enc_subkey_2[] = new byte[subkey_2_K2.length]; 
		encryptAES(enc_subkey_2, 0, subkey_2_K2, 0, subkey_2_K2.length, key);
				
		byte[] key_block = new byte[enc_subkey_1.length + enc_subkey_2.length];
		
		System.arraycopy(enc_subkey_1, 0, key_block, 0, enc_subkey_1.length);
		System.arraycopy(enc_subkey_2, 0, key_block, enc_subkey_1.length, enc_subkey_2.length);
		
		return key_block;
	}
	
	/**
	 * Same steps as deriveKeyBlockEncryptionKeyAES; these tables differ from the encryption tables
	 * at byte 2, which keeps the authentication key distinct from the encryption key.
	 */
	private static byte[] deriveKeyBlockAuthenticationKeyAES(byte[] key) {		
		final byte[] key_block_authenticate_subkey_1 = {
			0x01, 0x00, 0x01, 0x00, 0x00, 0x04, 0x01, 0x00,
			-0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
		};
		
		final byte[] key_block_authenticate_subkey_2 = {
			0x02, 0x00, 0x01, 0x00, 0x00, 0x04, 0x01, 0x00,
			-0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
		};

		byte[] K0 = new byte[AES_BLOCK_SIZE]; 
		encryptAES(K0, 0, K0, 0, K0.length, key);
		byte[] K1 = doubleSubKey(K0);
		byte[] K2 = doubleSubKey(K1);

		byte subkey_1_K2[] = new byte[key_block_authenticate_subkey_1.length];
		memcpy(subkey_1_K2, 0, key_block_authenticate_subkey_1, 0, key_block_authenticate_subkey_1.length);
		memxor(subkey_1_K2, 0, K2, 0, K2.length);
		byte enc_subkey_1[] = new byte[subkey_1_K2.length]; 
		encryptAES(enc_subkey_1, 0, subkey_1_K2, 0, subkey_1_K2.length, key);

		byte subkey_2_K2[] = new byte[key_block_authenticate_subkey_2.length];
		memcpy(subkey_2_K2, 0, key_block_authenticate_subkey_2, 0, key_block_authenticate_subkey_2.length);
		memxor(subkey_2_K2, 0, K2, 0, K2.length);
		byte enc_subkey_2[] = new byte[subkey_2_K2.length]; 
		encryptAES(enc_subkey_2, 0, subkey_2_K2, 0, subkey_2_K2.length, key);
				
		byte[] key_block = new byte[enc_subkey_1.length + enc_subkey_2.length];
		
		System.arraycopy(enc_subkey_1, 0, key_block, 0, enc_subkey_1.length);
		System.arraycopy(enc_subkey_2, 0, key_block, enc_subkey_1.length, enc_subkey_2.length);
		
		return key_block;
	}
	
	/**
	 * Computes an 8-byte 3DES CBC-MAC from a zero start value over size bytes from start_offset.
	 * Before the final block is encrypted, the first 8 bytes of last_block (K1) are XORed in as
	 * well. For size 40 the loop runs five times, and only the fifth pass takes the else branch.
	 */
	static private byte[] calculateMAC(byte[] kbmac, byte[] buf, int start_offset, int size) {
		byte last_block[] = deriveCMACSubkey(kbmac);
		byte mac[] = new byte[8];
		
		int offset = start_offset;
		while (size > 0) {
			if (size > 8) {
				memxor(mac, 0, buf, offset, Math.min(size, 8));
			} else {
				memxor(mac, 0, buf, offset, Math.min(size, 8));
				memxor(mac, 0, last_block, 0, 8);
			}

			offset += 8;
			size -= 8;
			encrypt3DES(mac, 0, mac, 0, 8, kbmac, 0);
		}
        
        return mac;
	}
	
	/**
	 * Computes a 16-byte AES CMAC under kbak over the header in buf followed by the key data in
	 * key. Data whose length is already a multiple of 16 use K1; otherwise the tail is filled with
	 * 0x80 and zeros and K2 is used. A 16-byte header with 32 key bytes gives 48 bytes: three
	 * blocks, K1, and one pass of the loop.
	 */
	private static byte[] calculateMACAES(byte[] kbak, byte[] buf, byte[] key) {		
        byte[] iv = new byte[16];
        byte[] block = new byte[16];
        byte[] real_data = new byte[buf.length + key.length];
		byte[] last_padding_block = {
			-0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
		};
		// Header || key data
		System.arraycopy(buf, 0, real_data, 0, buf.length);
		System.arraycopy(key, 0, real_data, buf.length, key.length);

		byte[] K0 = new byte[AES_BLOCK_SIZE]; 
		encryptAES(K0, 0, K0, 0, K0.length, kbak);
		byte[] K1 = doubleSubKey(K0);
		byte[] K2 = doubleSubKey(K1);
		
		byte[] last_block = real_data.length % AES_BLOCK_SIZE == 0 ? K1 : K2;
		
		// The outer modulo turns a full 16 into 0, so aligned data gain no padding; 52 bytes give
		// 12 bytes of padding and 4 blocks.
		int padding = (AES_BLOCK_SIZE - real_data.length % AES_BLOCK_SIZE) % AES_BLOCK_SIZE;
		byte[] tmp = new byte[real_data.length + padding];
		System.arraycopy(real_data, 0, tmp, 0, real_data.length);
		System.arraycopy(last_padding_block, 0, tmp, real_data.length, padding);
		real_data = tmp;
		
		int blocks = real_data.length / AES_BLOCK_SIZE;
		
		int offset = 0;
		// The first and last blocks are handled outside the loop, which needs at least two blocks;
		// the only caller passes at least 16 header bytes and 32 key bytes.
		System.arraycopy(real_data, offset, block, 0, block.length);
		offset += AES_BLOCK_SIZE;
		byte mac[] = new byte[block.length];
		
		memcpy(mac, 0, block, 0, block.length);
		memxor(mac, 0, iv, 0, iv.length);
		encryptAES(mac, 0, mac, 0, mac.length, kbak);
		
		for (int i = 0; i < blocks - 2; i++) {
			System.arraycopy(real_data, offset, block, 0, block.length);
			offset += AES_BLOCK_SIZE;

			memxor(mac, 0, block, 0, block.length);
			encryptAES(mac, 0, mac, 0, mac.length, kbak);
		}
		
		// The subkey is XORed in before the last data block; XOR order does not matter, so this
		// equals XORing it into that block.
		memxor(mac, 0, last_block, 0, last_block.length);
		
		System.arraycopy(real_data, offset, block, 0, block.length);
		memxor(mac, 0, block, 0, block.length);
		
		encryptAES(mac, 0, mac, 0, mac.length, kbak);
		
        
        return mac;
	}
	
	/**
	 * CBC-encrypts size bytes with 3DES, using the first 8 bytes of mac as the IV. Each block is
	 * built in dst from the previous ciphertext block (or the IV), XORed with the plaintext and
	 * encrypted in place. size must be a multiple of 8, and dst must not overlap the unread part
	 * of buf.
	 */
	static private void encryptData(byte[] mac, byte[] dst, int dst_offset, byte[] buf, int buf_offset, int size, byte[] kbenc, int kbkey_offset) {	  		
		for (int i = 0; i < size; i += 8) {
			if (i > 0) {
				memcpy(dst, dst_offset + i, dst, dst_offset + i - 8, 8);
				memxor(dst, dst_offset + i, buf, buf_offset +  i, 8);
			} else {
				memcpy(dst, dst_offset + i, mac, 0, 8);
				memxor(dst, dst_offset + i, buf, buf_offset +  i, 8);
			}
			encrypt3DES(dst, dst_offset + i, dst, dst_offset + i, 8, kbenc, kbkey_offset);
		}		
	}
	
	/**
	 * Uppercase hex digits indexed by a 4-bit value.
	 */
	static final private char [] HEX_NIBS = 
	    { 
		    '0', '1', '2', '3', '4', '5', '6', '7', 
		    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' 
	    };	
	
	/**
	 * Builds a version 'B' key block: key data laid out after the header is MACed with it,
	 * encrypted into the tail of buf, then expanded to hex back over its plaintext. A ksn, when
	 * given, must be 10 bytes. Its branch writes 8 fixed characters plus two per KSN byte, and
	 * these must fill the 24 characters the buffer size reserves beyond the 16-character header.
	 */
	static public byte[] create(
			byte[] bpk, // BPK in binary
			String key_usage, 
			String algorithm, 
			String mode_of_use,
			String key_version,
			String exportability,			
			byte[] kb, // Key material
			byte[] ksn 	// KSN in binary			
	) 
	{
		byte[] buf = null; // BUFFER
		// Key data: 2 bytes of length, the key and 6 bytes of padding
		int data_len = 2 + kb.length + 6;
				
		// A 16-byte key without KSN gives data_len 24 and a buffer of 16 + 48 + 16 = 80 bytes,
		// written as 0080 in the length field.
		if (ksn != null) {
			buf = new byte[40 + data_len * 2 + 16];
		} else {
			buf = new byte[16 + data_len * 2 + 16];
		}
		
		int	offset = 0;
		// Block Version ID - “B”
		buf[offset++] = 'B';
		// Length of key block
		buf[offset++] = (byte) ((buf.length / 1000) % 10 + '0');
		buf[offset++] = (byte) ((buf.length / 100) % 10 + '0');
		buf[offset++] = (byte) ((buf.length / 10) % 10 + '0');
		buf[offset++] = (byte) ((buf.length) % 10 + '0');
		// Key usage
		buf[offset++] = (byte) key_usage.charAt(0);
		buf[offset++] = (byte) key_usage.charAt(1);
		// Algorithm
		buf[offset++] = (byte) algorithm.charAt(0);
		// Mode of use
		buf[offset++] = (byte) mode_of_use.charAt(0);
		// Key version
		buf[offset++] = (byte) key_version.charAt(0);
		buf[offset++] = (byte) key_version.charAt(1);
		// Exportability
		buf[offset++] = (byte) exportability.charAt(0);
		if (ksn != null) {
			// KSN sub-block
			buf[offset++] = '0';
			buf[offset++] = '1';
			// Block length, num of hex
			buf[offset++] = '0';
			buf[offset++] = '0';
			buf[offset++] = '2';
			buf[offset++] = '0';
			buf[offset++] = '1';
			buf[offset++] = '8';
			// Key serial number			
			for (int i = 0; i < ksn.length; i++) {
				int j = ksn[i] & 0xFF;
				buf[offset++] = (byte) HEX_NIBS[j >> 4];
				buf[offset++] = (byte) HEX_NIBS[j & 0xF];
			}
		} else {
			// No optional blocks
			buf[offset++] = '0';
			buf[offset++] = '0';
			buf[offset++] = '0';
			buf[offset++] = '0';
		}
		// Key length in bits
		buf[offset++] = (byte) ((kb.length * 8) >> 8);
		// Low byte of the bit count; a 16-byte key gives 128, so the two bytes are 0x00 0x80.
		buf[offset++] = (byte) (kb.length * 8);
		
		// Add key material
		for (int i = 0; i < kb.length; i++)
			buf[offset++] = kb[i];
		
		// Fill 6 bytes of padding with random values
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			// Values run from 1 to 255, so a padding byte is never zero.
			buf[offset++] = (byte)(random.nextInt(255) + 1);
		}
		
		byte[] kbenc = deriveKeyBlockEncryptionKey(bpk);
		byte[] kbmac = deriveKeyBlockMACKey(bpk);
	
		// size is where the ciphertext starts, data_len bytes before the end; buf_offset is the
		// header end, where the plaintext key data begins.
		int size = buf.length - data_len;
		int buf_offset = offset - data_len;
		
		// The MAC must be computed before encryption because it is the IV for encryptData.
		byte[] mac = calculateMAC(kbmac, buf, 0, offset);
		// Ciphertext goes to the tail, 16 bytes past the end of the plaintext, so the two ranges
		// do not overlap.
		encryptData(mac, buf, buf.length - data_len, buf, offset - data_len, data_len, kbenc, 0);
		// Remove sensitive from memory
		memclr(kbenc, 0, kbenc.length);
		memclr(kbmac, 0, kbmac.length);
		
		offset = buf_offset;
		// Convert Key Block to hex format
		for (int i = 0; i < data_len; i++) {
			// Expansion runs in place from the header end. Each pass writes at buf_offset + 2i and
			// reads from size + i, which stays ahead of the writes, so no unread ciphertext byte
			// is overwritten.
			int j = buf[size + i] & 0xFF;
			buf[offset++] = (byte) HEX_NIBS[j >> 4];
			buf[offset++] = (byte) HEX_NIBS[j & 0xF];
		}
		
		// Append MAC to key block
		for (int i = 0; i < mac.length; i++) {			
			// The MAC fills the last 16 characters; after this loop offset equals buf.length.
			int j = mac[i] & 0xFF;
			buf[offset++] = (byte) HEX_NIBS[j >> 4];
			buf[offset++] = (byte) HEX_NIBS[j & 0xF];
		}
		
		return buf;
	}
	
	// Create TR31 key block without KSN
	static public byte[] create(
			byte[] bpk, // BPK in binary
			String key_usage, 
			String algorithm, 
			String mode_of_use,
			String key_version,
			String exportability,			
			byte[] kb			
	) 
	{
		return create(bpk, key_usage, algorithm, mode_of_use, key_version, exportability, kb, null);
	}
	
	public static byte[] createAES(
				long seed,
				byte[] bpk, 		// BPK in binary
				String key_usage, 
				String algorithm, 
				String mode_of_use,
				String key_version,
				String exportability,			
				byte[] kb, 			// Key material
				byte[] ksn			// KSN, optional
			)
	{
		// Padding is the only random input, so the same seed and inputs always give the same key
		// block.
		return createAES(new Random(seed), bpk, key_usage, algorithm, mode_of_use, key_version, exportability, kb, ksn);
	}
	
	/**
	 * Builds a version 'D' key block from a 16, 24 or 32-byte key; any other length throws
	 * IllegalArgumentException. The key data is the 2-byte bit length, the key and random padding
	 * to a multiple of 16. It is MACed with the header and CBC-encrypted under the derived 32-byte
	 * key, with the MAC as IV.
	 */
	private static byte[] createAES(
				Random rand,
				byte[] bpk, 		// BPK in binary
				String key_usage, 
				String algorithm, 
				String mode_of_use,
				String key_version,
				String exportability,			
				byte[] kb, 			// Key material
				byte[] ksn			// KSN, optional
			)
	{		
		int ksn_len = 0;
		byte[] pad = null;
		int block_len = 0;
		// The KSN case writes four characters beyond the no-KSN header plus two hex characters per
		// KSN byte.
		if (ksn != null)
			ksn_len = 2 + 2 + ksn.length * 2;
			
		// Block length: header, key block in hex, MAC in hex
		if (kb.length == 16) {
			pad = new byte[14];
			// The total is the 16-character header, the hex key data and 32 hex MAC characters: a
			// 16-byte key gives 2 + 16 + 14 = 32 data bytes, so 16 + 64 + 32 = 112; a 32-byte key
			// gives 48 data bytes and 144.
			block_len = ksn_len + 112;
		} else if (kb.length == 24) {
			pad = new byte[6];
			block_len = ksn_len + 112;
		} else if (kb.length == 32) {
			pad = new byte[14];
			block_len = ksn_len + 144;
		} else {
			throw new IllegalArgumentException("Invalid key length");
		}
		
		// Pad key material
		rand.nextBytes(pad);
		byte[] kb_padded = new byte[kb.length + 2 + pad.length];
		// Holds only the header: 16 characters plus ksn_len.
		byte[] buf = new byte[2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + ksn_len];		
		byte[] block = new byte[AES_BLOCK_SIZE];
		byte[] length = new byte[2];
		
		length[0] = (byte) ((kb.length * 8) / 256);
		length[1] = (byte) ((kb.length * 8) % 256);
		System.arraycopy(length, 0, kb_padded, 0, length.length);
		System.arraycopy(kb, 0, kb_padded, length.length, kb.length);
		System.arraycopy(pad, 0, kb_padded, length.length + kb.length, pad.length);
		

		byte[] kb_enc = new byte[kb_padded.length];
		byte[] kbenc = deriveKeyBlockEncryptionKeyAES(bpk);
		byte[] kbmac = deriveKeyBlockAuthenticationKeyAES(bpk);
		
		int	offset = 0;
		// Block Version ID - “D”
		buf[offset++] = 'D';
		// Length of key block
		buf[offset++] = (byte) ((block_len / 1000) % 10 + '0');
		buf[offset++] = (byte) ((block_len / 100) % 10 + '0');
		buf[offset++] = (byte) ((block_len / 10) % 10 + '0');
		buf[offset++] = (byte) ((block_len) % 10 + '0');
		// Key usage
		buf[offset++] = (byte) key_usage.charAt(0);
		buf[offset++] = (byte) key_usage.charAt(1);
		// Algorithm
		buf[offset++] = (byte) algorithm.charAt(0);
		// Mode of use
		buf[offset++] = (byte) mode_of_use.charAt(0);
		// Key version
		buf[offset++] = (byte) key_version.charAt(0);
		buf[offset++] = (byte) key_version.charAt(1);
		// Exportability
		buf[offset++] = (byte) exportability.charAt(0);
		if (ksn != null) {
			// KSN sub-block
			buf[offset++] = '0';
			buf[offset++] = '1';
			// Block length, num of hex
			buf[offset++] = '0';
			buf[offset++] = '0';
			buf[offset++] = '2';
			buf[offset++] = '0';
			// Convert 2 bytes of block len to hex, Block length includes the KSN sub-block itself
			buf[offset++] = (byte) HEX_NIBS[((ksn.length * 2) + 4 >> 4) & 0x0F];
			buf[offset++] = (byte) HEX_NIBS[((ksn.length * 2) + 4) & 0x0F];			
			// Key serial number			
			for (int i = 0; i < ksn.length; i++) {
				int j = ksn[i] & 0xFF;
				buf[offset++] = (byte) HEX_NIBS[j >> 4];
				buf[offset++] = (byte) HEX_NIBS[j & 0xF];
			}
		} else {
			// No optional blocks
			buf[offset++] = '0';
			buf[offset++] = '0';
			buf[offset++] = '0';
			buf[offset++] = '0';
		}		
		
		// block receives the first 16 bytes of key data, the first CBC input.
		System.arraycopy(kb_padded, 0, block, 0, block.length);		
		byte[] mac = calculateMACAES(kbmac, buf, kb_padded);
		
		// blocks is 2 or 3, since kb_padded is 32 or 48 bytes.
		int blocks = kb_padded.length / AES_BLOCK_SIZE, boffset = 0, koffset = 0;
		koffset += AES_BLOCK_SIZE;
		
		// CBC chaining block, the MAC is used as IV
		byte[] chain = new byte[block.length];
		memcpy(chain, 0, block, 0, block.length);
		memxor(chain, 0, mac, 0, mac.length);
		encryptAES(chain, 0, chain, 0, chain.length, kbenc);
		System.arraycopy(chain, 0, kb_enc, boffset, chain.length);
		boffset += AES_BLOCK_SIZE;
		
		// chain holds the previous ciphertext block, which is XORed into each next plaintext
		// block.
		for (int i = 1; i < blocks; i++) {
			System.arraycopy(kb_padded, koffset, block, 0, block.length);
			memxor(chain, 0, block, 0, block.length);		
			encryptAES(chain, 0, chain, 0, chain.length, kbenc);
			
			System.arraycopy(chain, 0, kb_enc, boffset, chain.length);
			boffset += AES_BLOCK_SIZE;
			koffset += AES_BLOCK_SIZE;
		}
		
		// The result's size equals block_len: header, two hex characters per key data byte, and 32
		// for the 16-byte MAC.
		byte[] header = new byte[buf.length + mac.length * 2 + kb_padded.length * 2];
		
		System.arraycopy(buf, 0, header, 0, buf.length);
		offset = buf.length;
		
		// Convert Key Block to hex format
		for (int i = 0; i < kb_padded.length; i++) {			
			int j = kb_enc[i] & 0xFF;
			header[offset++] = (byte) HEX_NIBS[j >> 4];
			header[offset++] = (byte) HEX_NIBS[j & 0xF];
		}	
		
		// Append MAC to key block in hex format
		for (int i = 0; i < mac.length; i++) {			
			int j = mac[i] & 0xFF;
			header[offset++] = (byte) HEX_NIBS[j >> 4];
			header[offset++] = (byte) HEX_NIBS[j & 0xF];
		}
		
		return header;
	}	

	public static byte[] createAES(
				byte[] bpk, 		// BPK in binary
				String key_usage, 
				String algorithm, 
				String mode_of_use,
				String key_version,
				String exportability,			
				byte[] kb, 			// Key material
				byte[] ksn			// KSN, optional
			)
	{
		// Fresh SecureRandom padding makes repeated calls with the same inputs give different key
		// blocks.
		return createAES(new SecureRandom(), bpk, key_usage, algorithm, mode_of_use, key_version, exportability, kb, ksn);
	}
	
	public static byte[] createAES(
				byte[] bpk, 		// BPK in binary
				String key_usage, 
				String algorithm, 
				String mode_of_use,
				String key_version,
				String exportability,			
				byte[] kb 			// Key material
			)
	{
		return createAES(bpk, key_usage, algorithm, mode_of_use, key_version, exportability, kb, null);
	}
	
	/**
	 * Returns a new array holding K1 XOR K2 over K1's length; K2 must not be longer than K1, and a
	 * shorter K2 leaves the rest of K1 unchanged.
	 */
	static public byte[] deriveKey(byte[] K1, byte[] K2) {
		byte[] key = new byte[K1.length];
		
		memcpy(key, 0, K1, 0, K1.length);
		memxor(key, 0, K2, 0, K2.length);
		
		return key;
	}
}
