/*
 * Decrypts Base64-encoded AES/CBC/PKCS5 values using a key derived from a password char array,
 * through one lazily created instance returned by getInstance. decrypt first tests whether the
 * input looks encrypted. It then takes the IV from the leading bytes, gets the key from deriveKey
 * and returns the UTF-8 plaintext. Input that does not look encrypted comes back unchanged, and a
 * caught crypto or encoding failure yields null.
 */
package oracle.iam.connectors.genericws.soa;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.security.crypto.util.Utils;

public class DecryptionUtil {

	/**
	 * Reassigned on every decrypt call; decrypt is synchronized so two calls on the shared
	 * instance never use this field at the same time.
	 */
	private Cipher cipher;

	private static final String UTF8 = "UTF-8";

	private static final String msgDigestAlgo = "SHA1";

	private static final String encAlgo = "AES";

	private static final String cipherName = encAlgo + "/CBC/PKCS5Padding";

	private final Logger _log = Logger.getLogger("ORG.IDENTITYCONNECTORS.GENERICWS");

	private static DecryptionUtil INSTANCE = null;

	// Defeats instantiation.
	private DecryptionUtil() {
	}

	public static DecryptionUtil getInstance() {

		if (INSTANCE == null)
			INSTANCE = new DecryptionUtil();

		return INSTANCE;

	}

	// Input is Base64 of a 16-byte IV followed by the ciphertext; returns null on failure.
	// Its Base64 ends in '=' unless IV and ciphertext are a multiple of 48 bytes, 64 characters.
	synchronized String decrypt(String strToDecrypt, char[] key) {

		// A plain value such as "secret" fails both tests and is returned as is, while a 32-byte
		// payload (IV plus one block) encodes to 44 characters ending in "=" and passes.
		if (!strToDecrypt.endsWith("=") && !strToDecrypt.matches("([A-Za-z0-9+/]{64})+")) {
			_log.warning("Input is not an encrypted value.Skipping it.");
			return strToDecrypt;
		}

		try {
			byte[] encBytes = Utils.fromBase64(strToDecrypt);
			this.cipher = Cipher.getInstance(cipherName);
			// A decoded payload shorter than 16 bytes makes the IvParameterSpec constructor throw
			// IllegalArgumentException, which is unchecked and leaves this method instead of
			// yielding null.
			this.cipher.init(Cipher.DECRYPT_MODE, deriveKey(key), new IvParameterSpec(encBytes, 0, 16));
			byte[] clearBytes = this.cipher.doFinal(encBytes, 16, encBytes.length - 16);
			return new String(clearBytes, UTF8);
		} catch (NoSuchAlgorithmException ex) {

		} catch (NoSuchPaddingException ex) {

		} catch (InvalidAlgorithmParameterException ex) {

		} catch (InvalidKeyException ex) {

		} catch (BadPaddingException ex) {

		} catch (IllegalBlockSizeException ex) {

		} catch (UnsupportedEncodingException ex) {

		}

		// Every caught exception falls through to here, so callers see only null and not the
		// cause.
		return null;
	}

	// Key is the first 16 bytes of the SHA-1 digest of the password.
	private SecretKey deriveKey(char[] password) {
		try {
			MessageDigest md = MessageDigest.getInstance(msgDigestAlgo);
			// The password is encoded as UTF-8 before hashing; SHA-1 yields 20 bytes, of which the
			// first 16 form an AES-128 key.
			byte[] digest = md.digest(new String(password).getBytes(UTF8));
			return new SecretKeySpec(digest, 0, 16, encAlgo); // AES-128 ==> 16 bytes, AES-
																// 256 ==> 32 bytes
		} catch (NoSuchAlgorithmException ex) {

		} catch (UnsupportedEncodingException ex) {

		}
		return null;
	}

}
