package app.common;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding for cache file names and password-based encryption of log lines.
 */
public class Crypto {

	private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA256";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final int ITERATIONS = 10000;
	private static final int KEY_BITS = 256;
	private static final int SALT_BYTES = 16;
	private static final int IV_BYTES = 16;

	private static final SecureRandom random = new SecureRandom();

	/**
	 * URL-safe Base64 of the UTF-8 bytes, on one line and without padding, so the result can be a
	 * file name and a ContentExpirationData key (no '/', '=', ':', ';' or line breaks).
	 */
	public static String base64Encode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/**
	 * Derives an AES-256 key from password with PBKDF2 (HMAC-SHA256, random 16-byte salt) and
	 * encrypts the UTF-8 bytes of plain with AES/CBC and a random IV. Returns one line: Base64
	 * (no wrap) of salt + IV + ciphertext. Any cipher failure is thrown as an IOException.
	 */
	public static String encryptPbe(String password, String plain) throws IOException {
		try {
			byte[] salt = new byte[SALT_BYTES];
			byte[] iv = new byte[IV_BYTES];
			random.nextBytes(salt);
			random.nextBytes(iv);

			PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS);
			byte[] keyBytes = SecretKeyFactory.getInstance(KEY_ALGORITHM).generateSecret(keySpec).getEncoded();
			keySpec.clearPassword();

			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));

			byte[] out = new byte[salt.length + iv.length + encrypted.length];
			System.arraycopy(salt, 0, out, 0, salt.length);
			System.arraycopy(iv, 0, out, salt.length, iv.length);
			System.arraycopy(encrypted, 0, out, salt.length + iv.length, encrypted.length);

			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IOException("encryptPbe: " + e.getMessage(), e);
		}
	}
}
