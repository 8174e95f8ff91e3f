/*
 * Pairs a consultation note with a form definition, reading field values from the note and
 * returning the definition unchanged.
 */
package com.ralvovio.entities.autoforms;

public class ConsultationNoteInstance {

	private ConsultationNote note;
	private FormDefinition def;
	public ConsultationNoteInstance(ConsultationNote note, FormDefinition def) {
		this.def = def;
		this.note = note;
	}
	public ValueData[] getValue(String fieldName) {
		return note.getValues(fieldName);
	}
	public FormDefinition getDefinition() {
		return def;
	}

}
