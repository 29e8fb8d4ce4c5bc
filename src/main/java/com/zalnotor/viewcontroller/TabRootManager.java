/*
 * Creates one tab's controller stack and pushes a root controller chosen by the tab index. An
 * index outside 0 to 5 pushes nothing and leaves the stack empty.
 */
package com.zalnotor.viewcontroller;

import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabActivity;
import com.custom.tab.AbstractTabRootManager;

public class TabRootManager extends AbstractTabRootManager {

	public TabRootManager(AbstractTabActivity activity, LayoutInflater activityLayoutInflater, ViewAnimator viewAnimator, int tabIndex) {
		super(activity, activityLayoutInflater, viewAnimator);

		try {
			// tabIndex selects the root view controller of this tab
			switch (tabIndex) {
				case 0 :
					pushViewController(new WDViewController(this));
					break;

				case 5 :
					pushViewController(new AddWordsViewController(this));
					break;

				case 4 :
					pushViewController(new SettingsViewController(this));
					break;

				case 2 :
					pushViewController(new HistoryMenuViewController(this));
					break;

				case 1 :
					pushViewController(new FavoritesMenuViewController(this));
					break;

				case 3 :
					pushViewController(new GamesViewController(this));
					break;
			}
		} catch (Exception ex) {
			// Construction errors are shown rather than thrown, so the manager still exists,
			// possibly with no root controller.
			Utils.show(ex);
		}
	}
}
