package motive.ecosystem.servicemgmt.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Password Based Encryption, means the same password is needed
 * to encrypt and decrypt the information.
 */
public class PBECrypt {

	// password based encryption algorithm
	private String algorithm = "PBEWithMD5AndDES";
	private String secretPhrase = null;
	
	// 8-byte Salt
	private byte[] salt = {
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
	};
	
	// Iteration count
	private int iterationCount = 100;

	/**
	 * Required to use public setters.
	 */
	public PBECrypt() {

	}

	/**
	 * Constructor.
	 * 
	 * @param secretString
	 */
	public PBECrypt(String secretString) {
		setSecretPhrase(secretString);
	}

	/**
	 * Encrypts the given String into and encrypted string.
	 * 
	 * @param text
	 * @return encrypted string
	 */
	public final String Encrypt(String text) {

		// Key generation for encryption
		SecretKey secretKey = generatePBKey();

		try {

			// Parameter spec for encryption
			PBEParameterSpec paramSpec = new PBEParameterSpec (salt, iterationCount);

			// Encryption cipher object
			Cipher pbeCipher = Cipher.getInstance(algorithm);
			pbeCipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);

			// Encrypt the data (turn from String into array of bytes, then into encrypted Base64 string
			byte[] outputBytes = pbeCipher.doFinal(text.getBytes("UTF8"));
			return Base64.encodeBase64String(outputBytes);
			

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Unsuccessful
		return null;
	} 



	/**
	 * Decrypt the passed String using Password Based Encryption.
	 * 
	 * @param encoded
	 * @return unencrypted message
	 */
	public final String Decrypt(String encoded) {

		// Key generation for decryption
		SecretKey secretKey = generatePBKey();

		try {

			// Decode Base64 to bytes
			byte[] encrypted = Base64.decodeBase64(encoded);

			// Parameter spec for decryption
			PBEParameterSpec paramSpec = new PBEParameterSpec (salt, iterationCount);

			// Decryption cipher object
			Cipher pbeCipher = Cipher.getInstance(algorithm);
			pbeCipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);

			// Decrypt the data
			byte[] outputBytes = pbeCipher.doFinal(encrypted);

			// Turn from array of bytes to String and return value
			String text = new String(outputBytes, "UTF8");
			return text;

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Unsuccessful
		return null;
	}

	/**
	 * Sets the salt value.
	 * 
	 * @param saltBytes
	 */
	protected void setSalt(byte[] saltBytes) {
		salt = saltBytes;
	}

	/**
	 * Setter.
	 * 
	 * @param secretString
	 */
	protected void setSecretPhrase(String secretString) {
		secretPhrase = secretString;
	}

	/**
	 * Sets the iteration count.
	 * 
	 * @param count
	 */
	protected void setIterationCount(int count) {
		iterationCount = count;
	}

	/**
	 * Sets the encryption algorithm.
	 * 
	 * @param algo
	 */
	protected void setAlgorithm(String algo) {
		algorithm = algo;
	}

	/**
	 * Uses the (secret) pass phrase to generate the secret key for encrypting and decrypting.
	 * Note: Pass phrase is expected to be set by constructor.
	 * 
	 * @return secret key
	 */
	private final SecretKey generatePBKey() {

		if (secretPhrase == null) {
			throw new RuntimeException("Secret phrase is NULL.  You must set a secret phrase.");
		}

		try {
			// 1. get passphrase in char[]
			// 2. turn it in PBEKewSpec object
			PBEKeySpec keySpec = new PBEKeySpec(secretPhrase.toCharArray());
			// 3. get a PBE Secret Key Factory
			SecretKeyFactory keyFac = SecretKeyFactory.getInstance(algorithm);
			// 4. Secret Key for Password-Based Encryption
			return keyFac.generateSecret(keySpec);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Error generating SecretKey.", e);
		}
	}
}
