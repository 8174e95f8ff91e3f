/*
 * Implements Spring's PasswordEncoder with a salted integer hash, returned as 10 uppercase
 * hex-style characters whose first two are the salt. encode draws a random salt. matches passes
 * the stored value itself as the salt and compares the result with it.
 */
package com.ralvovio.util;

import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Legacy password hashing; this class is deprecated.
 */
@Deprecated
public class HashPwd implements PasswordEncoder
{

	@Override
	public String encode(CharSequence rawPassword)
	{
		return getHashedPassword(null, rawPassword.toString());
	}

	@Override
	public boolean matches(CharSequence rawPassword, String encodedPassword)
	{
		// Only the first two characters of encodedPassword survive as the salt, so the stored
		// prefix reproduces the original salt.
		return encodedPassword.equals(getHashedPassword(encodedPassword, rawPassword.toString()));
	}

	private static int getRandom(int max)
	{
		double rnd = Math.random();
		return (int) (rnd * max);
	}

	private static String genSalt()
	{
		// getRandom(255) returns 0 to 254, so the hex is one or two digits; 10 gives "a", later
		// padded to "0a".
		return Integer.toHexString(getRandom(255));
	}

	public static String getHashedPassword(String psalt, String password)
	{
		int i = 0;
		int decSalt = 0;
		int k = 0;
		int j = 0;
		int hash = 0;
		int lastChar = 24534;

		int chr = 0;

		if (psalt == null || psalt.length() == 0)
		{
			psalt = genSalt();
			if (psalt.length() == 1)
			{
				psalt = "0" + psalt;
			}
		}

		if (psalt.length() == 1)
			psalt = "0" + psalt;
		if (psalt.length() > 2)
			psalt = psalt.substring(0, 2);

		try
		{
			decSalt = Integer.parseInt(psalt, 16);
		}
		catch (NumberFormatException e)
		{
			return "Empty.";
		}

		for (k = 0; k < 10; k++)
		{
			// With salt "00", decSalt is 0, no character is hashed, and the result is
			// "0000000000".
			for (j = 1; j <= decSalt; j++)
			{
				for (i = 0; i < password.length(); i++)
				{

					chr = password.charAt(i);

					hash = hash ^ (chr * (decSalt * lastChar));
					lastChar = chr;
				}
			}
			// hash carries across the 10 rounds, and each round rehashes the hex text of the
			// running value.
			password = Long.toHexString(hash).toUpperCase();
		}
		String hexString = Integer.toHexString(hash);
		// The zero padding guarantees at least 10 characters; salt "0a" with hash "1f" yields
		// "0A1F000000".
		hexString = psalt + hexString + "0000000000";
		return hexString.substring(0, 10).toUpperCase();
	}

	public static void main(String args[])
	{
		if (args.length != 1)
		{
			System.out.println("Usage com.ralvovio.util.HashPwd [password]");
			return;
		}

		System.out.println(getHashedPassword(null, args[0]));
	}
}
