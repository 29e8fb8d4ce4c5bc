package com.zalnotor.viewcontroller;

import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabActivity;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;

/**
 * Manager for one tab; the constructor pushes that tab's root view controller.
 */
public class TabRootManager extends AbstractTabRootManager {

	public TabRootManager(AbstractTabActivity activity, LayoutInflater activityLayoutInflater, ViewAnimator viewAnimator, int tabIndex) {
		super(activity, activityLayoutInflater, viewAnimator);

		try {
			final AbstractViewController vc;

			// tabIndex selects the root view controller of this tab
			switch (tabIndex) {
				case 0 :
					vc = new WDViewController(this);
					pushViewController(vc);
					break;

				case 5 :
					vc = new AddWordsViewController(this);
					pushViewController(vc);
					break;

				case 4 :
					vc = new SettingsViewController(this);
					pushViewController(vc);
					break;

				case 2 :
					vc = new HistoryMenuViewController(this);
					pushViewController(vc);
					break;

				case 1 :
					vc = new FavoritesMenuViewController(this);
					pushViewController(vc);
					break;

				case 3 :
					vc = new GamesViewController(this);
					pushViewController(vc);
					break;
			}
		} catch (Exception ex) {
			Utils.show(ex);
		}
	}
}
