package com.custom.tab;

import android.content.SharedPreferences;
import android.view.View;

/**
 * One screen inside a tab. The layout is inflated in the constructor, so subclasses can look up
 * their views right after super(); the tab manager attaches it when the controller is pushed.
 * The hooks do nothing by default and onBackPressed() leaves Back to the manager.
 */
public abstract class AbstractViewController {

	private final AbstractTabRootManager tabRootManager;
	private final View view;

	public AbstractViewController(AbstractTabRootManager tabRootManager, int layoutResId) {
		this.tabRootManager = tabRootManager;
		// false: pushViewController adds the view later. Attaching here would give it a parent
		// before addView.
		this.view = tabRootManager.getLayoutInflater().inflate(layoutResId, tabRootManager.getViewAnimator(), false);
	}

	/**
	 * The manager's activity; still returned after finish().
	 */
	public AbstractTabActivity getActivity() {
		return tabRootManager.getActivity();
	}

	public AbstractTabRootManager getTabRootManager() {
		return tabRootManager;
	}

	public View getView() {
		return view;
	}

	/**
	 * Looks in this controller's own layout only, not in the activity.
	 */
	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public String getString(int resId) {
		// Resolved against the activity's resources.
		return getActivity().getString(resId);
	}

	public SharedPreferences getSharedPreferences() {
		// May be null while the activity is closing, as the activity documents.
		return getActivity().getSharedPreferences();
	}

	public void pushViewController(AbstractViewController viewController) {
		tabRootManager.pushViewController(viewController);
	}

	/**
	 * Takes this controller off its tab's stack; the one below comes back if this was on top.
	 */
	public void finish() {
		// The result is ignored. On the root controller this does nothing.
		tabRootManager.popViewController(this);
	}

	/**
	 * Called when the controller is pushed, when its tab is shown and when the controller above
	 * it is popped.
	 */
	public void onResume() {
	}

	/**
	 * Called once, when the controller is popped or its tab is destroyed.
	 */
	public void onDestroy() {
	}

	/**
	 * Returns true when the controller has handled Back itself.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	/**
	 * May be called off the UI thread.
	 */
	public void broadcastMessageReceived(String message, String value) {
	}
}
