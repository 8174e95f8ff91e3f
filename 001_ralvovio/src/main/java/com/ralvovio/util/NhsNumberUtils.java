/*
 * Converts NHS numbers between the spaced display form and a compact form. It also checks that a
 * number is ten digits with a valid modulus 11 check digit.
 */
package com.ralvovio.util;

/**
 * A class containing static utility methods for checking NHS numbers.
 * 
 * A formatted NHS number is displayed with two spaces:
 *		XXX XXX XXXX
 *		eg 123 456 7890
 */
public class NhsNumberUtils 
{

	/**
	 * Convert a string stored with or without spaces between digits into a formatted version. <br />
	 * For example the NHS number 1234567890 will become 123 456 7890
	 * 
	 * @param unFormattedNHSNumber
	 * @return the formatted NHS number
	 */
	public static String formatNHSNumber(String unFormattedNHSNumber)
	{
		if (unFormattedNHSNumber == null || unFormattedNHSNumber.trim().length() == 0)
		{
			return "";
		}
		
		StringBuilder formattedNHSNumber = new StringBuilder();
		
		// Whitespace is dropped, and a space is appended whenever the collected text reaches
		// length 3 or, counting that space, 7. So 12 34 56 78 90 gives 123 456 7890; other
		// characters are kept and the length is not checked.
		for (int i = 0; i < unFormattedNHSNumber.length(); i++)
		{
			String s = unFormattedNHSNumber.substring(i, i+1);
			//we'll if it is a space do not include in the buffer as we will add it back
			if (org.apache.commons.lang3.StringUtils.isWhitespace(s) == false)
			{
				formattedNHSNumber.append(s);
			}
			
			//we insert a space after the first three digits and the second three digits.
			if (formattedNHSNumber.length() == 3 || formattedNHSNumber.length() == 7)
			{
				formattedNHSNumber.append(" ");
			}
		}
		return formattedNHSNumber.toString();
	}
	
	
	public static String compactNHSNumber(String formattedNHSNumber)
	{
		StringBuilder compactedNHSNumber = new StringBuilder("");
		
		if (formattedNHSNumber == null)
		{
			return "";
		}
		
		for (int i = 0; i < formattedNHSNumber.length(); i++)
		{
			String s = formattedNHSNumber.substring(i, i+1);
			// Drops every blank character, not only spaces, and keeps everything else, so letters
			// survive for the digit check to reject.
			if (org.apache.commons.lang3.StringUtils.isNotBlank(s))
			{
				compactedNHSNumber.append(s);
			}
		}
		return compactedNHSNumber.toString();
	}
	
	
	
	public static boolean validNhsNumber(String nhsNumber)
	{

        // Spaces are stripped first, so formatted and compact numbers validate the same way; null
        // compacts to an empty string and fails the length test.
        nhsNumber = compactNHSNumber(nhsNumber);
        
        if (nhsNumber.length() != 10)
        {
            return false;
        }
        
        char[] c = nhsNumber.toCharArray();
        
        for (int i = 0; i < nhsNumber.length(); i++)
        {
        	if (Character.isDigit(c[i]) == false)
        	{
        		return false;
        	}
        }
        
        int check = 0;
        int j = 0;
        int zeroAscii = "0".charAt(0);
        // Weights the first nine digits from 10 down to 2, and the tenth digit must equal 11 minus
        // the weighted sum mod 11, 11 standing for 0. For example, a weighted sum of 83 leaves 6
        // and requires a final digit of 5.
        for(int i = 10; i >= 2; i--)
        {
            int k = nhsNumber.charAt(j) - zeroAscii;
            check += i * k;
            j++;
        }
        check = check % 11;
        check = (11 - check) % 11;
        if(check != (nhsNumber.charAt(9) - zeroAscii))
        {
            return false;
        }
        
        return true;
	}

	public static void main(String[] args)
	{
	}
}
