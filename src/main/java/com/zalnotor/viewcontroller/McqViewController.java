/*
 * Runs a timed-free multiple-choice vocabulary test inside a tab, one question at a time, and lets
 * the user save the final percentage under a name. The constructor styles and wires the views,
 * then loadMcqData fetches the question id list and the first question in the background. showData
 * places the correct answer at a random slot among three wrong ones, a checked box calls
 * optionPressed to grade it and prefetch the next question, and showNext either shows that
 * question or the score-saving page. The isEnabled flag gates checkbox callbacks so resets made by
 * code never count as answers; mainViewAnimator shows child 0 during background work, 1 for
 * questions, 2 for saving.
 */
package com.zalnotor.viewcontroller;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalnotor.db.McqData;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;

import java.util.ArrayList;
import java.util.List;

public class McqViewController extends AbstractViewController implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Question on screen, or the next one once optionPressed's background step has prefetched it;
	 * showData reads whatever is here.
	 */
	public McqData mcqData;
	public CheckBox mcq1,mcq2,mcq3,mcq4;

	/**
	 * Right and wrong answer counts for this test; their sum is the number answered and the
	 * percent is successCount*100/(successCount+errorCount).
	 */
	public int successCount=0, errorCount=0;
	/**
	 * Slot 0..3 of answers, and of mcq1..mcq4, that holds the correct answer for the current
	 * question.
	 */
	public int correctIndex=0;
	/**
	 * Position in mcqIds; optionPressed advances it as soon as an answer is given, so a value
	 * equal to mcqIds.size() means the last question was answered.
	 */
	public int currentIndex;
	/**
	 * Serial and word passed to the study plan add and remove calls for the question on screen.
	 */
	public String currentWord;
	public String currentSerial;
	public AppCompatEditText usernameField;
	public TextView scoreSavingOptionView;
	public TextView scoreView;
	public TextView topTextView;
	public Button showNextButton;
	public Button addToStudyPlanButton;
	/**
	 * Each element is a String[] passed to getMcqData to load one question.
	 */
	public List mcqIds;
	public ViewAnimator mainViewAnimator;
	/**
	 * When true the top text uses the English font size and the options use the other language's
	 * typeface and size; when false the roles swap.
	 */
	public boolean isEnToOther;
	public int wordType;
	public int testTypeID;
	/**
	 * Checkbox callbacks are ignored while false; it is true only between showData finishing and
	 * the user picking an answer.
	 */
	public boolean isEnabled;
	public final List answers = new ArrayList();
	public DictionaryActivity dictionaryActivity;
	public Typeface toTypeface;
	public int gravity;
	public float englishFontSize,otherFontSize;
	public Button buttonPronunce;


	/**
	 * Reads KEY_IS_EN_TO_OTHER (default true), KEY_WORDS_TYPE and KEY_TEST_TYPE_ID from the
	 * bundle. Any exception is shown and skips the rest of the setup.
	 */
	public McqViewController(AbstractTabRootManager tabRootManager, Bundle data) {
		super(tabRootManager, R.layout.mcq_mode);
		try {
			isEnabled=true;
			dictionaryActivity=(DictionaryActivity)getActivity();

			final View tabContentView=getView();

			// Portrait lock and hidden tab widget are undone in onDestroy.
			dictionaryActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			dictionaryActivity.hideTabWidget();

			dictionaryActivity.setBackgroundResources(tabContentView,VIEW_IDS);
			dictionaryActivity.setBackgroundResourcesSmallPadding(tabContentView,VIEW_IDS_SMALL_PADDING);
			dictionaryActivity.setTextViewCompoundButtonsAndSeekBarTextAndTintColor(tabContentView);



			mainViewAnimator=(ViewAnimator)findViewById(R.id.main_view_flipper);
			isEnToOther=data.getBoolean("KEY_IS_EN_TO_OTHER",true);
			wordType=data.getInt("KEY_WORDS_TYPE");
			testTypeID=data.getInt("KEY_TEST_TYPE_ID");
			currentIndex=0;

			usernameField=(AppCompatEditText)findViewById(R.id.username_field);
			scoreSavingOptionView=(TextView)findViewById(R.id.score_showing_view);
			scoreView=(TextView)findViewById(R.id.score_view);
			topTextView=(TextView)findViewById(R.id.top_text_view);

			buttonPronunce=(Button)findViewById(R.id.button_pronunce);
			showNextButton=(Button)findViewById(R.id.button_next);
			

			addToStudyPlanButton=(Button)findViewById(R.id.button_add_to_studyplan);

			// The button's own label holds the toggle state: if it reads the add text the word is
			// added with the current time and the label flips, otherwise it is removed. Either way
			// a broadcast under KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME follows with no payload.
			addToStudyPlanButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					try {
						if (addToStudyPlanButton.getText().toString().equals(getString(R.string.add_to_study_plan))) {
							addToStudyPlanButton.setText(getString(R.string.remove_from_study_plan));
							dictionaryActivity.getDatabaseAccessor().addToStudyPlan(currentSerial,currentWord,System.currentTimeMillis());
						} else {
							addToStudyPlanButton.setText(getString(R.string.add_to_study_plan));
							dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(currentSerial);
						}
						getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
					} catch (final Exception e) {
						Utils.show(e);
					}
				}
			});

			// Stays disabled until optionPressed has graded an answer and prefetched the next
			// question.
			showNextButton.setEnabled(false);
			showNextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					showNext();
				}
			});
			// Speaks the top text, so it needs TTS for the language shown there: the from-language
			// when isEnToOther, else the to-language, which is checked again on each click.
			// Without TTS the button is hidden.
			if (isEnToOther) {
				if (dictionaryActivity.getTtsUtils().isFromLanguageTTSAvailable()) {
					buttonPronunce.setVisibility(View.VISIBLE);
					buttonPronunce.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							dictionaryActivity.getTtsUtils().speak(topTextView.getText().toString(),isEnToOther);
						}
					});
				} else {
					buttonPronunce.setVisibility(View.GONE);
				}
			} else {
				if (dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable()) {
					buttonPronunce.setVisibility(View.VISIBLE);
					buttonPronunce.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							if (dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable()) {
								dictionaryActivity.getTtsUtils().speak(topTextView.getText().toString(),isEnToOther);
							}
						}
					});
				} else {
					buttonPronunce.setVisibility(View.GONE);
				}
			}


			mcq1=(CheckBox)findViewById(R.id.option_one);
			mcq2=(CheckBox)findViewById(R.id.option_two);
			mcq3=(CheckBox)findViewById(R.id.option_three);
			mcq4=(CheckBox)findViewById(R.id.option_four);


			// The checked-change callback, not onClick, is how an answer reaches optionPressed.
			mcq1.setOnCheckedChangeListener(this);
			mcq2.setOnCheckedChangeListener(this);
			mcq3.setOnCheckedChangeListener(this);
			mcq4.setOnCheckedChangeListener(this);

			toTypeface=dictionaryActivity.getToTypeface();
			gravity=dictionaryActivity.getGravity();
			englishFontSize=dictionaryActivity.getEnglishFontSize();
			otherFontSize=dictionaryActivity.getOtherFontSize();

			if (isEnToOther) {
				mcq1.setTypeface(toTypeface);
				mcq2.setTypeface(toTypeface);
				mcq3.setTypeface(toTypeface);
				mcq4.setTypeface(toTypeface);

				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,englishFontSize);
				mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX,otherFontSize);
				mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX,otherFontSize);
				mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX,otherFontSize);
				mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX,otherFontSize);

				mcq1.setGravity(Gravity.CENTER_VERTICAL|gravity);
				mcq2.setGravity(Gravity.CENTER_VERTICAL|gravity);
				mcq3.setGravity(Gravity.CENTER_VERTICAL|gravity);
				mcq4.setGravity(Gravity.CENTER_VERTICAL|gravity);
			} else {
				topTextView.setTypeface(toTypeface);
				topTextView.setGravity(Gravity.CENTER_VERTICAL|gravity);

				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,otherFontSize);
				mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX,englishFontSize);
				mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX,englishFontSize);
				mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX,englishFontSize);
				mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX,englishFontSize);
			}

			// Kept false until showData has filled the first question, so nothing can be graded
			// while loading.
			isEnabled=false;


			// An empty name only shows an alert; a non-empty one hides the keyboard and starts
			// saveScore.
			findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (usernameField.getText().toString().length()>0) {
						Utils.hideKeyboard(getActivity());
						saveScore();
					} else {
						Utils.showAlertMessage(getActivity(),getString(R.string.message_please_enter_your_name));
					}
				}
			});
			findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Utils.hideKeyboard(getActivity());
					finish();
				}
			});


			loadMcqData();

			topTextView.setTextColor(dictionaryActivity.getMainTextColor());



			final int outerBgResource=R.drawable.bg_rounded_corners_clear_5dp;

			final int innerBgResource=R.drawable.shadow_inner_clear_background;

			findViewById(R.id.container_outer_top).setBackgroundResource(outerBgResource);

			findViewById(R.id.container_inner_top).setBackgroundResource(innerBgResource);
			findViewById(R.id.mcq_outer_layout).setBackgroundResource(outerBgResource);

			findViewById(R.id.mcq_inner_layout).setBackgroundResource(innerBgResource);
			
			
		} catch (final Exception e) {
			Utils.show(e);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());
		} catch (final Exception e) {
			Utils.show(e);
		}
	}
	
	/**
	 * Reads the test length from KEY_NUMBER_OF_QUESTIONS_IN_TEST (default 20) and asks for that
	 * many ids; fewer ids than that, for example 15 of 20, leads to the no-data dialog. Only the
	 * first question is loaded here, and views are touched only in onPreExecute and onPostExecute.
	 */
	public final void loadMcqData() {
		new MyAsyncTask() {
			boolean hasSufficientData;
			public void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (final Exception e) {
					Utils.show(e);
				}
			}
			public void doInBackground() {
				try {
					// Reset first so a failed ids query leaves hasSufficientData false and ends in
					// the no-data dialog.
					currentIndex=0;
					hasSufficientData=false;
					int numberOfQuestionsInTest=getSharedPreferences().getInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST",20);
					mcqIds=dictionaryActivity.getDatabaseAccessor().getMcqData(wordType, numberOfQuestionsInTest);
					hasSufficientData=mcqIds.size()>=numberOfQuestionsInTest;
					if (hasSufficientData) {
						mcqData=dictionaryActivity.getDatabaseAccessor().getMcqData((String[])mcqIds.get(currentIndex), isEnToOther, wordType);
					}
				} catch (final Exception e) {
					Utils.show(e);
				}
			}
			public void onPostExecute() {
				try {
					if (hasSufficientData) {
						mainViewAnimator.setDisplayedChild(1);
						showScore();
						showData();
					} else {
						showNoSufficientData();
					}
				} catch (final Exception e) {
					Utils.show(e);
				}
			}
		}.start();

	}
	
	public final void showData() {
		try {
			// Math.random() is in [0,1), so the product floors to 0..3; for example 0.62*4 = 2.48
			// gives slot 2.
			correctIndex=(int)(Math.random()*4);
			answers.clear();
			// These resets fire onCheckedChanged, but isEnabled is still false here, so they are
			// not graded.
			mcq1.setChecked(false);
			mcq2.setChecked(false);
			mcq3.setChecked(false);
			mcq4.setChecked(false);
			mcq1.setEnabled(true);
			mcq2.setEnabled(true);
			mcq3.setEnabled(true);
			mcq4.setEnabled(true);

			mcq1.setTextColor(dictionaryActivity.getMainTextColor());
			mcq2.setTextColor(dictionaryActivity.getMainTextColor());
			mcq3.setTextColor(dictionaryActivity.getMainTextColor());
			mcq4.setTextColor(dictionaryActivity.getMainTextColor());


			// The three wrong answers fill slots 0..2, then the indexed insert shifts later ones
			// right; with correctIndex 1 the list becomes wrong1, answer, wrong2, wrong3, and with
			// 3 the answer is appended.
			answers.add(mcqData.getWrongAnswer1());
			answers.add(mcqData.getWrongAnswer2());
			answers.add(mcqData.getWrongAnswer3());
			// the correct answer goes in at a random position
			answers.add(correctIndex,mcqData.getAnswer());

			currentSerial=mcqData.getSerial();
			// Whichever side is in the other language goes through getFormattedString; currentWord
			// is the question when isEnToOther and the answer otherwise.
			if (isEnToOther) {
				currentWord=mcqData.getQuestion();
				topTextView.setText(mcqData.getQuestion());
				mcq1.setText(dictionaryActivity.getFormattedString((String)answers.get(0)));
				mcq2.setText(dictionaryActivity.getFormattedString((String)answers.get(1)));
				mcq3.setText(dictionaryActivity.getFormattedString((String)answers.get(2)));
				mcq4.setText(dictionaryActivity.getFormattedString((String)answers.get(3)));
			} else {
				currentWord=mcqData.getAnswer();
				topTextView.setText(dictionaryActivity.getFormattedString(mcqData.getQuestion()));
				mcq1.setText((CharSequence)answers.get(0));
				mcq2.setText((CharSequence)answers.get(1));
				mcq3.setText((CharSequence)answers.get(2));
				mcq4.setText((CharSequence)answers.get(3));
			}

			// Sets the label from the stored flag so the label-based toggle starts in the right
			// state for this word.
			addToStudyPlanButton.setText(mcqData.isInStudyPlan()?getString(R.string.remove_from_study_plan):getString(R.string.add_to_study_plan));
			isEnabled=true;

		} catch (final Exception e) {
			Utils.show(e);
		}
	}
	
	/**
	 * onPreExecute grades on screen: clears isEnabled, colours the correct slot, bumps one
	 * counter, colours a wrong pick and refreshes the score. The background step advances
	 * currentIndex and loads the next question if there is one, and onPostExecute labels the
	 * button Next or OK and enables it. With 20 ids, the 20th answer moves currentIndex to 20,
	 * loads nothing and shows OK.
	 */
	public final void optionPressed(final int checkedPosition) {
		try {
			new MyAsyncTask() {
				public void onPreExecute() {
					try {
						isEnabled=false;
						switch(correctIndex) {
						case 0:mcq1.setTextColor(dictionaryActivity.getCorrenctTextColor());
						break;
						case 1:mcq2.setTextColor(dictionaryActivity.getCorrenctTextColor());
						break;
						case 2:mcq3.setTextColor(dictionaryActivity.getCorrenctTextColor());
						break;
						case 3:mcq4.setTextColor(dictionaryActivity.getCorrenctTextColor());
						break;
						}
						if (correctIndex==checkedPosition) {
							successCount++;
						} else {
							errorCount++;
							switch(checkedPosition) {
							case 0:mcq1.setTextColor(dictionaryActivity.getWrongTextColor());
							break;
							case 1:mcq2.setTextColor(dictionaryActivity.getWrongTextColor());
							break;
							case 2:mcq3.setTextColor(dictionaryActivity.getWrongTextColor());
							break;
							case 3:mcq4.setTextColor(dictionaryActivity.getWrongTextColor());
							break;
							}
						}
						showScore();
					} catch (final Exception e) {
						Utils.show(e);
					}
				}
				public void doInBackground() {
					try {
						currentIndex++;
						if (currentIndex<mcqIds.size()) {
							mcqData=dictionaryActivity.getDatabaseAccessor().getMcqData((String[])mcqIds.get(currentIndex), isEnToOther, wordType);
						}
					} catch (final Exception e) {
						Utils.show(e);
					}
				}
				public void onPostExecute() {
					try {
						if (currentIndex<mcqIds.size()) {
							showNextButton.setText(getString(R.string.next));
						} else {
							showNextButton.setText(getString(R.string.ok));
						}
						showNextButton.setEnabled(true);
					} catch (final Exception e) {
						Utils.show(e);
					}
				}
			}.start();
		} catch (final Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Relies on currentIndex already advanced by optionPressed: a remaining question is shown,
	 * else the score-saving page.
	 */
	public final void showNext() {
		try {
			showNextButton.setEnabled(false);
			if (currentIndex<mcqIds.size()) {
				showData();
			} else {
				showScoreSavingOption();
			}
		} catch (final Exception e) {
			Utils.show(e);
		}
	}

	public final void showScore() {
		try {
			// Two zero-padded fields split by three spaces, so 7 right and 3 wrong give "07   03";
			// the spans colour characters 0-2 green and 5-7 red, which assumes two-digit fields.
			final String scoreText=String.format("%02d   %02d", successCount,errorCount);
			final Spannable scoreSpan=new SpannableString(scoreText);
			scoreSpan.setSpan(new TextAppearanceSpan(getActivity(),R.style.text_view_span_green),0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreSpan.setSpan(new TextAppearanceSpan(getActivity(),R.style.text_view_span_red), 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreView.setText(scoreSpan);
		} catch (final Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Prefills the name last saved under KEY_USERNAME. The percent uses integer division: 17 right
	 * and 3 wrong give 1700/20 = 85.
	 */
	public final void showScoreSavingOption() {
		try {
			final String lastUsedName=getSharedPreferences().getString("KEY_USERNAME", "");
			usernameField.setText(lastUsedName);
			final String scoreInPercent=String.format(getString(R.string.message_your_score),successCount*100/(successCount+errorCount));
			scoreSavingOptionView.setText(scoreInPercent);
			mainViewAnimator.setDisplayedChild(2);
		} catch (final Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Word types 2 and 4 get the study plan message, 3 and 5 the history message, any other an
	 * empty one; OK on the alert closes this controller.
	 */
	public void showNoSufficientData() {
		String noSufficientDataMsg="";
		switch (wordType) {
		case 2:
		case 4:
			noSufficientDataMsg=getString(R.string.message_please_add_more_words_in_studyplan);
			break;
		case 3:
		case 5:
			noSufficientDataMsg=getString(R.string.message_no_sufficient_words_in_history);
			break;
			default:noSufficientDataMsg="";
		}
		Utils.showAlertMessage(dictionaryActivity,noSufficientDataMsg,getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				finish();
			}
		});
	}

	/**
	 * The name is read on the UI thread in onPreExecute before the background save. The stored
	 * score is the same integer percent shown to the user, saved with testTypeID and the current
	 * time.
	 */
	public final void saveScore() {
		new MyAsyncTask() {
			String userName;
			public void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
					userName=usernameField.getText().toString();
				} catch (final Exception e) {
					Utils.show(e);
				}
			}
			public void doInBackground() {
				try {
					dictionaryActivity.getDatabaseAccessor().saveScore(
							userName,
							(successCount*100)/(successCount+errorCount),
							testTypeID, 
							System.currentTimeMillis());
				} catch (final Exception e) {
					Utils.show(e);
				}
			}
			public void onPostExecute() {
				try {
					// Remembering the name lets showScoreSavingOption prefill it on the next test.
					getSharedPreferences().edit().putString("KEY_USERNAME",userName).commit();
					finish();
					Utils.showAlertMessage(getActivity(),getString(R.string.saved));
				} catch (final Exception e) {
					Utils.show(e);
				}
			}
		}.start();
	}

	/**
	 * Restores user-chosen orientation and the tab widget; the null check covers an activity that
	 * is already gone.
	 */
	@Override
	public void onDestroy() {
		try {
			final DictionaryActivity activity=(DictionaryActivity)getActivity();
			if (activity!=null) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				activity.showTabWidget();
			}
		} catch (final Exception e) {
			Utils.show(e);
		}
		super.onDestroy();
	}
	
	/**
	 * Containers given the standard background by the constructor; the next array lists buttons
	 * that get the small-padding variant.
	 */
	public static final int[] VIEW_IDS={
		R.id.cont_1,
		R.id.cont_2,
		R.id.cont_3,
		R.id.cont_4,
	};
	public static final int[] VIEW_IDS_SMALL_PADDING={
		R.id.button_save,
		R.id.button_cancel,
		R.id.button_pronunce,
		R.id.button_add_to_studyplan,
		R.id.button_next
	};
	
	/**
	 * Acts only when enabled and a box becomes checked. All four boxes are disabled at once so no
	 * second box can be picked while optionPressed handles this one, and showData re-enables them.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			if (!isEnabled) return;
			if (isChecked) {
				mcq1.setEnabled(false);
				mcq2.setEnabled(false);
				mcq3.setEnabled(false);
				mcq4.setEnabled(false);
				int viewID=buttonView.getId();
				if(viewID==R.id.option_one)optionPressed(0);
				else if(viewID==R.id.option_two)optionPressed(1);
				else if(viewID==R.id.option_three)optionPressed(2);
				else if(viewID==R.id.option_four)optionPressed(3);
			}
		} catch (final Exception e) {
			Utils.show(e);
		}
	}


	/**
	 * Same id-to-slot mapping as onCheckedChanged, gated by isEnabled, but without disabling the
	 * boxes.
	 */
	@Override
	public void onClick(View v) {
		if (!isEnabled) return;
		int viewID=v.getId();
		if(viewID==R.id.option_one)optionPressed(0);
		else if(viewID==R.id.option_two)optionPressed(1);
		else if(viewID==R.id.option_three)optionPressed(2);
		else if(viewID==R.id.option_four)optionPressed(3);
	}
}
