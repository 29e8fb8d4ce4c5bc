package com.zalnotor.ui;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zalnotor.utils.Utils;

/**
 * The clear button of ClearableEditText and ClearableAutoCompleteTextView: an image drawn as the
 * field's right compound drawable, shown only while there is text, and no button when the image
 * is null. A touch on the shown button is taken by the field's touch listener; when the finger is
 * lifted there the OnClearListener, if any, is called and the field is left empty.
 */
final class ClearButton {

	private final EditText field;
	private Drawable image;
	private ClearableAutoCompleteTextView.OnClearListener onClearListener;

	ClearButton(EditText field) {
		this.field = field;
		// Replaces any touch listener already on the field, so a keyboard that sets its own must
		// call onTouch itself.
		field.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return ClearButton.this.onTouch(event);
			}
		});
		field.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, setText included, so the button appears and disappears
				// with the text.
				show();
			}
		});
	}

	void setImage(Drawable image) {
		this.image = image;
		show();
	}

	void setOnClearListener(ClearableAutoCompleteTextView.OnClearListener onClearListener) {
		this.onClearListener = onClearListener;
	}

	private void show() {
		Drawable[] drawables = field.getCompoundDrawables();
		// Index 2 is the right drawable; an empty field gets none.
		Drawable clearButton = field.length() > 0 ? image : null;
		// Skips setCompoundDrawables when nothing changes, so a keystroke does not request a new
		// layout.
		if (drawables[2] != clearButton) {
			field.setCompoundDrawables(drawables[0], drawables[1], clearButton, drawables[3]);
		}
	}

	/**
	 * Returns true when the event falls on the shown clear button; the text is cleared when the
	 * finger is lifted there.
	 */
	boolean onTouch(MotionEvent event) {
		try {
			Drawable clearButton = field.getCompoundDrawables()[2];
			// A right drawable other than the image, set elsewhere, is not taken for the button.
			if (clearButton == null || clearButton != image) {
				return false;
			}
			// The tappable area runs from the image's left edge to the field's right edge. For
			// example, width 400, right padding 16 and image 48 give x ≥ 336.
			int left = field.getWidth() - field.getPaddingRight() - clearButton.getBounds().width();
			if (event.getX() < left) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (onClearListener != null) {
					onClearListener.onClear();
				}
				// The listener may already have emptied the field, and then the text is not set
				// again.
				if (field.length() > 0) {
					field.setText("");
				}
			}
			// Down and move events on the button are consumed too, so the field gets none of the
			// gesture.
			return true;
		} catch (Exception e) {
			Utils.show(e);
		}
		return false;
	}
}
