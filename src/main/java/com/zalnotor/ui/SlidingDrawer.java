package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two-state toggle with a handle: displayed child 0 means closed (handle at the left), 1 means
 * opened (handle at the right). A tap anywhere on it switches state. Whenever the state changes, by
 * a tap or by setDisplayedChild(), the open or close listener is called at once, before
 * setDisplayedChild() returns.
 */
public class SlidingDrawer extends FrameLayout {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private OnDrawerOpenListener onDrawerOpenListener;
	private OnDrawerCloseListener onDrawerCloseListener;
	private int displayedChild;

	public SlidingDrawer(Context context) {
		super(context);
		// Without this the view would not receive clicks, so performClick and the toggle would
		// never run.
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
		return displayedChild == 1;
	}

	public int getDisplayedChild() {
		return displayedChild;
	}

	public void setDisplayedChild(int whichChild) {
		boolean wasOpened = isOpened();
		// Any value other than 1 counts as closed.
		displayedChild = whichChild == 1 ? 1 : 0;
		for (int i = 0; i < getChildCount(); i++) {
			View handle = getChildAt(i);
			LayoutParams params = (LayoutParams) handle.getLayoutParams();
			// Every child is moved, not only the first. The cast needs FrameLayout.LayoutParams on
			// each child.
			params.gravity = Gravity.CENTER_VERTICAL | (isOpened() ? Gravity.RIGHT : Gravity.LEFT);
			handle.setLayoutParams(params);
		}
		boolean opened = isOpened();
		// Setting the current state again repositions the children but calls no listener.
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
	 * Touches go to the toggle itself, not to its handle.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always intercepting keeps the children from handling the touch, so the whole view acts
		// as one click target.
		return true;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		// Toggled after super.performClick, so an OnClickListener still sees the old state.
		setDisplayedChild(isOpened() ? 0 : 1);
		return handled;
	}
}
