/*
 * Writes a referral detail report to a temporary CSV file. The constructor chooses one of two
 * column layouts from the "includeHosp" request parameter and stores the header texts in ref_map.
 * csvWriter turns each DetailReportDTO into a row of strings with the matching builder, calls open
 * to create the file and write the header line, writes each row through writeRecord, and then
 * calls close. The writer field is state shared by these methods: open sets it, so open must run
 * before writeRecord or close. The header order in ref_map must stay in step with the cell order
 * in the row builders.
 */
package com.ralvovio.referrals.helper;

import com.ralvovio.emdt.reports.Constants;
import com.ralvovio.referrals.dto.DetailReportDTO;
import com.ralvovio.referrals.dto.DetailReportListDTO;

import jakarta.servlet.http.HttpServletRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to generate a CSV file contains the detail report.
 */

public class CSVFileGenerator {

	private static final Logger log = LoggerFactory.getLogger(CSVFileGenerator.class);

	/**
	 * Writer for the CSV file.
	 */
	private BufferedWriter writer;

	/**
	 * Detail report.
	 */
	private DetailReportListDTO detailReportListDTO;

	/**
	 * Whether hospital numbers are included ("yes").
	 */
	private String includeHspNo;

	/**
	 * Column keys mapped to header text.
	 */
	private Map<String, String> ref_map = new LinkedHashMap<String, String>();

	/**
	 * The request is read only here; the chosen layout is kept in includeHspNo so that csvWriter
	 * later uses the row builder that matches the header.
	 */
	public CSVFileGenerator(final HttpServletRequest request, final DetailReportListDTO detailReportListDTO)
			throws ParseException {

		this.detailReportListDTO = detailReportListDTO;

		includeHspNo = request.getParameter("includeHosp");
		// Only the exact value "yes" selects the hospital-number layout; a missing parameter,
		// "Yes" or any other value gives the record-number layout. With "yes" the header has 3 +
		// 14 = 17 columns, otherwise 1 + 14 = 15.
		if ("yes".equals(includeHspNo)) {
			ref_map.put("nhsNumber", "NHS Number");
			ref_map.put("referringHosiptalNum", "Referring Hospital Number");
			ref_map.put("basingstokeHospNum", "Northgate Hospital Number");
			// The shared headers are added after the layout-specific ones, and LinkedHashMap
			// insertion order puts them to the right of those columns.
			getOtherRequiredFields();
		} else {
			ref_map.put("recordNo", "Record No.");
			getOtherRequiredFields();
		}

	}

	/**
	 * Creates the temporary file, opens the shared writer on it and writes one header line. It
	 * returns the file, or null if creating or opening the file fails.
	 */
	public File open() {
		File tmpFile;
		try {
			tmpFile = File.createTempFile(this.toString(), null);
			log.debug("tmp file created " + tmpFile.getPath());
			// The file is deleted when the JVM exits, so a caller must read or send it before
			// then.
			tmpFile.deleteOnExit();
			final FileWriter fw = new FileWriter(tmpFile);
			writer = new BufferedWriter(fw);
			final Collection col = ref_map.values();
			String value = null;
			final Iterator itr = col.iterator();
			// The inner loop calls next() col.size() times, so the outer loop body runs only once.
			// Each header is written unquoted and followed by a comma, the last one included, and
			// a single newline ends the line; for example, headers A and B give "A,B," and a line
			// break.
			while (itr.hasNext()) {
				for (int i = 0; i < col.size(); i++) {
					value = (String) itr.next();
					writer.write(value);
					writer.write(",");
				}
				writer.write('\n');
			}
		} catch (IOException ioe) {
			log.debug("IOException In Open.");
			closeQuietly();
			return null;
		}
		return tmpFile;
	}

	/**
	 * Flushes buffered output before closing. The null check lets this be called even when open
	 * never created a writer.
	 */
	public void close() throws IOException {
		if (writer != null) {
			writer.flush();
			writer.close();
		}
	}

	/**
	 * Closes the writer, logging any failure.
	 */
	private void closeQuietly() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				log.debug("IOException In Close.");
			}
		}
	}

	/**
	 * Writes one row without its line break: each field is quoted and followed by a comma, so the
	 * row ends with a comma as well. A null entry is replaced with Constants.BLANK inside the
	 * caller's own array, because fields refers to that same array.
	 */
	public void writeRecord(final String[] getFields, final int index, final int csvFileLength) throws IOException {
		final String[] fields = getFields;
		log.debug("Fields Length : " + fields.length);
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] == null) {
				fields[i] = Constants.BLANK;
			}
			writer.write(wrapQuotes(fields[i]));
			writer.write(",");
		}
	}

	/**
	 * Quotes a CSV value, doubling any embedded quotes.
	 */
	private String wrapQuotes(final String val) {
		// Doubling the quotes keeps a value inside one field even when it contains quotes or
		// commas; for example, ab"c is written as "ab""c".
		return "\"" + val.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Builds and writes the whole report and returns the file. It returns null when the report has
	 * no rows.
	 */
	public File csvWriter() {
		log.debug("Writing details to CSV file.");
		File tmpFile = null;
		String[][] csvRecords = null;
		final List<DetailReportDTO> details = detailReportListDTO.getDetailReportList();
		// A null or empty list returns null without creating any file.
		if ((details == null) || (details.size() == 0)) {
			log.debug("No Valid Record were found within the date range.");
		} else {
			if ("yes".equals(includeHspNo)) {
				csvRecords = getCSVRecords(details);
			} else {
				csvRecords = getCSVRecordsNoHospNum(details);
			}
			try {
				tmpFile = open();
				if (tmpFile == null) {
					return null;
				}
				log.debug("Connection Opened..");
				// writeRecord does not end the line, so the newline written here ends each row.
				for (int index = 0; index < csvRecords.length; index++) {
					log.debug(index + " : Record Length : " + csvRecords[index].length);
					writeRecord(csvRecords[index], index, (csvRecords.length));
					writer.write('\n');
				}
				close();
			} catch (IOException ioe) {
				// An IOException is logged and the writer closed; if open had succeeded, the file
				// reference is still returned.
				log.debug("Invalid File Value.");
				closeQuietly();
			}
		}
		return tmpFile;
	}

	/**
	 * Get all reporting entries for CSV generation.
	 * 
	 * @param csvList
	 *            the csv records list
	 * @return the csv records
	 */
	protected String[][] getCSVRecords(final List<DetailReportDTO> csvList) {
		// Row i comes from the i-th list element. Cells 0 to 16 are filled, so
		// REFERRAL_CSV_COLUMN_SIZE_WITH_HOSP must be at least 17; any cells past index 16 stay
		// null and are written as Constants.BLANK. A getter that returns null gives "" here.
		final String[][] fields = new String[csvList.size()][Constants.REFERRAL_CSV_COLUMN_SIZE_WITH_HOSP];
		int i = 0;
		for (final DetailReportDTO refDetails : csvList) {
			fields[i][0] = (refDetails.getNhsNum()) != null ? refDetails.getNhsNum() : "";
			fields[i][1] = (refDetails.getReferringHosiptalNum()) != null ? refDetails.getReferringHosiptalNum() : "";
			fields[i][2] = (refDetails.getBasingstokeHosiptalNum()) != null ? refDetails.getBasingstokeHosiptalNum()
					: "";
			fields[i][3] = (refDetails.getReferredFrom()) != null ? refDetails.getReferredFrom() : "";
			fields[i][4] = (refDetails.getReferralDate()) != null ? refDetails.getReferralDate() : "";
			fields[i][5] = (refDetails.getReferralsDateOfInformation()) != null
					? refDetails.getReferralsDateOfInformation() : "";
			fields[i][6] = (refDetails.getPreCTDateOfScan()) != null ? refDetails.getPreCTDateOfScan() : "";
			fields[i][7] = (refDetails.getPreMRIDateOfScan()) != null ? refDetails.getPreMRIDateOfScan() : "";
			fields[i][8] = (refDetails.getPrePETCTDateOfScan()) != null ? refDetails.getPrePETCTDateOfScan() : "";
			fields[i][9] = (refDetails.getPostChemoCTDateOfScan()) != null ? refDetails.getPostChemoCTDateOfScan()
					: "";
			fields[i][10] = (refDetails.getPostChemoMRIDateOfScan()) != null ? refDetails.getPostChemoMRIDateOfScan()
					: "";
			fields[i][11] = (refDetails.getOtherScanDateOfScan()) != null ? refDetails.getOtherScanDateOfScan() : "";
			fields[i][12] = (refDetails.getDateOfReport()) != null ? refDetails.getDateOfReport() : "";
			fields[i][13] = (refDetails.getDateOfDocument()) != null ? refDetails.getDateOfDocument() : "";
			fields[i][14] = (refDetails.getResponseDateOfInformation()) != null
					? refDetails.getResponseDateOfInformation() : "";
			// Concatenating with Constants.BLANK turns the value into a String, whatever its type.
			fields[i][15] = (refDetails.getTimeTakenForReferral() != null)
					? Constants.BLANK + refDetails.getTimeTakenForReferral() : "";
			fields[i][16] = (refDetails.getAcknowlegedDate()) != null ? refDetails.getAcknowlegedDate()
					+ Constants.BLANK : "";
			i++;
		}
		return fields;
	}

	/**
	 * Get all reporting entries for CSV generation.
	 * 
	 * @param csvList
	 *            the csv records list
	 * @return the csv records
	 */
	protected String[][] getCSVRecordsNoHospNum(final List<DetailReportDTO> csvList) {
		// Has the same cells as getCSVRecords without the three identifiers, moved left by two,
		// with a new column 0. Cells 0 to 14 are filled, so REFERRAL_CSV_COLUMN_SIZE_NO_HOSP must
		// be at least 15.
		final String[][] fields = new String[csvList.size()][Constants.REFERRAL_CSV_COLUMN_SIZE_NO_HOSP];
		int i = 0;
		for (final DetailReportDTO refDetails : csvList) {
			// Column 0 is the 1-based position in the list, not a stored value: the first DTO gets
			// "1" and the third gets "3".
			fields[i][0] = String.valueOf(i + 1);
			fields[i][1] = (refDetails.getReferredFrom()) != null ? refDetails.getReferredFrom() : "";
			fields[i][2] = (refDetails.getReferralDate()) != null ? refDetails.getReferralDate() : "";
			fields[i][3] = (refDetails.getReferralsDateOfInformation()) != null
					? refDetails.getReferralsDateOfInformation() : "";
			fields[i][4] = (refDetails.getPreCTDateOfScan()) != null ? refDetails.getPreCTDateOfScan() : "";
			fields[i][5] = (refDetails.getPreMRIDateOfScan()) != null ? refDetails.getPreMRIDateOfScan() : "";
			fields[i][6] = (refDetails.getPrePETCTDateOfScan()) != null ? refDetails.getPrePETCTDateOfScan() : "";
			fields[i][7] = (refDetails.getPostChemoCTDateOfScan()) != null ? refDetails.getPostChemoCTDateOfScan()
					: "";
			fields[i][8] = (refDetails.getPostChemoMRIDateOfScan()) != null ? refDetails.getPostChemoMRIDateOfScan()
					: "";
			fields[i][9] = (refDetails.getOtherScanDateOfScan()) != null ? refDetails.getOtherScanDateOfScan() : "";
			fields[i][10] = (refDetails.getDateOfReport()) != null ? refDetails.getDateOfReport() : "";
			fields[i][11] = (refDetails.getDateOfDocument()) != null ? refDetails.getDateOfDocument() : "";
			fields[i][12] = (refDetails.getResponseDateOfInformation()) != null
					? refDetails.getResponseDateOfInformation() : "";
			fields[i][13] = (refDetails.getTimeTakenForReferral() != null)
					? refDetails.getTimeTakenForReferral() + Constants.BLANK : "";
			fields[i][14] = (refDetails.getAcknowlegedDate()) != null ? refDetails.getAcknowlegedDate()
					+ Constants.BLANK : "";
			i++;
		}
		return fields;
	}

	/**
	 * Get all other required fields information.
	 */
	private void getOtherRequiredFields() {
		// Adds the 14 shared headers in column order. Putting a key that is already present would
		// replace its text but keep its first position, so every key must be new for the header to
		// keep 15 or 17 columns.
		ref_map.put("referredFrom", "Referred From");
		ref_map.put("referralDate", "Referral Date");
		ref_map.put("referralsDateOfInformation", "Date Of Information");
		ref_map.put("preCTDateOfScan", "Pre-treatment CT Scan");
		ref_map.put("preMRIDateOfScan", "Pre-treatment MRI Scan");
		ref_map.put("prePETCTDateOfScan", "Pre-treatment PET CT Scan");
		ref_map.put("postChemoCTDateOfScan", "Post-Chemo CT Scan");
		ref_map.put("postChemoMRIDateOfScan", "Post-Chemo MRI Scan");
		ref_map.put("otherScanDateOfScan", "Other Scan");
		ref_map.put("dateOfReport", "Histology");
		ref_map.put("dateOfDocument", "General Blood Test Result");
		ref_map.put("responseDateOfInformation", "Response");
		ref_map.put("timeTakenForReferrral", "Time taken for Referral");
		ref_map.put("acknowlegedDate", "Acknowlegement");
	}

}
