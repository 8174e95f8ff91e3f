/*
 * Loads the licence from an access.properties file on the classpath, parses it as Java properties
 * and keeps it in memory, adding derived "valid" and "expired" flags from its "valid_until" date.
 * initialiseAccessProperties drives the flow: read the raw bytes, reset to an empty licence,
 * parse, then recompute the flags on the parsed set. getDaysUntilLicenceExpiry starts that
 * initialisation itself when no licence is loaded yet, and turns the same date into a day count.
 * The accessProperties field is the one piece of shared state, and each initialisation replaces it
 * as a whole.
 */
package com.ralvovio.webapp.services.impl;

import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.FileUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.exception.LicenceException;
import com.ralvovio.webapp.services.LicenceService;
import com.ralvovio.webapp.services.PropertiesService;

import jakarta.xml.bind.DatatypeConverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("licenceService")
public class LicenceServiceImpl implements LicenceService {
	@Autowired
	PropertiesService propertiesService;
	
	private static final Logger log = LoggerFactory.getLogger(LicenceServiceImpl.class);

	/**
	 * Base64 text of an X.509-encoded public key, with CRLF pairs between its chunks; getPublicKey
	 * passes the decoded bytes to a DSA KeyFactory.
	 */
	private final String pk = "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZp\r\n" + 
	"RV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fn\r\n" + 
	"xqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuE\r\n" + 
	"C/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJ\r\n" + 
	"FnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImo\r\n" + 
	"g9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGAH4xk4NgQdsIY/KlAn2OvWqcU7aoORbW6L6C0\r\n" + 
	"HBwOdKVuV0LrNpQKm9pgkYyaaRI6cQYlEo9CQml5uqLgFPUWzw3PWQAJ/vc0hP6GARdjuep/eS5n\r\n" + 
	"2zUROyUogzMZrghRjVeHZkxSOsoz8DQiccGdtSWhyUMe6c8oMiY3ytLWfIE=\r\n";

	private static final String SEPARATOR_STRING = "#@@@ - end of file - @@@#";
	private static final String CRLF = "\r\n";

	/**
	 * The current licence: null before the first initialisation and after a load that found no
	 * content, otherwise the file's keys plus the derived flags.
	 */
	private Properties accessProperties;

	
	@Override
	public void initialiseAccessProperties() throws LicenceException {
		String compositeLicence = getEncodedLicenceFromStorage();
		// resetLicence leaves an empty set holding expired=false, but the next line replaces it,
		// so a missing or empty file still ends with accessProperties null.
		resetLicence();
		accessProperties = decodeLicence(compositeLicence);
		if (accessProperties != null) {
			// Flags are derived only for a parsed licence; a null result is logged rather than
			// thrown, so callers must check getAccessProperties for null.
			setValidityHelpers();
		} else {
			log.error("Licence was not found");
		}
	}
	
	
	@Override
	public Properties getAccessProperties() {
		return accessProperties;
	}

	
	/**
	 * Resolves the resource URL to a file path and reads the whole file; a missing resource, a
	 * null read or an IOException all end as "". The bytes are turned into text with the platform
	 * default charset.
	 */
	private String getEncodedLicenceFromStorage() {
		File propsFile = null;
		URI propsUrl = null;
		if(getClass().getResource("/access.properties") == null){
			log.warn("Missing access.properties");  
		} else {			
			try {
					propsUrl = getClass().getResource("/access.properties").toURI();
			} catch (URISyntaxException e) {
				log.error(e.getMessage(), e);
			}
			propsFile = new File(propsUrl.getPath());		
		}
		
		byte[] propsString=null;
		
		try {
			if (propsFile != null)
				propsString  =  FileUtils.loadFileToByteArray(propsFile);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}  			
		// An unreadable licence is treated as an empty one
		if (propsString == null) {
			return "";
		}
		return new String(propsString);
	}
	
	
	/**
	 * Returns null for null or empty input; otherwise it returns a Properties set parsed from the
	 * trimmed text as UTF-8. An IOException during loading is logged, and the set is still
	 * returned.
	 */
	private Properties decodeLicence(String encodedLicence) throws LicenceException {
		Properties properties = null;
		if (StringUtils.isEmpty(encodedLicence)) {
			log.warn("Licence was empty");
			return null;
		}

		// Get rid of white space around our string, e.g. CRLF
		encodedLicence = encodedLicence.trim();

		properties = new Properties();
		try {
			// Standard properties syntax, so a line "valid_until=31/12/2030" becomes the key
			// valid_until with the value 31/12/2030.
			properties.load(new ByteArrayInputStream(encodedLicence.getBytes(StandardCharsets.UTF_8)));
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		return properties;
	}

	/**
	 * Replaces the licence with an empty set; with no valid_until present, the helper adds only
	 * expired=false.
	 */
	private void resetLicence() {
		accessProperties = new Properties();
		setValidityHelpers();
	}
	
	
	/*Checks the value of the 'valid_until' property of the access.properties
	 *file against today's date and sets Boolean properties accordingly.
	 */
	private void setValidityHelpers() {
		
		// The date must follow the dd/MM/yyyy pattern, so "01/02/2030" is read as 1 February 2030.
		String validUntil = accessProperties.getProperty("valid_until");
		if (validUntil != null) {
			log.debug("Found trial expiration date " + validUntil);
			Date date = null;
			try {
				date = CalendarUtils.parseDate(validUntil, "dd/MM/yyyy");
			} catch (ParseException e) {
				log.error(e.getMessage(), e);
			}
			
			Date now = new Date();
			// Only a date strictly later than the current instant counts as valid; an equal or
			// earlier one sets expired=true.
			if (date.getTime() > now.getTime()) {
				accessProperties.setProperty("valid", "true");
				accessProperties.setProperty("expired", "false");
			} else {
				log.warn("Trial period expired on " + validUntil);
				accessProperties.setProperty("valid", "false");
				accessProperties.setProperty("expired", "true");
			}
		} else {
			// Without valid_until the licence never expires, and "valid" is left unset rather than
			// set to true.
			accessProperties.setProperty("expired", "false");
		}
	}
	
	
	@Override
	public int getDaysUntilLicenceExpiry() throws LicenceException {
		if (accessProperties == null) {
			try {
				initialiseAccessProperties();
			} catch (LicenceException e) {
				log.error(e.getMessage(),e);
			}
		}
		if (accessProperties == null) {
			throw new LicenceException("Licence is not initialised");
		}
		
		int expiresIn = 0;
		
		String validUntil = accessProperties.getProperty("valid_until");
		if (validUntil != null) {
			log.debug("Licence expiration date " + validUntil);
			try {
				Date date = CalendarUtils.parseDate(validUntil, "dd/MM/yyyy");
				Date now = new Date();				
				LocalDate from = new LocalDate(now);
				LocalDate to = new LocalDate(date);		        
		        expiresIn = Days.daysBetween(from, to).getDays();
			} catch (ParseException e) {
				log.error("Invalid date in licence: " + e, e);
			}
		} else {
			log.info("Licence has no expiration date"); 
			expiresIn = 1000;
		}
			
		return expiresIn;
	}
	
	
	/**
	 * Decodes the embedded pk text and builds the key from the resulting bytes.
	 */
	private PublicKey getPublicKey() throws InvalidKeySpecException, NoSuchAlgorithmException  {
		byte[] bytes = Base64.getDecoder().decode(pk);
		return getPublicKey(bytes);
	}

	
	/**
	 * The bytes must be an X.509 SubjectPublicKeyInfo for a DSA key, otherwise generatePublic
	 * throws InvalidKeySpecException.
	 */
	private PublicKey getPublicKey(byte[] bytes) throws InvalidKeySpecException, NoSuchAlgorithmException  {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
		return KeyFactory.getInstance("DSA").generatePublic(keySpec);
	}

	
	/**
	 * MD5 digest of the input's bytes in the platform default charset, returned as 32 uppercase
	 * hexadecimal characters.
	 */
	private String md5Sum(String input) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			log.error(e.getMessage(), e);
		}
		md.update(input.getBytes());

		byte[] digest = md.digest();
		String myHash = DatatypeConverter.printHexBinary(digest).toUpperCase();
		return myHash;
	}
}
