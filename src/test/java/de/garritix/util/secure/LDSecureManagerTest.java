/*
 * Tests that LDSecureManager, once keyed from a password by generateKey, round-trips bytes through
 * encrypt and decrypt, throws on a wrong password or truncated data, and refuses to encrypt before
 * a key exists.
 */
package de.garritix.util.secure;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.junit.Test;

public class LDSecureManagerTest {

	/**
	 * Each call makes a new instance, so the round trip passes only if the same password gives the
	 * same key every time.
	 */
	private static LDSecureManager manager(String password) throws Exception {
		LDSecureManager m = new LDSecureManager();
		m.generateKey(password.toCharArray());
		return m;
	}

	@Test
	public void roundTripAndItsFailures() throws Exception {
		byte[] data = "Lohnschein Januar 2019".getBytes();
		byte[] encrypted = manager("geheim").encrypt(data);
		assertArrayEquals(data, manager("geheim").decrypt(encrypted));
		try {
			manager("falsch").decrypt(encrypted);
			throw new AssertionError();
		} catch (BadPaddingException expected) {
		}
		try {
			// With three bytes cut off, the data fails the cipher's block-length check, so the
			// size error is expected rather than a padding error.
			manager("geheim").decrypt(Arrays.copyOf(encrypted, encrypted.length - 3));
			throw new AssertionError();
		} catch (IllegalBlockSizeException expected) {
		}
	}

	@Test(expected = KeyException.class)
	public void withoutKeyNothingIsEncrypted() throws Exception {
		new LDSecureManager().encrypt(new byte[] { 1 });
	}
}
