/*
 * Converts dates into DICOM's yyyyMMdd text form, either from a Date or from a dd/MM/yyyy string;
 * null input returns null in both cases.
 */
package com.ralvovio.util;

import java.text.ParseException;
import java.util.Date;

/**
 * Helper methods for Dicom stuff
 */
public class DicomUtils {

  private static SynchronizedDateFormat dicomDateFormat = new SynchronizedDateFormat("yyyyMMdd");
  private static SynchronizedDateFormat ukShortDateFormat = new SynchronizedDateFormat("dd/MM/yyyy");

	public static String javaDateToDicomDate(Date date) {
		if (date == null) {
			return null;
		}
		return dicomDateFormat.format(date);
	}

  public static String emdtDateToDicomDate(String emdtDateString) throws ParseException {
    if (emdtDateString == null) {
      return null;
    }
    // A string not matching dd/MM/yyyy throws ParseException to the caller; the output puts the
    // year first, then the month, then the day.
    Date date = ukShortDateFormat.parse(emdtDateString);
    return dicomDateFormat.format(date);
  }
	
}
