package com.zalnotor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zalnotor.utils.Utils;

/**
 * EditText whose right compound drawable, given in the layout, is a clear button. The button
 * shows only while there is text, and tapping it empties the field.
 */
public class ClearableEditText extends EditText {

	private Drawable imgClearButton;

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
		imgClearButton = getCompoundDrawables()[2];
		showClearButton();
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onClearButtonTouch(event);
			}
		});
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showClearButton();
			}
		});
	}

	private void showClearButton() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable clearButton = length() > 0 ? imgClearButton : null;
		if (drawables[2] != clearButton) {
			setCompoundDrawables(drawables[0], drawables[1], clearButton, drawables[3]);
		}
	}

	/**
	 * Returns true when the event falls on the shown clear button; the text is cleared when the
	 * finger is lifted there.
	 */
	private boolean onClearButtonTouch(MotionEvent event) {
		try {
			Drawable clearButton = getCompoundDrawables()[2];
			if (clearButton == null || clearButton != imgClearButton) {
				return false;
			}
			if (event.getX() < getWidth() - getPaddingRight() - clearButton.getBounds().width()) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
			}
			return true;
		} catch (Exception e) {
			Utils.show(e);
		}
		return false;
	}
}
