/*
 * Seals and opens text fields with a key taken from the stored master pattern hash. encrypt draws
 * a fresh IV on every call, so the same text gives different output each time. decrypt splits the
 * IV back off the decoded hex and lets GCM check the tag. Both directions get their key and mode
 * from cipher, and the Context overload reads the master hash from the database on each call.
 */
package com.brimedex.android.freepassword;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored fields with AES-GCM under a key derived (SHA-256) from the master pattern
 * hash. The text form is hex of a random 12-byte IV followed by the cipher text and its tag, so a
 * wrong key fails the tag check and throws.
 */
public class SimpleCrypto {

	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * @return the stored master pattern hash, the key for every stored field.
	 */
	public static byte[] getMasterPassword(Context context) {
		PasswordProvider.DatabaseHelper dbHelper = new PasswordProvider.DatabaseHelper(context);
		try {
			return dbHelper.getPassword().getPassword();
		} finally {
			// Closing in finally releases the helper even when the read throws.
			dbHelper.close();
		}
	}

	public static String encrypt(byte[] key, String cleartext) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
		// copyOf pads with zeros to the full length, and the sealed bytes then fill the tail: 5
		// text bytes give 21 sealed bytes with the 16-byte tag, so 33 bytes in all, or 66 hex
		// characters.
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
		System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
		return toHex(out);
	}

	public static String decrypt(byte[] key, String encrypted) throws GeneralSecurityException {
		byte[] data = fromHex(encrypted);
		// Input of 12 bytes or fewer has nothing after the IV, so it is turned away here with the
		// same exception type the tag check throws.
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("not an encrypted value");
		}
		byte[] iv = Arrays.copyOf(data, IV_LENGTH);
		byte[] clear = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(clear, StandardCharsets.UTF_8);
	}

	public static String decrypt(Context context, String encrypted) throws GeneralSecurityException {
		return decrypt(getMasterPassword(context), encrypted);
	}

	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
		// Whatever the length of the stored hash, SHA-256 yields the 32 bytes an AES-256 key
		// needs.
		byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(TAG_BITS, iv));
		return cipher;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Two lower-case digits per byte; the mask after the shift removes sign extension, so
			// byte -1 gives "ff".
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	private static byte[] fromHex(String hex) throws GeneralSecurityException {
		// Odd lengths and, below, any non-hex character, for which digit returns -1, are rejected
		// before decryption is tried.
		if (hex.length() % 2 != 0) {
			throw new GeneralSecurityException("not an encrypted value");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new GeneralSecurityException("not an encrypted value");
			}
			// For example, "a" and "f" give 10 and 15, so (10 << 4) | 15 = 175, which is stored as
			// byte -81.
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
