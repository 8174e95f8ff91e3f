/*
 * Writes the array stored under the model's "results" key to the HTTP response as a CSV
 * attachment, one record per inner array and one field per element's toString value. The download
 * name comes from the model's "filename" entry, or a fixed default when that entry is null. The
 * content type and Content-Disposition header are set before the writer is obtained, because
 * headers must come before any body output.
 */
package com.ralvovio.emdt.spring.views;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.springframework.ui.ModelMap;

public class CSVView {
	private static final String CONTENT_TYPE = "text/csv";
	private static final String NEW_LINE_SEPARATOR = "\n";
	private static String filename = "default-filename.csv";

	public static void downloadCSV(ModelMap model,
			HttpServletResponse response) throws Exception {
		response.setContentType(CONTENT_TYPE);

		// set file name
		String newFilename = (String) model.get("filename");
		response.setHeader("Content-Disposition", "attachment; filename=\""
				+ (newFilename != null ? newFilename : filename) + "\"");

		Object[] rows = (Object[]) model.get("results");

		PrintWriter out = null;
		CSVPrinter csv= null; 
		try {
			// Records end with a bare line feed instead of the CRLF used by the default format.
			CSVFormat csvFileFormat = CSVFormat.DEFAULT.withRecordSeparator(NEW_LINE_SEPARATOR);

			out = response.getWriter();
			csv = new CSVPrinter(out, csvFileFormat);

			for (Object row : rows) {
				Object[] items = (Object[]) row;
				for (Object item : items) {
					csv.print(item.toString());
				}
				csv.println();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				out.flush();
				out.close();
				csv.close();
			} catch (IOException e) {
				System.out
						.println("Error while flushing/closing fileWriter/csvPrinter !!!");
				e.printStackTrace();
			}
		}
		out.close();
	}
}
