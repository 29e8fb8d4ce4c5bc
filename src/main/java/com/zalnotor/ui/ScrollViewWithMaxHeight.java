/*
 * Caps the height a scroll view is measured at: once setMaxHeight gives a non-negative pixel
 * value, onMeasure turns any larger or unbounded height spec into an AT_MOST spec of that value.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that is never measured taller than its maximum height, once one is set.
 */
public class ScrollViewWithMaxHeight extends ScrollView {

	/** In pixels; negative means no limit. */
	private int maxHeight = -1;

	public ScrollViewWithMaxHeight(Context context) {
		super(context);
	}

	public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewWithMaxHeight(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		// A new layout pass is needed for the new limit to take effect.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight >= 0) {
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			// An UNSPECIFIED spec would let the view grow to its full content height. With
			// maxHeight 300, an EXACTLY 500 spec becomes AT_MOST 300, while an EXACTLY 200 spec is
			// kept.
			if (mode == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
