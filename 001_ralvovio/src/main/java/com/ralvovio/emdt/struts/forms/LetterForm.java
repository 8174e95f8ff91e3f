/*
 * Carries the letter templates listed on the letters page. The list starts empty and callers add
 * to it through getLetters.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.emdt.Letter;

import java.util.ArrayList;
import java.util.List;

public class LetterForm {

	private List<Letter> letters = new ArrayList<Letter>();

	/**
	 * Returns the live list, so letters added by the caller stay in the form.
	 */
	public List<Letter> getLetters() {
		return letters;
	}
}
