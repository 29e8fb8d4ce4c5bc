package com.custom.tab;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewAnimator;

import com.zalnotor.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of view controllers of one tab. Their views are children of the tab's
 * ViewAnimator, and the top one is the child shown. The root controller, pushed first, is never
 * popped. Preference changes and broadcasts go to every controller in the stack.
 */
public abstract class AbstractTabRootManager {

	private final AbstractTabActivity activity;
	private final LayoutInflater layoutInflater;
	private final ViewAnimator viewAnimator;

	/**
	 * Bottom (root) first, top last. Changed on the UI thread only, but broadcasts read it from
	 * other threads, so it is accessed under its own lock.
	 */
	private final List<AbstractViewController> viewControllers = new ArrayList<>();

	protected AbstractTabRootManager(AbstractTabActivity activity, LayoutInflater activityLayoutInflater, ViewAnimator viewAnimator) {
		this.activity = activity;
		this.layoutInflater = activityLayoutInflater;
		this.viewAnimator = viewAnimator;
	}

	public AbstractTabActivity getActivity() {
		return activity;
	}

	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	/**
	 * The tab's container; view controllers inflate their layout against it so that the layout
	 * parameters of their root view apply.
	 */
	final ViewAnimator getViewAnimator() {
		return viewAnimator;
	}

	/**
	 * Adds the controller's view to the tab, shows it and resumes the controller, which is now
	 * the top of the stack.
	 */
	public void pushViewController(AbstractViewController viewController) {
		try {
			synchronized (viewControllers) {
				// Added under the lock so that broadcasts running on other threads see the new
				// controller. The list always gets it before its view is attached.
				viewControllers.add(viewController);
			}
			viewAnimator.addView(viewController.getView());
			// The new view is the last child, so indexOfChild returns childCount - 1. Showing that
			// child makes the pushed controller the visible top.
			viewAnimator.setDisplayedChild(viewAnimator.indexOfChild(viewController.getView()));
			viewController.onResume();
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Removes the controller and its view and destroys it. If it was the top, the controller
	 * below is shown and resumed. The root, or a controller not in the stack, is left alone and
	 * false is returned.
	 */
	final boolean popViewController(AbstractViewController viewController) {
		try {
			int index;
			AbstractViewController newTop = null;
			synchronized (viewControllers) {
				index = viewControllers.indexOf(viewController);
				// Index 0 is the root and -1 means the controller is not in the stack; both are
				// refused.
				if (index <= 0) {
					return false;
				}
				viewControllers.remove(index);
				// After the removal, the size equals the old index only when the removed
				// controller was last. With three controllers, popping index 2 leaves a size of 2,
				// and index 1 becomes the top.
				if (index == viewControllers.size()) {
					newTop = viewControllers.get(index - 1);
				}
			}
			// Views and hooks are handled outside the lock, so broadcast threads are not held up
			// while they run.
			viewAnimator.removeView(viewController.getView());
			viewController.onDestroy();
			if (newTop != null) {
				viewAnimator.setDisplayedChild(viewAnimator.indexOfChild(newTop.getView()));
				newTop.onResume();
			}
			return true;
		} catch (Exception e) {
			Utils.show(e);
		}
		return false;
	}

	private AbstractViewController getTopViewController() {
		synchronized (viewControllers) {
			return viewControllers.isEmpty() ? null : viewControllers.get(viewControllers.size() - 1);
		}
	}

	private List<AbstractViewController> getViewControllers() {
		synchronized (viewControllers) {
			return new ArrayList<>(viewControllers);
		}
	}

	/**
	 * Called each time the tab is shown: resumes the controller on top.
	 */
	public void onResume() {
		try {
			AbstractViewController top = getTopViewController();
			if (top != null) {
				top.onResume();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * The top controller handles Back first. Otherwise a controller above the root is popped.
	 * False means the tab had nothing to go back through.
	 */
	public boolean onBackPressed() {
		try {
			AbstractViewController top = getTopViewController();
			if (top == null) {
				return false;
			}
			if (top.onBackPressed()) {
				return true;
			}
			// popViewController returns false for the root, so Back on the root falls through to
			// the activity.
			return popViewController(top);
		} catch (Exception e) {
			Utils.show(e);
		}
		return false;
	}

	/**
	 * Destroys every controller, top first, and empties the tab.
	 */
	public void onDestroy() {
		// The hooks run on a copy of a stack that is already cleared. A finish() called from an
		// onDestroy therefore finds nothing and does nothing.
		List<AbstractViewController> controllers = getViewControllers();
		synchronized (viewControllers) {
			viewControllers.clear();
		}
		for (int i = controllers.size() - 1; i >= 0; i--) {
			try {
				// Each controller has its own try, so one failure does not stop the rest from
				// being destroyed.
				viewAnimator.removeView(controllers.get(i).getView());
				controllers.get(i).onDestroy();
			} catch (Exception e) {
				Utils.show(e);
			}
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// This iterates a copy, so a controller may push or finish during the callback without
		// disturbing the loop.
		for (AbstractViewController viewController : getViewControllers()) {
			try {
				viewController.onSharedPreferenceChanged(sharedPreferences, key);
			} catch (Exception e) {
				Utils.show(e);
			}
		}
	}

	/**
	 * May run off the UI thread; it only passes the message on and touches no view.
	 */
	public void broadcastMessageReceived(String message, String value) {
		for (AbstractViewController viewController : getViewControllers()) {
			try {
				viewController.broadcastMessageReceived(message, value);
			} catch (Exception e) {
				Utils.show(e);
			}
		}
	}

	/**
	 * Sends the message through the activity to all tabs, this one included.
	 */
	public void sendBroadcastMessage(String message, String value) {
		try {
			activity.sendBroadcastMessage(message, value);
		} catch (Exception e) {
			Utils.show(e);
		}
	}
}
