/*
 * Immutable pair of an index and a text; VerticalScrollTextView shows each text in turn.
 */
package com.quavero.tobosutype.model;

public class Sentence {
	private final int index;
	private final String text;

	public Sentence(int index, String text) {
		this.index = index;
		this.text = text;
	}

	public int getIndex() {
		return index;
	}

	public String getText() {
		return text;
	}
}
