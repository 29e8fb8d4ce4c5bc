package com.zalnotor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.zalnotor.utils.Utils;

/**
 * AutoCompleteTextView with a clear button drawn as its right compound drawable. The button
 * shows only while there is text and no button when the image is null. Tapping it calls the
 * OnClearListener and leaves the field empty. The tap is recognised in onCustomTouch(), which the
 * view's own touch listener calls; a custom keyboard that replaces that listener calls it itself.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

	public interface OnClearListener {
		void onClear();
	}

	private Drawable imgClearButton;
	private OnClearListener onClearListener;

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
		setImgClearButton(getCompoundDrawables()[2]);
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onCustomTouch(event);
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

	public void setOnClearListener(OnClearListener onClearListener) {
		this.onClearListener = onClearListener;
	}

	/**
	 * Null removes the clear button. A drawable without its own size is drawn as a square of the
	 * text size.
	 */
	public void setImgClearButton(Drawable imgClearButton) {
		this.imgClearButton = imgClearButton;
		if (imgClearButton != null) {
			int side = (int) getTextSize();
			imgClearButton.setBounds(0, 0, imgClearButton.getIntrinsicWidth() > 0 ? imgClearButton.getIntrinsicWidth() : side,
					imgClearButton.getIntrinsicHeight() > 0 ? imgClearButton.getIntrinsicHeight() : side);
		}
		showClearButton();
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
	public boolean onCustomTouch(MotionEvent event) {
		try {
			Drawable clearButton = getCompoundDrawables()[2];
			if (clearButton == null || clearButton != imgClearButton) {
				return false;
			}
			int left = getWidth() - getPaddingRight() - clearButton.getBounds().width();
			if (event.getX() < left) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (onClearListener != null) {
					onClearListener.onClear();
				}
				if (length() > 0) {
					setText("");
				}
			}
			return true;
		} catch (Exception e) {
			Utils.show(e);
		}
		return false;
	}
}
