/*
 * Wraps raw key bytes as an AES key and runs AES in CBC mode with PKCS5 padding, creating a new
 * Cipher on every call so no cipher state is shared between calls. encrypt and decrypt differ only
 * in the mode passed to transform. The caller supplies the IV, and decrypting needs the same IV
 * that was used to encrypt.
 */
package com.norvarix.android.connectivity;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SharedKey {

	private final Key key;

	public SharedKey(byte[] key) {
		// The array length selects the AES key size. A length the provider rejects is reported
		// only later, at cipher.init, as IllegalStateException.
		this.key = new SecretKeySpec(key, "AES");
	}

	public byte[] decrypt(IvParameterSpec iv, byte[] payload) {
		return transform(Cipher.DECRYPT_MODE, iv, payload);
	}

	public byte[] encrypt(IvParameterSpec iv, byte[] payload) {
		return transform(Cipher.ENCRYPT_MODE, iv, payload);
	}

	public byte[] transform(int direction, IvParameterSpec iv, byte[] payload) {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchPaddingException e) {
			throw new IllegalStateException("AES not available", e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("AES not available", e);
		}

		try {
			cipher.init(direction, key, iv);
		} catch (InvalidAlgorithmParameterException e) {
			throw new IllegalStateException("Invalid AES key", e);
		} catch (InvalidKeyException e) {
			throw new IllegalStateException("Invalid AES key", e);
		}

		try {
			// Errors from the payload, such as a wrong key, a mismatched IV on the first block or
			// truncated ciphertext, become IllegalArgumentException. Setup errors above become
			// IllegalStateException.
			return cipher.doFinal(payload);
		} catch (BadPaddingException e) {
			throw new IllegalArgumentException("AES operation failed", e);
		} catch (IllegalBlockSizeException e) {
			throw new IllegalArgumentException("AES operation failed", e);
		}
	}
}
