/*
 * Writes consultation notes as CSV. The first row holds the form definition's field names in
 * definition order, and each following row holds one note's values for those fields. Every cell is
 * wrapped in double quotes, with a field's multiple values joined by commas inside one cell and
 * embedded quotes doubled.
 */
package com.ralvovio.emdt;

import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormField;

import java.io.PrintWriter;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVFormMarshaller {
	
	private static final Logger log = LoggerFactory.getLogger(CSVFormMarshaller.class);
	
	private FormDefinition def;
	private List<ConsultationNote> notes;

	public CSVFormMarshaller(FormDefinition form, List<ConsultationNote> notes) {
		this.def = form;
		this.notes = notes;
	}

	public void marshall(PrintWriter out) {
		// One field list drives both the header and every note row, so the columns line up.
		List fields = def.find(FormField.class);
		printHeaders(fields, out);
		for(int i = 0; i < notes.size(); i++) {
			printNote(fields, notes.get(i), out);
		}
	}
	
	private void printHeaders(List fields, PrintWriter out) {
		for(int i = 0; i < fields.size(); i++) {
			FormField ff = (FormField)fields.get(i);
			log.debug("printing header");
			out.print("\"" + ff.getName() + "\"");
			if(i < fields.size() - 1) {
				out.print(",");
			}
		}
		out.println();
	}

	private void printNote(List fields, ConsultationNote note, PrintWriter out) {
		for(int i = 0; i < fields.size(); i++) {
			FormField ff = (FormField)fields.get(i);
			out.print("\"" + parse(note.getStringValues(ff.getName())) + "\"");
			if(i < fields.size() - 1) {
				out.print(",");
			}
		}
		out.println();
	}
	
	/**
	 * A null array gives an empty cell and null elements are skipped; {"a", "b\"c"} becomes
	 * a,b""c.
	 */
	private String parse(String[] s) {
		if(s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(int i = 0; i < s.length; i++) {
			// check if the string contains a " character and if so replace with ""
			if(s[i] != null) {
				if(!first) {
					sb.append(",");
				}
				sb.append(s[i].replaceAll("\"", "\"\""));
				first = false;
			}
		}
		return sb.toString();
	}

	/**
	 * Prints a sample string after the same quote doubling that parse applies.
	 */
	public static void main(String[] args) {
		System.out.println("lskdjflsd\" fsdfksdhf\"dfs".replaceAll("\"", "\"\""));
	}
}
