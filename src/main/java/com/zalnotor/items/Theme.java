package com.zalnotor.items;

/**
 * One entry of the theme list: its index (14..29), colour resources, place in the list, name, and
 * whether it is the saved choice and a classic theme.
 */
public class Theme {

	private final int index;
	private final int backgroundColorRes;
	private final int statusBarColorRes;
	private final int order;
	private final String name;
	/**
	 * This is fixed when the object is built. After a different theme is chosen, the list has to
	 * be rebuilt for this value to change.
	 */
	private final boolean selected;
	private final boolean classic;

	/**
	 * order only sorts the list, while index is the value that is saved. They are passed
	 * separately and need not be equal.
	 */
	public Theme(int index, int backgroundColorRes, int statusBarColorRes, int order, String name, boolean selected, boolean classic) {
		this.index = index;
		this.backgroundColorRes = backgroundColorRes;
		this.statusBarColorRes = statusBarColorRes;
		this.order = order;
		this.name = name;
		this.selected = selected;
		this.classic = classic;
	}

	/**
	 * Position in the theme list, lowest first.
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * The value stored under KEY_BACKGROUND_INDEX_20 when this theme is chosen.
	 */
	public int getIndex() {
		return index;
	}

	public int getBackgroundColorRes() {
		return backgroundColorRes;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}
}
