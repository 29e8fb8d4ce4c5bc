/*
 * Shows the user's study-plan words in a list with per-row and select-all checkboxes, and lets the
 * user share or delete the checked words. Rows are loaded from the database accessor on a
 * background task into studyPlanData. The adapter, the select-all box, share and delete all read
 * and write that same list, and index 5 of each row holds "1" or "0" for checked. While loading or
 * deleting, the view animator shows child 0, then child 1 with the list. An update broadcast marks
 * the plan stale and the next onResume reloads it; an empty list shows an alert whose OK finishes
 * the controller.
 */
package com.zalnotor.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StudyPlanViewController extends AbstractViewController {

	/**
	 * Child 0 is shown during background work; child 1 holds the list.
	 */
	public ViewAnimator mainViewAnimator;
	public CheckBox checkBoxAll;
	public ListView listView;
	/**
	 * Set by the update broadcast and cleared in onResume, which then reloads, so no reload
	 * happens while this screen is hidden.
	 */
	public boolean isStudyPlanChanged;

	public StudyPlanListAdapter studyPlanListAdapter;

	public DictionaryActivity dictionaryActivity;
	public Drawable pronounceDrawable;
	public Typeface toTypeface;
	public int gravity = Gravity.LEFT;
	/**
	 * A value of -1 means the checkboxes keep their default tint.
	 */
	public int tintColor;

	/**
	 * Each element is a String[6]: 0 word id, 1 word, 2 formatted translation, 3 raw translation,
	 * 4 formatted time, 5 "1" or "0" for checked. It is filled inside background tasks and read by
	 * the adapter on the UI thread.
	 */
	public final List studyPlanData = new ArrayList();

	/**
	 * Renders a stored time as month-day and 24-hour time such as "03-07 14:05", so the year is
	 * not shown.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH);

	public static final int[] VIEW_IDS_SMALL_PADDING = { R.id.button_share, R.id.button_delete };

	/**
	 * Passed unchanged to the study-plan query to choose the row order.
	 */
	public String ordering;

	/**
	 * Views must be found before listeners are attached, and the adapter must be set before the
	 * first load fills the data. An exception is shown and leaves the controller only partly set
	 * up.
	 */
	public StudyPlanViewController(AbstractTabRootManager tabRootManager, String ordering) {
		super(tabRootManager, R.layout.study_plan_or_history);

		try {
			this.ordering = ordering;

			dictionaryActivity = (DictionaryActivity) getActivity();
			tintColor = dictionaryActivity.getTintColor();

			pronounceDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_pronounce,
					dictionaryActivity.getColorButtonImageNormal(), dictionaryActivity.getColorButtonImagePressed());

			studyPlanListAdapter = new StudyPlanListAdapter(getActivity());

			dictionaryActivity.setBackgroundResourcesSmallPadding(getView(), VIEW_IDS_SMALL_PADDING);

			isStudyPlanChanged = false;

			listView = (ListView) findViewById(R.id.list_view);
			mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);

			checkBoxAll = (CheckBox) findViewById(R.id.check_box_all);
			if (tintColor != -1) {
				Utils.setTintColor(checkBoxAll, tintColor);
			}

			findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareWordsFromStudyPlan();
				}
			});

			findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteSelectedWordsFromStudyPlan();
				}
			});

			checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// Every row's flag is written, then notifyDataSetChanged re-binds the
						// visible rows so their checkboxes follow. Row listeners are detached
						// during each bind, so this does not loop back.
						if (isChecked) {
							for (int i = 0, count = studyPlanData.size(); i < count; i++) {
								((String[]) studyPlanData.get(i))[5] = "1";
							}
						} else {
							for (int i = 0, count = studyPlanData.size(); i < count; i++) {
								((String[]) studyPlanData.get(i))[5] = "0";
							}
						}

						studyPlanListAdapter.notifyDataSetChanged();
					} catch (Exception ex) {
						Utils.show(ex);
					}
				}
			});

			toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();

			gravity = ((DictionaryActivity) getActivity()).getGravity();

			listView.setAdapter(studyPlanListAdapter);

			loadStudyPlanAndDisplay();
		} catch (Exception ex) {
			Utils.show(ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			Utils.hideKeyboard(getActivity());

			// The flag is cleared before reloading, so a broadcast arriving during the reload sets
			// it again for the next resume.
			if (isStudyPlanChanged) {
				isStudyPlanChanged = false;

				loadStudyPlanAndDisplay();
			}
		} catch (Exception ex) {
			Utils.show(ex);
		}
	}

	private void loadStudyPlanAndDisplay() {
		new MyAsyncTask() {

			@Override
			public void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception ex) {
					Utils.show(ex);
				}
			}

			@Override
			public void doInBackground() {
				loadStudyPlanFromDatabase();
			}

			@Override
			public void onPostExecute() {
				try {
					studyPlanListAdapter.notifyDataSetChanged();

					mainViewAnimator.setDisplayedChild(1);

					// With an empty plan there is nothing to show, so the alert's OK button
					// finishes this controller.
					if (studyPlanData.size() <= 0) {
						Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan), getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
					}
				} catch (Exception ex) {
					Utils.show(ex);
				}
			}
		}.start();
	}

	@Override
	public void broadcastMessageReceived(String message, String data) {
		if ("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME".equals(message)) {
			isStudyPlanChanged = true;
		}
	}

	private void loadStudyPlanFromDatabase() {
		try {
			// Each returned row is a String[] of word id, word, translation and a time in epoch
			// milliseconds held as text.
			final List studyPlanWidthWord = dictionaryActivity.getDatabaseAccessor().getStudyPlanWidthWord(ordering);
			// Clearing happens only after the query returns, so a failing query leaves the
			// previous rows in place.
			studyPlanData.clear();

			for (int i = 0; i < studyPlanWidthWord.size(); i++) {
				String[] row = (String[]) studyPlanWidthWord.get(i);
				final String[] studyPlanRow = new String[6];
				studyPlanRow[0] = row[0]; // WordId
				studyPlanRow[1] = row[1]; // Word 
				studyPlanRow[3] = row[2]; // Trans 
				// A non-numeric time makes parseLong throw, which ends the loop and keeps only the
				// rows added before it.
				studyPlanRow[4] = DATE_FORMAT.format(new Date(Long.parseLong(row[3]))); // Time
				studyPlanRow[5] = "0"; // Checked
				// Display text is derived from the raw translation at index 3, which sharing still
				// uses.
				studyPlanRow[2] = ((DictionaryActivity) getActivity()).getFormattedString(studyPlanRow[3]);

				studyPlanData.add(studyPlanRow);
			}
		} catch (Exception ex) {
			Utils.show(ex);
		}
	}

	private void shareWordsFromStudyPlan() {
		try {
			final List wordsToShare = new ArrayList();
			String stringToShare = "";

			// The walk runs from the end, so the shared text lists checked rows in reverse display
			// order. For example, with rows A and B both checked the text is
			// "B:transB\nA:transA\n".
			for (int i = (studyPlanData.size() - 1); i >= 0; i--) {
				if ("1".equals(((String[]) studyPlanData.get(i))[5])) {
					wordsToShare.add(((String[]) studyPlanData.get(i))[0]);
					stringToShare += ((String[]) studyPlanData.get(i))[1] + ":" + ((String[]) studyPlanData.get(i))[3] + "\n";
				}
			}

			// With nothing checked, an alert is shown instead of the share chooser.
			if (wordsToShare.size() > 0) {
				final Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, stringToShare);
				getActivity().startActivity(Intent.createChooser(sendIntent, "Share"));
			} else {
				Utils.showAlertMessage(getActivity(), getString(R.string.no_words_selected));
			}
		} catch (Exception ex) {
			Utils.show(ex);
		}
	}

	private void deleteSelectedWordsFromStudyPlan() {
		try {
			// Deletion runs only after Yes; No closes the dialog and changes nothing.
			Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_selected_words_confirm_studyplan), getString(R.string.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteSelectedWordsFromStudyPlanConfirmed();
				}
			}, getString(R.string.no), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Do nothing
				}
			});
		} catch (Exception ex) {
			Utils.show(ex);
		}
	}

	private void deleteSelectedWordsFromStudyPlanConfirmed() {
		new MyAsyncTask() {

			@Override
			public void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception ex) {
					Utils.show(ex);
				}
			}

			@Override
			public void doInBackground() {
				try {
					final List wordsToDelete = new ArrayList();

					// Walking backwards keeps the indices valid while removing, because removing
					// index i shifts only later rows, and those have already been visited.
					for (int i = (studyPlanData.size() - 1); i >= 0; i--) {
						if ("1".equals(((String[]) studyPlanData.get(i))[5])) {
							wordsToDelete.add(((String[]) studyPlanData.get(i))[0]);
							studyPlanData.remove(i);
						}
					}

					// Rows are removed from memory before the database call, so if that call fails
					// they stay hidden until the next reload. The call is skipped when nothing was
					// checked.
					if (wordsToDelete.size() > 0) {
						dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(wordsToDelete);
					}
				} catch (Exception ex) {
					Utils.show(ex);
				}
			}

			@Override
			public void onPostExecute() {
				try {
					studyPlanListAdapter.notifyDataSetChanged();

					// Deleting every row leaves nothing to show, so the same alert finishes the
					// controller.
					if (studyPlanData.size() <= 0) {
						Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan), getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
					}

					mainViewAnimator.setDisplayedChild(1);
				} catch (Exception ex) {
					Utils.show(ex);
				}
			}
		}.start();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the two font-factor keys matter here; other preference changes are ignored.
			if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
				handleFontSizeChanged();
			}
		} catch (Exception ex) {
			Utils.show(ex);
		}
	}

	private void handleFontSizeChanged() {
		try {
			// The null check covers a preference change that arrives before the constructor built
			// the adapter, or after the constructor failed.
			if (studyPlanListAdapter != null) {
				studyPlanListAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			Utils.show(ex);
		}
	}

	/**
	 * Adapter over studyPlanData. Colours and backgrounds are applied only when a row view is
	 * first inflated, so recycled rows keep the values they were created with; font sizes are set
	 * at every bind.
	 */
	public class StudyPlanListAdapter extends BaseAdapter {
		public final LayoutInflater mInflater;
		public final int backgroundResourceID;

		public StudyPlanListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

			// Read once, so every row uses the background chosen when the adapter was created.
			backgroundResourceID = dictionaryActivity.getListItemBackgroudResID();
		}

		@Override
		public int getCount() {
			return studyPlanData.size();
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position gives null instead of throwing.
			return (studyPlanData != null && studyPlanData.size() > position) ? studyPlanData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				final ViewHolder holder;

				if (convertView == null) {
					// With a null parent, the layout params declared on the row's root element are
					// not applied.
					convertView = mInflater.inflate(R.layout.study_plan_or_history_list_content, null);

					holder = new ViewHolder();

					holder.englishTextView = convertView.findViewById(R.id.english_word);
					holder.transTextView = convertView.findViewById(R.id.trans_word);
					holder.checkbox = convertView.findViewById(R.id.check_box);
					holder.pronounceView = convertView.findViewById(R.id.view_pronunce);
					holder.pronounceViewB = convertView.findViewById(R.id.view_pronunce_b);

					holder.transTextView.setTypeface(toTypeface);
					holder.transTextView.setGravity(gravity);

					holder.timeTextView = convertView.findViewById(R.id.time_view);

					holder.englishTextView.setTextColor(dictionaryActivity.getMainTextColor());
					holder.transTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
					holder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());

					// Each row gets its own Drawable object, created from the shared drawable's
					// state, so one view's pressed state and callback are not tied to another row.
					holder.pronounceView.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());
					holder.pronounceViewB.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());

					convertView.setBackgroundResource(backgroundResourceID);

					if (tintColor != -1) {
						Utils.setTintColor(holder.checkbox, tintColor);
					}

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Sizes are set at every bind, so recycled rows also take a changed font size.
				holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
				holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
				// Time text is 70% of the English size; for example, 40px gives 28px.
				holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);

				final String[] studyPlan = (String[]) studyPlanData.get(position);
				holder.englishTextView.setText(studyPlan[1]);
				holder.transTextView.setText(studyPlan[2]);
				holder.timeTextView.setText(studyPlan[4]);

				// The old listener is removed first. Otherwise setChecked on a recycled row would
				// fire the listener bound to the previous row's array and overwrite its flag.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(studyPlan[5]));

				// The listener writes into the array captured at this bind, so select-all, share
				// and delete see the change without a refresh.
				holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							studyPlan[5] = "1";
						} else {
							studyPlan[5] = "0";
						}
					}
				});

				// The first pronounce button speaks the word with true; the second speaks the
				// formatted translation with false.
				holder.pronounceView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dictionaryActivity.getTtsUtils().speak(studyPlan[1], true);
					}
				});

				holder.pronounceViewB.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dictionaryActivity.getTtsUtils().speak(studyPlan[2], false);
					}
				});

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a row sends its word to other controllers as a search key, then
						// switches to tab 0.
						getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", studyPlan[1]);

						((DictionaryActivity) getActivity()).setCurrentTab(0);
					}
				});

				// lastly return the fully populated view 
				return convertView;
			} catch (Exception ex) {
				Utils.show(ex);

				// On failure the view is returned as far as it was bound, so it may still show a
				// previous row's content.
				return convertView;
			}
		}

		/**
		 * Holds the row's child views, found once at inflation, so later binds skip findViewById.
		 */
		public class ViewHolder {
			public TextView englishTextView;
			public TextView transTextView;
			public TextView timeTextView;
			public CheckBox checkbox;
			public View pronounceView;
			public View pronounceViewB;
		}
	}
}
