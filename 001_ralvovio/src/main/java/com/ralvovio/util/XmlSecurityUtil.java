/*
 * Encrypts and decrypts the patient record files that hospitals exchange with referrals, with
 * AES in CBC mode (PKCS#5 padding) under a key shared by the hospitals. The callers make it with
 * no arguments and give InitCiphers none, so it reads the key from the setting
 * emdt.referral.record.key of webapp.properties. Each encryption uses a fresh random IV that is
 * written in clear ahead of the cipher text, so an encrypted file is IV (16 bytes) followed by the
 * cipher text. Usage: new XmlSecurityUtil(), InitCiphers(), then CBCEncrypt or CBCDecrypt from one
 * stream into another.
 */
package com.ralvovio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class XmlSecurityUtil {

	/**
	 * The setting of webapp.properties that holds the AES key (24 bytes, AES-192) shared by the hospitals.
	 */
	private static final String KEY_SETTING = "emdt.referral.record.key";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 16;

	private static final int BUFFER_SIZE = 8192;

	private static final SecureRandom RANDOM = new SecureRandom();

	private SecretKeySpec key;

	private Cipher encryptCipher;

	private Cipher decryptCipher;

	/**
	 * Creates the two ciphers with the shared key; must be called before CBCEncrypt or
	 * CBCDecrypt.
	 */
	public void InitCiphers() throws GeneralSecurityException {
		key = new SecretKeySpec(PropertiesUtils.getPropertyFile("webapp.properties").getProperty(KEY_SETTING)
				.getBytes(StandardCharsets.US_ASCII), "AES");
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
