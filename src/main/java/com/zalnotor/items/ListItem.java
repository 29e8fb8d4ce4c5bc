package com.zalnotor.items;

import java.util.List;

/**
 * One group of an expandable list: its title key and its child rows. The list of rows is kept
 * as given, so callers may change it in place.
 */
public class ListItem {

	private String key;
	/**
	 * This is null until setVals is called.
	 */
	private List<List<String>> vals;
	/**
	 * It starts false. The creator must set it true for isFirstTime to report the first showing.
	 */
	private boolean firstTime;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<List<String>> getVals() {
		return vals;
	}

	public void setVals(List<List<String>> vals) {
		this.vals = vals;
	}

	/**
	 * True until the list has shown the group once.
	 */
	public boolean isFirstTime() {
		return firstTime;
	}

	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}
}
