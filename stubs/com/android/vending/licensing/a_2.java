// Stand-in for com.android.vending.licensing.a_2, the obfuscated and customised AESObfuscator of the licence
// verification library (LVL), constructed with (salt, package name, device id, key-derivation algorithm).
// Values are encrypted with AES/CBC/PKCS5Padding under a 256-bit key derived from package name + device id
// and the salt (PBKDF2; the algorithm named by the caller when the platform has it, else PBKDF2WithHmacSHA1),
// with a random IV in front; the plaintext carries a header and the key it was stored under, which
// unobfuscate checks.
package com.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class a_2 {
	private static final String HEADER = "com.android.vending.licensing.AESObfuscator-1|";
	private static final String DEFAULT_KEYGEN_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final int ITERATIONS = 1024;
	private static final int KEY_BITS = 256;
	private static final int IV_BYTES = 16;

	private final SecretKey secret;
	private final SecureRandom random = new SecureRandom();

	public a_2(byte[] salt, String applicationId, String deviceId, String algorithm) {
		char[] password = (applicationId + deviceId).toCharArray();
		SecretKey key;
		try {
			key = deriveKey(algorithm != null && algorithm.length() > 0 ? algorithm : DEFAULT_KEYGEN_ALGORITHM,
					password, salt);
		} catch (GeneralSecurityException e) {
			try {
				key = deriveKey(DEFAULT_KEYGEN_ALGORITHM, password, salt);
			} catch (GeneralSecurityException e2) {
				throw new RuntimeException("Invalid environment", e2);
			}
		}
		secret = key;
	}

	private static SecretKey deriveKey(String algorithm, char[] password, byte[] salt) throws GeneralSecurityException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
		SecretKey derived = factory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, KEY_BITS));
		byte[] encoded = derived.getEncoded();
		if (encoded == null || encoded.length < 16) {
			throw new GeneralSecurityException(algorithm + " gives no usable AES key");
		}
		return new SecretKeySpec(Arrays.copyOf(encoded, KEY_BITS / 8), "AES");
	}

	/** Encrypts the value, bound to the key it is stored under; null stays null. */
	public String obfuscate(String original, String key) {
		if (original == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_BYTES];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal((HEADER + key + original).getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[IV_BYTES + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_BYTES);
			System.arraycopy(encrypted, 0, out, IV_BYTES, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/** Decrypts a value made by obfuscate under the same key; null stays null. */
	public String unobfuscate(String obfuscated, String key) throws ValidationException {
		if (obfuscated == null) {
			return null;
		}
		byte[] in;
		try {
			in = Base64.decode(obfuscated, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new ValidationException(e.getMessage() + ":" + obfuscated);
		}
		if (in.length <= IV_BYTES) {
			throw new ValidationException("Too short to be obfuscated: " + obfuscated);
		}
		String result;
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(in, 0, IV_BYTES));
			result = new String(cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new ValidationException(e.getMessage() + ":" + obfuscated);
		}
		String prefix = HEADER + key;
		if (!result.startsWith(prefix)) {
			throw new ValidationException("Header not found (invalid data or key):" + obfuscated);
		}
		return result.substring(prefix.length());
	}
}
