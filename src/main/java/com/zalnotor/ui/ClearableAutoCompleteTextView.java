package com.zalnotor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView with a clear button drawn as its right compound drawable. The button
 * shows only while there is text and no button when the image is null. Tapping it calls the
 * OnClearListener and leaves the field empty. The tap is recognised by the touch listener that
 * the ClearButton sets on the view, and in onCustomTouch(), which a custom keyboard that replaces
 * that listener calls itself.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

	/**
	 * Called when the finger is lifted on the button, before the text is emptied, so the listener
	 * still sees the old text.
	 */
	public interface OnClearListener {
		void onClear();
	}

	private ClearButton clearButton;

	public ClearableAutoCompleteTextView(Context context) {
		super(context);
		init();
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * A right drawable given in the layout is the clear button until setImgClearButton replaces
	 * it.
	 */
	private void init() {
		// Must come before setImgClearButton, which uses clearButton. The right drawable read next
		// is the one from the layout.
		clearButton = new ClearButton(this);
		setImgClearButton(getCompoundDrawables()[2]);
	}

	public void setOnClearListener(OnClearListener onClearListener) {
		clearButton.setOnClearListener(onClearListener);
	}

	/**
	 * Null removes the clear button. A drawable without its own size is drawn as a square of the
	 * text size.
	 */
	public void setImgClearButton(Drawable imgClearButton) {
		if (imgClearButton != null) {
			// getTextSize is in pixels, so a drawable without its own size matches the text. For
			// example, 16 sp at a scale of 2 gives 32 px.
			int side = (int) getTextSize();
			imgClearButton.setBounds(0, 0, imgClearButton.getIntrinsicWidth() > 0 ? imgClearButton.getIntrinsicWidth() : side,
					imgClearButton.getIntrinsicHeight() > 0 ? imgClearButton.getIntrinsicHeight() : side);
		}
		// This also shows or hides the button for the current text.
		clearButton.setImage(imgClearButton);
	}

	/**
	 * Returns true when the event falls on the shown clear button; the text is cleared when the
	 * finger is lifted there.
	 */
	public boolean onCustomTouch(MotionEvent event) {
		// Uses the same test as the field's own touch listener, for keyboards that replace that
		// listener.
		return clearButton.onTouch(event);
	}
}
