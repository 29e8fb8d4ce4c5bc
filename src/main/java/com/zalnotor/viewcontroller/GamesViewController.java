/*
 * Builds the quiz menu: ten buttons start a multiple-choice quiz through startMcq, and one opens
 * ScoreListViewController. The constructor reads a two-letter code from the end of the package
 * name and uses it to format every quiz label. It then attaches click handlers that each call
 * startMcq with a direction, a word source number and a test id. startMcq packs these values into
 * a Bundle and pushes a McqViewController with it, and back navigation returns home.
 */
package com.zalnotor.viewcontroller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;

public class GamesViewController extends AbstractViewController {

	public DictionaryActivity dictionaryActivity;

    /**
     * The button fields are public and assigned once in the constructor. They stay null if setup
     * throws before reaching them.
     */
    public Button buttonMcqEnToOtherAllWords;
    public Button buttonMcqOtherToEnAllWords;

    public Button buttonMcqEnToOtherStudyPlanWordsEn;
    public Button buttonMcqOtherToEnStudyPlanWordsEn;
    public Button buttonMcqEnToOtherHistoryWordsEn;
    public Button buttonMcqOtherToEnHistiryWordsEn;

    public Button buttonMcqEnToOtherStudyPlanWordsOther;
    public Button buttonMcqOtherToEnStudyPlanWordsOther;
    public Button buttonMcqEnToOtherHistoryWordsOther;
    public Button buttonMcqOtherToEnHistiryWordsOther;

    /**
     * Upper-case code taken from the package name in the constructor; in this class it is used
     * only in button labels.
     */
    public String languageCode;

    public Button buttonScores;
	
	public GamesViewController(AbstractTabRootManager tabRootManager){
		
		super(tabRootManager, R.layout.mcq_menu);

		try {

			dictionaryActivity = (DictionaryActivity) getActivity();

			buttonMcqEnToOtherAllWords = (Button) findViewById(R.id.button_mcq_en_to_other);
			buttonMcqOtherToEnAllWords = (Button) findViewById(R.id.button_mcq_other_to_en);

			buttonMcqEnToOtherStudyPlanWordsEn = (Button) findViewById(R.id.button_mcq_en_to_other_only_en_studyplan);
			buttonMcqOtherToEnStudyPlanWordsEn = (Button) findViewById(R.id.button_mcq_other_to_en_only_en_studyplan);
			buttonMcqEnToOtherHistoryWordsEn = (Button) findViewById(R.id.button_mcq_en_to_other_only_en_history);
			buttonMcqOtherToEnHistiryWordsEn = (Button) findViewById(R.id.button_mcq_other_to_en_only_en_history);

			buttonMcqEnToOtherStudyPlanWordsOther = (Button)findViewById(R.id.button_mcq_en_to_other_only_other_studyplan);
			buttonMcqOtherToEnStudyPlanWordsOther = (Button)findViewById(R.id.button_mcq_other_to_en_only_other_studyplan);
			buttonMcqEnToOtherHistoryWordsOther = (Button)findViewById(R.id.button_mcq_en_to_other_only_other_history);
			buttonMcqOtherToEnHistiryWordsOther = (Button)findViewById(R.id.button_mcq_other_to_en_only_other_history);

			buttonScores  = (Button)findViewById(R.id.button_score);

            // The last two letters of the package name are the language code
            String packageName = getActivity().getPackageName();
            // A package name ending in "it" gives "IT". A name shorter than two characters makes
            // substring throw, which the outer catch reports, and all label and listener setup is
            // then skipped.
            languageCode = packageName.substring(packageName.length() - 2).toUpperCase();

            // The EN-to-other button passes ("EN", code) and the reverse button swaps them. Unlike
            // the menus that pass Locale.ENGLISH, these calls format with the default locale.
            buttonMcqEnToOtherAllWords.setText(String.format(getString(R.string.mcq_all_words),
                    "EN", languageCode));
            buttonMcqOtherToEnAllWords.setText(String.format(getString(R.string.mcq_all_words),
                    languageCode, "EN"));

            // The three-argument study plan and history labels swap their first and last arguments
            // between the two directions. The middle argument names the language of the quizzed
            // word list: "EN" for these four buttons and the package code for the next four.
            buttonMcqEnToOtherStudyPlanWordsEn.setText(String.format(getString(R.string.mcq_studyplan),
                    languageCode, "EN", "EN"));
            buttonMcqOtherToEnStudyPlanWordsEn.setText(String.format(getString(R.string.mcq_studyplan),
                    "EN", "EN", languageCode));
            buttonMcqEnToOtherHistoryWordsEn.setText(String.format(getString(R.string.mcq_history),
                    languageCode, "EN", "EN"));
            buttonMcqOtherToEnHistiryWordsEn.setText(String.format(getString(R.string.mcq_history),
                    "EN", "EN", languageCode));

            buttonMcqEnToOtherStudyPlanWordsOther.setText(String.format(getString(R.string.mcq_studyplan),
                    languageCode, languageCode, "EN"));
            buttonMcqOtherToEnStudyPlanWordsOther.setText(String.format(getString(R.string.mcq_studyplan),
                    "EN", languageCode, languageCode));
            buttonMcqEnToOtherHistoryWordsOther.setText(String.format(getString(R.string.mcq_history),
                    languageCode, languageCode, "EN"));
            buttonMcqOtherToEnHistiryWordsOther.setText(String.format(getString(R.string.mcq_history),
                    "EN", languageCode, languageCode));

            buttonMcqEnToOtherAllWords.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// wordType is shared by both directions of one source: 1 is all words, 2 and 3
					// are English study plan and history, and 4 and 5 are the other language's.
					// testType equals 2 × (wordType − 1), plus 1 for other-to-EN, so wordType 3
					// reversed gives 2 × 2 + 1 = 5 and the ids run 0 to 9 without repeats.
					startMcq(true, 1, 0);
				}
			});

            buttonMcqOtherToEnAllWords.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startMcq(false, 1, 1);
				}
			});


            buttonMcqEnToOtherStudyPlanWordsEn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startMcq(true, 2, 2);
				}
			});

            buttonMcqOtherToEnStudyPlanWordsEn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startMcq(false, 2, 3);
				}
			});

            buttonMcqEnToOtherHistoryWordsEn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startMcq(true, 3, 4);
				}
			});

            buttonMcqOtherToEnHistiryWordsEn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startMcq(false, 3, 5);
				}
			});

			buttonMcqEnToOtherStudyPlanWordsOther.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startMcq(true, 4, 6);
				}
			});

			buttonMcqOtherToEnStudyPlanWordsOther.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startMcq(false, 4, 7);
				}
			});

			buttonMcqEnToOtherHistoryWordsOther.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startMcq(true, 5, 8);
				}
			});

			buttonMcqOtherToEnHistiryWordsOther.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startMcq(false, 5, 9);
				}
			});

			buttonScores.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The score list gets only the tab root manager; no quiz settings are passed
					// to it.
					pushViewController(new ScoreListViewController(getTabRootManager()));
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
            Utils.hideKeyboard(getActivity());
        }catch (Exception e){
            Utils.show(e);
        }
    }
	
	/**
	 * Packs the three arguments under fixed string keys, so anything reading this bundle depends
	 * on these exact key names. Any exception is reported through Utils.show instead of reaching
	 * the click handler.
	 */
	public final void startMcq(boolean isEnToOther, int wordType, int testType){
		
		try {

			Bundle bundle = new Bundle();

			bundle.putBoolean("KEY_IS_EN_TO_OTHER", isEnToOther);
			bundle.putInt("KEY_WORDS_TYPE", wordType);
			bundle.putInt("KEY_TEST_TYPE_ID", testType);

			pushViewController(new McqViewController(getTabRootManager(), bundle));

		} catch (Exception e) {
			Utils.show(e);
		}
	}

    @Override
    public boolean onBackPressed(){

        // Back always calls showHome and returns true, the same as the other menus.
        dictionaryActivity.showHome();
        return true;
    }
}
