/*
 * Shows one text field for a new English word: OK passes the typed text to a new
 * AddWordsDetailsViewController, and Clear empties the field. The constructor inflates the
 * add_words layout through the superclass and caches the host DictionaryActivity. It then styles
 * the field from the activity's background index and may show a one-time alert. onResume hides the
 * keyboard, and back goes to the home screen.
 */
package com.zalnotor.viewcontroller;

import android.view.View;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;

public class AddWordsViewController extends AbstractViewController {

	public DictionaryActivity dictionaryActivity;
    public AppCompatEditText englishEditText;
    public ViewAnimator mainViewAnimator;
    
    public AddWordsViewController(AbstractTabRootManager tabRootManager) {
		
		super(tabRootManager, R.layout.add_words);
		try { 
			
			// Any exception in this setup block is caught at the end and passed to Utils.show, so
			// an early failure skips the rest of the setup and leaves later fields null.
			dictionaryActivity = (DictionaryActivity) getActivity();
			
			mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);

            englishEditText = (AppCompatEditText) findViewById(R.id.english_word_field);
            ThemeUtils.setEditTextProperties(dictionaryActivity, englishEditText,
                    dictionaryActivity.getBackgroundIndex());

            // Tell the user once that typing in the other language's script is supported
            if ((!dictionaryActivity.isCharsetSimilarToEnglish())
                    && (!getSharedPreferences().getBoolean("KEY_IS_SHOWN_ADD_WORD_MSG", false))) {
                // The flag is committed before the alert is shown, so the alert appears at most
                // once per stored preference. It runs only when the activity reports a charset
                // unlike English.
                getSharedPreferences().edit().putBoolean("KEY_IS_SHOWN_ADD_WORD_MSG", true).commit();
                Utils.showAlertMessage(dictionaryActivity, String.format(getString(R.string.writing_supported), getString(R.string.language_name)));
            }
			
            findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
            	
            	@Override
                public void onClick(View view) {

                	try {
						englishEditText.setText("");
					} catch (Exception e) {
						Utils.show(e);
					}
                }
			
            });
            
            findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            	
            	@Override
                public void onClick(View view) {

                	try {
                		
                		next();
                		
					} catch (Exception e) {
						Utils.show(e);
					}
                }
			
            });
			
		} catch (Exception e) {
			Utils.show(e);
		}
	}

    @Override
    public void onResume(){

        super.onResume();
        try {
            Utils.hideKeyboard(dictionaryActivity);
        }catch (Exception e){
            Utils.show(e);
        }
    }
	
	public final void next() {
		
		try {
			
			String engWrod = englishEditText.getText().toString();
			
			// Only an empty string is rejected. The text is not trimmed, so a single space (length
			// 1) still opens the details screen.
			if(engWrod.length() > 0){
			
				pushViewController(new AddWordsDetailsViewController(getTabRootManager(), engWrod));
			
			}
			else {
				
				Utils.showAlertMessage(dictionaryActivity, getString(R.string.messge_empty_string));
			}
			
		} catch (Exception e) {
			
			Utils.show(e);
		}
	}

    @Override
    public boolean onBackPressed(){

        // Every back press shows home and returns true, whatever this screen's state.
        dictionaryActivity.showHome();
        return true;
    }
}
