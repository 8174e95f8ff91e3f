/*
 * Encrypts and decrypts the patient record files that hospitals exchange with referrals, with
 * AES in CBC mode (PKCS#5 padding) under a key shared by the hospitals. The key is the Base64 text
 * of a 16, 24 or 32 byte AES key in the webapp property emdt.referrals.encryption.key, and must be
 * the same on both sides. Each encryption uses a fresh random IV that is written in clear ahead of
 * the cipher text, so an encrypted file is IV (16 bytes) followed by the cipher text. Usage: new
 * XmlSecurityUtil(), InitCiphers(), then CBCEncrypt or CBCDecrypt from one stream into another.
 */
package com.ralvovio.util;

import com.ralvovio.webapp.WebApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class XmlSecurityUtil {

	public static final String KEY_PROPERTY = "emdt.referrals.encryption.key";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 16;

	private static final int BUFFER_SIZE = 8192;

	private static final SecureRandom RANDOM = new SecureRandom();

	private SecretKeySpec key;

	private Cipher encryptCipher;

	private Cipher decryptCipher;

	/**
	 * Reads the shared key and creates the two ciphers; must be called before CBCEncrypt or
	 * CBCDecrypt. A missing key, or one that is not Base64 of 16, 24 or 32 bytes, throws
	 * InvalidKeyException.
	 */
	public void InitCiphers() throws GeneralSecurityException {
		String encodedKey = WebApp.properties == null ? null : WebApp.properties.getProperty(KEY_PROPERTY);
		if (StringUtils.isEmpty(encodedKey)) {
			throw new InvalidKeyException("Setup error: property " + KEY_PROPERTY + " is missing");
		}
		byte[] keyBytes;
		try {
			keyBytes = Base64.getDecoder().decode(encodedKey.trim());
		} catch (IllegalArgumentException e) {
			throw new InvalidKeyException("Setup error: property " + KEY_PROPERTY + " is not Base64", e);
		}
		if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
			throw new InvalidKeyException("Setup error: property " + KEY_PROPERTY + " must hold a 128, 192 or 256 bit key");
		}
		key = new SecretKeySpec(keyBytes, "AES");
		encryptCipher = Cipher.getInstance(TRANSFORMATION);
		decryptCipher = Cipher.getInstance(TRANSFORMATION);
	}

	/**
	 * Encrypts everything read from in and writes IV and cipher text to out. Both streams are
	 * closed at the end, also on failure.
	 */
	public void CBCEncrypt(InputStream in, OutputStream out) throws IOException, InvalidKeyException,
			InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			encryptCipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			out.write(iv);
			process(encryptCipher, in, out);
		} finally {
			closeBoth(in, out);
		}
	}

	/**
	 * Reads the IV and cipher text written by CBCEncrypt from in and writes the plain text to out.
	 * A wrong key or damaged data throws BadPaddingException (or IllegalBlockSizeException). Both
	 * streams are closed at the end, also on failure.
	 */
	public void CBCDecrypt(InputStream in, OutputStream out) throws IOException, InvalidKeyException,
			InvalidAlgorithmParameterException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		try {
			byte[] iv = in.readNBytes(IV_LENGTH);
			if (iv.length != IV_LENGTH) {
				throw new IOException("Encrypted data is too short to hold its IV");
			}
			decryptCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			process(decryptCipher, in, out);
		} finally {
			closeBoth(in, out);
		}
	}

	private static void process(Cipher cipher, InputStream in, OutputStream out)
			throws IOException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		byte[] buffer = new byte[BUFFER_SIZE];
		byte[] output = new byte[0];
		int read;
		while ((read = in.read(buffer)) != -1) {
			// sized for what the cipher may release now, including bytes it held back before
			int needed = cipher.getOutputSize(read);
			if (output.length < needed) {
				output = new byte[needed];
			}
			int written = cipher.update(buffer, 0, read, output, 0);
			out.write(output, 0, written);
		}
		output = new byte[cipher.getOutputSize(0)];
		int written = cipher.doFinal(output, 0);
		out.write(output, 0, written);
		out.flush();
	}

	private static void closeBoth(InputStream in, OutputStream out) throws IOException {
		try {
			in.close();
		} finally {
			out.close();
		}
	}
}
