/*
 * Presents four buttons that open history lists: HistoryViewController for the English side and
 * HistoryOtherViewController for the other language, each ordered by add time descending or
 * alphabetically. Labels come from history_newest and history_alphabeticallly, with either the
 * literal "English" or the language_name resource inserted. Every click pushes a new controller
 * instance, so repeated clicks never reuse an earlier one.
 */
package com.zalnotor.viewcontroller;

import android.view.View;
import android.widget.Button;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;

import java.util.Locale;

public class HistoryMenuViewController extends AbstractViewController {

	public DictionaryActivity dictionaryActivity;

	public HistoryMenuViewController(AbstractTabRootManager tabRootManager){
		
		super(tabRootManager, R.layout.histories);
		try {

			dictionaryActivity = (DictionaryActivity)getActivity();

			Button historyOrderByTimeButton = (Button) findViewById(R.id.button_history_order_by_time);
			// Passing Locale.ENGLISH keeps locale-sensitive conversions in the label independent
			// of the device locale.
			historyOrderByTimeButton.setText(String.format(Locale.ENGLISH,
					getString(R.string.history_newest), "English"));
			historyOrderByTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                	// "add_time DESC" and "word ASC" are ORDER BY fragments handed to the list
                	// controller unchanged; the study plan menu passes the same two strings.
                	pushViewController(new HistoryViewController(getTabRootManager(), "add_time DESC"));
                }
            });

			Button historyOrderByAlphabeticalButton = (Button) findViewById(R.id.button_history_order_by_alphabetical);
			historyOrderByAlphabeticalButton.setText(String.format(Locale.ENGLISH,
					getString(R.string.history_alphabeticallly), "English"));
			historyOrderByAlphabeticalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                	pushViewController(new HistoryViewController(getTabRootManager(), "word ASC"));
                }
            });

			Button historyOtherOrderByTimeButton = (Button) findViewById(R.id.button_history_other_order_by_time);
			historyOtherOrderByTimeButton.setText(String.format(Locale.ENGLISH,
					getString(R.string.history_newest), getString(R.string.language_name)));
			historyOtherOrderByTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                	pushViewController(new HistoryOtherViewController(getTabRootManager(), "add_time DESC"));
                }
            });

			Button historyOtherOrderByAlphabeticalButton = (Button) findViewById(R.id.button_history_other_order_by_alphabetical);
			historyOtherOrderByAlphabeticalButton.setText(String.format(Locale.ENGLISH,
					getString(R.string.history_alphabeticallly), getString(R.string.language_name)));
			historyOtherOrderByAlphabeticalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                	pushViewController(new HistoryOtherViewController(getTabRootManager(), "word ASC"));
                }
            });

		} catch (Exception e) {
			// An exception while finding or labelling a button is shown to the user, and every
			// later button is left without a listener.
			Utils.show(e);
		}
	}

    @Override
    public void onResume(){

        super.onResume();
        try {
            // The keyboard is hidden after the superclass resume, and a failure is only reported,
            // never rethrown.
            Utils.hideKeyboard(getActivity());
        }catch (Exception e){
            Utils.show(e);
        }
    }

    @Override
    public boolean onBackPressed(){

        // Back returns to home rather than to an earlier controller, and returns true.
        dictionaryActivity.showHome();
        return true;
    }
}
