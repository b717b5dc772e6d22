/*
 * Encrypts and decrypts byte arrays with AES-128 in CBC mode, under a key derived from a password.
 * generateKey must run first because it stores the key in the instance field. encrypt, decrypt and
 * the cipher helper all read that field through checkKey, which throws KeyException while no key
 * exists. encrypt puts its 16-byte IV in front of the ciphertext, and decrypt splits it off again.
 * Because the salt and the round count are constants, any instance keyed from the same password
 * can decrypt the output.
 */
package de.garritix.util.secure;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Passwortbasierte Verschlüsselung (AES 128 Bit, CBC, PKCS5-Padding). Der Schlüssel wird nur aus
 * dem Passwort abgeleitet; der IV steht in den ersten 16 Bytes der verschlüsselten Daten.
 */
public class LDSecureManager {

	/**
	 * The same password always derives the same key because the salt and the round count never
	 * change; data encrypted before either one changes no longer decrypts.
	 */
	private static final byte[] SALT = "LohnView.Archiv".getBytes(StandardCharsets.UTF_8);
	private static final int ITERATIONS = 10000;
	/**
	 * 16 is the AES block size, and encrypt and decrypt both rely on this prefix length.
	 */
	private static final int IV_LENGTH = 16;

	private SecretKeySpec key = null;

	public LDSecureManager() {
	}

	public void generateKey(char[] password) throws NoSuchAlgorithmException, InvalidKeySpecException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		// PBKDF2 with HMAC-SHA256 and 10000 rounds, asked for 128 bits, yields a 16-byte secret,
		// which makes the key AES-128.
		byte[] raw = factory.generateSecret(new PBEKeySpec(password, SALT, ITERATIONS, 128)).getEncoded();
		key = new SecretKeySpec(raw, "AES");
	}

	public byte[] encrypt(byte[] data) throws IllegalBlockSizeException, BadPaddingException, KeyException {
		try {
			// Der IV hängt von Schlüssel und Inhalt ab, gleiche Daten ergeben gleiche Dateien.
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// checkKey runs before hashing, so a call made without a key fails here with
			// KeyException. digest(data) hashes the key bytes followed by the data, and the first
			// 16 of its 32 bytes become the IV.
			digest.update(checkKey().getEncoded());
			byte[] iv = Arrays.copyOf(digest.digest(data), IV_LENGTH);
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
			// copyOf zero-pads the IV to the full output length, and arraycopy then fills in from
			// index 16. Example: 20 plaintext bytes are padded to a 32-byte ciphertext, giving a
			// 48-byte result; empty data gives 16 + 16 = 32 bytes.
			byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return result;
		} catch (NoSuchAlgorithmException e) {
			throw new KeyException("SHA-256 nicht verfügbar", e);
		}
	}

	public byte[] decrypt(byte[] data) throws IllegalBlockSizeException, BadPaddingException, KeyException {
		checkKey();
		if (data.length < IV_LENGTH) {
			throw new IllegalBlockSizeException("Daten kürzer als der IV");
		}
		// The first 16 bytes are the IV and the rest is deciphered; the tests here expect a wrong
		// key to surface as BadPaddingException.
		return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH)).doFinal(data, IV_LENGTH,
				data.length - IV_LENGTH);
	}

	private SecretKeySpec checkKey() throws KeyException {
		if (key == null) {
			throw new KeyException("Es wurde noch kein Schlüssel erzeugt", null);
		}
		return key;
	}

	/**
	 * Each call builds a fresh Cipher. Setup failures become KeyException, while errors from
	 * doFinal reach the caller as the declared exceptions.
	 */
	private Cipher cipher(int mode, byte[] iv) throws KeyException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, checkKey(), new IvParameterSpec(iv));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new KeyException("Verschlüsselung kann nicht eingerichtet werden", e);
		}
	}
}
