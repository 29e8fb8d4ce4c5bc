package com.zalnotor.items;

import java.util.ArrayList;
import java.util.List;

/**
 * Back and forward through the looked-up words, like a browser history. A cursor sits between
 * entries: prev() returns the entry before it and next() the entry after it, so turning round
 * first returns the word just shown again (callers step once more when it equals the text
 * shown). Both return null at the ends. Inserting a new word drops the entries after the one
 * shown last; a word equal to that one, ignoring case, is not added again and keeps them.
 */
public class UndoRedoManager {

	private final List<String> words = new ArrayList<>();

	/** Number of entries before the cursor. */
	private int cursor;

	/** Index of the entry inserted or returned last, -1 when there is none. */
	private int current = -1;

	public void insertWord(String word) {
		if (current >= 0 && words.get(current).equalsIgnoreCase(word)) {
			// Then prev() returns this word again and next() returns the entry after it.
			cursor = current + 1;
			return;
		}
		// With A,B,C shown and prev() called twice (which returns C, then B), inserting D drops C
		// and leaves A,B,D. When current is -1 the list is empty, so nothing is dropped.
		words.subList(current + 1, words.size()).clear();
		words.add(word);
		current = words.size() - 1;
		cursor = words.size();
	}

	public String prev() {
		if (cursor == 0) {
			return null;
		}
		cursor--;
		current = cursor;
		return words.get(current);
	}

	public String next() {
		if (cursor == words.size()) {
			return null;
		}
		current = cursor;
		cursor++;
		return words.get(current);
	}
}
