package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewAnimator;

/**
 * Two-state toggle holding two children: child 0 shown means closed, child 1 means opened. A tap
 * anywhere on it switches state. Whenever the state changes, by a tap or by setDisplayedChild(),
 * the open or close listener is called at once, before setDisplayedChild() returns.
 */
public class SlidingDrawer extends ViewAnimator {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private OnDrawerOpenListener onDrawerOpenListener;
	private OnDrawerCloseListener onDrawerCloseListener;

	public SlidingDrawer(Context context) {
		super(context);
		setClickable(true);
	}

	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		this.onDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		this.onDrawerCloseListener = onDrawerCloseListener;
	}

	public boolean isOpened() {
		return getDisplayedChild() == 1;
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		boolean wasOpened = isOpened();
		super.setDisplayedChild(whichChild);
		boolean opened = isOpened();
		if (opened != wasOpened) {
			if (opened) {
				if (onDrawerOpenListener != null) {
					onDrawerOpenListener.onDrawerOpened();
				}
			} else if (onDrawerCloseListener != null) {
				onDrawerCloseListener.onDrawerClosed();
			}
		}
	}

	/**
	 * Touches go to the toggle itself, not to its children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		setDisplayedChild(isOpened() ? 0 : 1);
		return handled;
	}
}
