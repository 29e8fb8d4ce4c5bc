package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose right compound drawable, given in the layout, is a clear button. The button
 * shows only while there is text, and tapping it empties the field.
 */
public class ClearableEditText extends EditText {

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The ClearButton is held only through the listeners it sets on the field. No
		// OnClearListener can be set here, so a tap just empties the text.
		new ClearButton(this).setImage(getCompoundDrawables()[2]);
	}
}
