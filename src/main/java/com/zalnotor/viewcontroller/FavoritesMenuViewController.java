/*
 * Builds a menu of four buttons that open saved-word lists: two open StudyPlanViewController and
 * two open StudyPlanOtherViewController, each in two orders. Each label is formatted from a string
 * resource plus a language name. Each click handler pushes a fresh controller built with the
 * shared tab root manager and an ordering string. The only state kept is the activity reference
 * used by back navigation.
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

public class FavoritesMenuViewController extends AbstractViewController {

	public DictionaryActivity dictionaryActivity;
	
	public FavoritesMenuViewController(AbstractTabRootManager tabRootManager) {
		
		super(tabRootManager, R.layout.favorites);
		try { 
			
			dictionaryActivity = (DictionaryActivity) getActivity();
			
			Button studyPlanOrderByTimeButton = (Button) findViewById(R.id.button_study_plan_order_by_time);
			// Locale.ENGLISH fixes the locale that String.format uses, so locale-sensitive
			// conversions in the label ignore the device setting. The English-side buttons insert
			// the literal "English", while the other-language buttons insert the language_name
			// resource.
			studyPlanOrderByTimeButton.setText(String.format(Locale.ENGLISH, 
					getString(R.string.study_plan_newest), "English"));
			studyPlanOrderByTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	
                	// The ordering strings are in SQL ORDER BY form and are passed on unchanged.
                	// "add_time DESC" puts the largest add_time first, and "word ASC" sorts by the
                	// word column, so any edit must keep column names that the receiving
                	// controller accepts.
                	pushViewController(new StudyPlanViewController(getTabRootManager(), "add_time DESC"));
                }
            });
			
			Button studyPlanOrderByAlphabeticalButton = (Button) findViewById(R.id.button_study_plan_order_by_alphabetical);
			studyPlanOrderByAlphabeticalButton.setText(String.format(Locale.ENGLISH, 
					getString(R.string.study_plan_alphabeticallly), "English"));
			studyPlanOrderByAlphabeticalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	
                	pushViewController(new StudyPlanViewController(getTabRootManager(), "word ASC"));
                }
            });
			
			Button studyPlanOtherOrderByTimeButton = (Button) findViewById(R.id.button_study_plan_other_order_by_time);
			studyPlanOtherOrderByTimeButton.setText(String.format(Locale.ENGLISH, 
					getString(R.string.study_plan_newest), getString(R.string.language_name)));
			studyPlanOtherOrderByTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	
                	pushViewController(new StudyPlanOtherViewController(getTabRootManager(), "add_time DESC"));
                }
            });
			
			Button studyPlanOtherOrderByAlphabeticalButton = (Button) findViewById(R.id.button_study_plan_other_order_by_alphabetical);
			studyPlanOtherOrderByAlphabeticalButton.setText(String.format(Locale.ENGLISH, 
					getString(R.string.study_plan_alphabeticallly), getString(R.string.language_name)));
			studyPlanOtherOrderByAlphabeticalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	
                	pushViewController(new StudyPlanOtherViewController(getTabRootManager(), "word ASC"));
                }
            });
			
		} catch (Exception e) {
			// A failed lookup or cast stops here, and the buttons after it get no label or
			// listener.
			Utils.show(e);
		}
	}

    @Override
    public void onResume(){

        super.onResume();
        try {
            Utils.hideKeyboard(getActivity());
        }catch (Exception e){
            Utils.show(e);
        }
    }

    @Override
    public boolean onBackPressed(){

        // Back always calls showHome and returns true rather than deferring to the superclass.
        dictionaryActivity.showHome();
        return true;
    }
}
