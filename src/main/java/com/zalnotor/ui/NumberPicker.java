package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotor.utils.Utils;

/**
 * Picks a whole number in a range with a "−" and a "+" button around a label. The label shows
 * the value, or with displayed values the entry at value − start. Only the buttons notify the
 * OnChangedListener; setCurrent() does not.
 */
public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final Button decrementButton;
	private final TextView valueView;
	private final Button incrementButton;

	private int start;
	private int end;
	private String[] displayedValues;
	private int current;
	private OnChangedListener onChangedListener;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		decrementButton = new Button(context);
		decrementButton.setText("\u2212");
		decrementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// changeCurrent ignores values outside the range, so a click at either end changes
				// nothing.
				changeCurrent(current - 1);
			}
		});

		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER);

		incrementButton = new Button(context);
		incrementButton.setText("+");
		incrementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrent(current + 1);
			}
		});

		addView(decrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Zero width with weight 1 gives the label all the space between the buttons.
		addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(incrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The picker starts at range 0..0 with value 0, so both buttons are disabled until
		// setRange.
		updateView();
	}

	/**
	 * displayedValues, if not null, needs one label per value from start to end.
	 */
	public void setRange(int start, int end, String[] displayedValues) {
		this.start = start;
		this.end = end;
		this.displayedValues = displayedValues;
		// Keeps the current value inside the new range without notifying the listener. If start >
		// end, the value becomes start.
		current = Math.max(start, Math.min(current, end));
		updateView();
	}

	/**
	 * Values outside the range are brought to its nearest end.
	 */
	public void setCurrent(int current) {
		this.current = Math.max(start, Math.min(current, end));
		updateView();
	}

	public void setOnChangeListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}

	private void changeCurrent(int newVal) {
		try {
			// Values outside the range and unchanged values are dropped, so the listener only sees
			// real changes.
			if (newVal < start || newVal > end || newVal == current) {
				return;
			}
			int oldVal = current;
			// The view is updated first, so the listener already sees the new label and button
			// states.
			current = newVal;
			updateView();
			if (onChangedListener != null) {
				onChangedListener.onChanged(this, oldVal, newVal);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	private void updateView() {
		// current − start indexes the labels. For example, with start 5 and current 6 the label is
		// displayedValues[1].
		valueView.setText(displayedValues != null ? displayedValues[current - start] : String.valueOf(current));
		decrementButton.setEnabled(current > start);
		incrementButton.setEnabled(current < end);
	}
}
