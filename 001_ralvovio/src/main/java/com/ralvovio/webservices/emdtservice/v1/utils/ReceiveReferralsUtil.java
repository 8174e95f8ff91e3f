/*
 * Turns an encrypted patient record file into a parsed DOM, and encrypts files, using
 * XmlSecurityUtil's CBC ciphers. getPatientRecordDocument first calls decryptPatientRecoedFile,
 * which writes plain text to a per-call unique file name in the working directory. It then parses that file
 * with external entity handling turned off and deletes it. Every method logs and swallows its
 * exceptions, so failure shows only as a null Document or a missing output file.
 */
package com.ralvovio.webservices.emdtservice.v1.utils;

import com.ralvovio.util.XmlSecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.crypto.DataLengthException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ReceiveReferralsUtil {
	
	private static final Logger  LOGGER =  LoggerFactory.getLogger(ReceiveReferralsUtil.class);
	
	/**
	 * Returns null when f does not exist or when parsing throws, because document is assigned only
	 * by a successful parse.
	 */
	public static Document getPatientRecordDocument(File f) {
		
		Document document = null;
    	if(f.exists()) {
    		String decryptedFileName = "ExportPatientToExternalHospDecrypted-" + UUID.randomUUID() + ".xml";
    		// Any decryption failure is only logged inside this call; f is deleted only on success,
    		// so a remaining f means decryption failed.
    		decryptPatientRecoedFile(decryptedFileName,f);
    		if (f.exists()) {
    			new File(decryptedFileName).delete();
    			return document;
    		}
    		
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // the record comes from another hospital, so external entities must not be resolved
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // Also stops the parser from fetching an external DTD, which the two entity
                // features above do not cover.
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setXIncludeAware(false);
                // Leaves entity references as nodes in the tree instead of replacing them with
                // their text.
                factory.setExpandEntityReferences(false);
            	File decryptedFile = new File(decryptedFileName);
                DocumentBuilder builder = factory.newDocumentBuilder();
                document = builder.parse(decryptedFile);
     
                // Reached only after a successful parse; any exception jumps past this line to the
                // catch blocks.
                decryptedFile.delete();
                
                return document;
            } catch (SAXParseException spe) {
               LOGGER.error("\n** Parsing error"
                  + ", line " + spe.getLineNumber()
                  + ", uri " + spe.getSystemId());
               LOGGER.debug("  " + spe.getMessage() );
               Exception x = spe;
               // Uses the wrapped cause when there is one, so the cause's message is logged
               // instead of the wrapper's.
               if (spe.getException() != null)
                   x = spe.getException();
               LOGGER.debug( x.getMessage()  );
            } catch (SAXException sxe) {
               Exception x = sxe;
               if (sxe.getException() != null)
                   x = sxe.getException();
               LOGGER.error(x.getMessage());
            } catch (ParserConfigurationException pce) {
               LOGGER.error(pce.getMessage());
            } catch (IOException ioe) {
               LOGGER.error(ioe.getMessage());
            } finally {
               new File(decryptedFileName).delete();
            }
    	}
		return document;
	}

	/**
	 * Streams f through the decrypt cipher into decryptedFileName and deletes f only when
	 * CBCDecrypt returns without throwing; any exception is logged at debug level and swallowed.
	 */
	public static void decryptPatientRecoedFile(String decryptedFileName, File f) {
		
		try {
			// Both streams are closed before f is deleted.
			try (FileInputStream fis = new FileInputStream(f);
					FileOutputStream fos = new FileOutputStream(new File(decryptedFileName))) {
				XmlSecurityUtil bc = new XmlSecurityUtil();
				// A fresh XmlSecurityUtil is set up with InitCiphers before each use, which keeps that
				// call ahead of the CBC call.
				bc.InitCiphers();
				bc.CBCDecrypt(fis, fos);
			}
			f.delete();
			
		} catch (ShortBufferException ex) {
			LOGGER.debug(ex.getMessage());
		} catch (IllegalBlockSizeException ex) {
			LOGGER.debug(ex.getMessage());
		} catch (BadPaddingException ex) {
			LOGGER.debug(ex.getMessage());
		} catch (DataLengthException ex) {
			LOGGER.debug(ex.getMessage());
		} catch (IllegalStateException ex) {
			LOGGER.debug(ex.getMessage());
		} catch (Exception ex) {
			LOGGER.debug(ex.getMessage());
		}
	}
	
	/**
	 * Does nothing when f is missing; otherwise it works like decryptPatientRecoedFile but calls
	 * CBCEncrypt, and deletes the plain file f only after encryption returns.
	 */
	public static void encryptPatientRecordFile(String encryptedFileName, File f) {
		if(f.exists()) {
			try {
				try (FileInputStream fis = new FileInputStream(f);
						FileOutputStream fos = new FileOutputStream(new File(encryptedFileName))) {
					XmlSecurityUtil bc = new XmlSecurityUtil();
					bc.InitCiphers();
					bc.CBCEncrypt(fis, fos);
				}
				f.delete();
				
			} catch (ShortBufferException ex) {
				LOGGER.debug(ex.getMessage());
			} catch (IllegalBlockSizeException ex) {
				LOGGER.debug(ex.getMessage());
			} catch (BadPaddingException ex) {
				LOGGER.debug(ex.getMessage());
			} catch (DataLengthException ex) {
				LOGGER.debug(ex.getMessage());
			} catch (IllegalStateException ex) {
				LOGGER.debug(ex.getMessage());
			} catch (Exception ex) {
				LOGGER.debug(ex.getMessage());
			}
		}
	}
}
