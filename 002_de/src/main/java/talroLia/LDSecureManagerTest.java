/*
 * Manual round-trip check: derives a key from a one-character password, encrypts a sample string
 * that contains umlauts, decrypts it and prints the text, which should match the input.
 */
package talroLia;

import de.garritix.util.secure.KeyException;
import de.garritix.util.secure.LDSecureManager;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class LDSecureManagerTest {
	public static void main(String[] args) throws NoSuchAlgorithmException, InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException, KeyException {
		LDSecureManager ldSecureManager = new LDSecureManager();


		// Called before encrypt and decrypt, so both run on this instance after a key has been
		// derived.
		ldSecureManager.generateKey("#".toCharArray());
		// getBytes here and new String below both use the platform default charset, so the umlauts
		// survive because the same charset is used in both directions.
		byte[] encryptedBytes = ldSecureManager.encrypt("Dies ist ein Testüäö".getBytes());

		byte[] decryptedBytes = ldSecureManager.decrypt(encryptedBytes);
		System.out.println(new String(decryptedBytes));


	}
}
