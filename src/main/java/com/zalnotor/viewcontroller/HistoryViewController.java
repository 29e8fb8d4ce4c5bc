/*
 * Shows the dictionary's lookup history as a list where rows can be selected, shared or deleted.
 * The constructor wires up the views and listeners, then starts a background load; onResume
 * reloads the list when the activity flags the history as changed. All rows live in historyData as
 * six-element String arrays, and the loader, adapter, select-all box, share and delete paths all
 * read and write that one list, with index 5 holding "1" or "0" for selection. When a load or
 * delete leaves the list empty, an alert is shown and its OK button finishes this controller.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class HistoryViewController extends AbstractViewController {

	/**
	 * These buttons get their small-padding backgrounds from setBackgroundResourcesSmallPadding in
	 * the constructor.
	 */
	public static final int[] VIEW_IDS_SMALL_PADDING = new int[]{
			R.id.button_share, R.id.button_delete};

	/**
	 * Turns each entry's stored millisecond timestamp into the short text kept at row index 4; it
	 * is used only by loadHistoryFromDatabase.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm");

	public DictionaryActivity dictionaryActivity;
	public int tintColor;
	public Drawable pronounceDrawable;
	public ListView listView;
	public ViewAnimator mainViewAnimator;
	public HistoryListAdapter historyListAdapter;
	/**
	 * The adapter reads this list by position, so its order is the display order; each load clears
	 * it and fills it again.
	 */
	public final List historyData = new ArrayList();
	public CheckBox checkBoxAll;
	/**
	 * Passed unchanged to getHistoryWidthWord on every load.
	 */
	public String ordering;

	public Typeface toTypeface;
	/**
	 * Stays LEFT until the constructor reads the activity's gravity.
	 */
	public int gravity = Gravity.LEFT;

	public HistoryViewController(AbstractTabRootManager rootManager, String ordering) {
		super(rootManager, R.layout.study_plan_or_history);
		// All setup runs in one try, so an exception at any step is shown and every later step is
		// skipped, leaving the screen partly wired.
		try {
			this.ordering = ordering;
			this.dictionaryActivity = (DictionaryActivity) getActivity();
			this.tintColor = dictionaryActivity.getTintColor();
			this.pronounceDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_pronounce, dictionaryActivity.getColorButtonImageNormal(), dictionaryActivity.getColorButtonImagePressed());
			this.historyListAdapter = new HistoryListAdapter(getActivity());
			this.dictionaryActivity.setBackgroundResourcesSmallPadding(getView(), VIEW_IDS_SMALL_PADDING);
			this.listView = (ListView) findViewById(R.id.list_view);
			this.mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
			this.checkBoxAll = (CheckBox) findViewById(R.id.check_box_all);
			// -1 is treated as no tint, and the checkbox keeps its default look.
			if(tintColor != -1) {
				Utils.setTintColor(checkBoxAll, tintColor);
			}

			findViewById(R.id.button_share).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					shareWordsFromHistory();
				}});

			findViewById(R.id.button_delete).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					deleteSelectedWordsFromHistory();
				}});

			// Select-all writes the flag into every row and then refreshes, and getView re-reads
			// index 5, so visible checkboxes follow. Unchecking it clears all rows, including rows
			// checked one by one.
			checkBoxAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if(isChecked) {
							for(int i=0, len=historyData.size(); i<len; ++i ) {
								((String[]) historyData.get(i))[5] = "1";
							}
						}else {
							for(int i=0, len=historyData.size(); i<len; ++i ) {
								((String[]) historyData.get(i))[5] = "0";
							}
						}
						historyListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});

			// These are set before setAdapter, so they are in place when getView first inflates
			// rows with this typeface and gravity.
			toTypeface = ((DictionaryActivity)getActivity()).getToTypeface();
			gravity = ((DictionaryActivity)getActivity()).getGravity();

			listView.setAdapter(historyListAdapter);
			loadHistoryAndDisplay();
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());
			// The flag is cleared before the reload starts, so a later resume reloads only if the
			// history changes again.
			if(((DictionaryActivity) getActivity()).isHistoryChanged()) {
				((DictionaryActivity) getActivity()).setHistoryChanged(false);
				loadHistoryAndDisplay();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	private void loadHistoryAndDisplay() {
		new MyAsyncTask() {
			@Override
			public void onPreExecute() {
				try {
					// Child 0 is shown while the work runs and child 1, the list, is shown
					// afterwards.
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					Utils.show(e);
				}
			}
			@Override
			public void doInBackground() {
				// Fills historyData; the adapter is told about the change only in onPostExecute.
				loadHistoryFromDatabase();
			}
			@Override
			public void onPostExecute() {
				try {
					historyListAdapter.notifyDataSetChanged();
					mainViewAnimator.setDisplayedChild(1);
					if(historyData.size()<=0) {
						Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_history), getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HistoryViewController.this.finish();
							}
						});
					}
				} catch (Exception e) {
					Utils.show(e);
				}
			}
		}.start();
	}

	private void loadHistoryFromDatabase() {
		try {
			// Each source row holds 0 id, 1 english, 2 other text and 3 a time in milliseconds as
			// a string, and it is moved into the six-slot layout below.
			List data = dictionaryActivity.getDatabaseAccessor().getHistoryWidthWord(ordering);
			// The list is cleared only after the query returns, so if the query throws, the old
			// rows stay.
			historyData.clear();
			for(int i=0; i< data.size(); i++){
				String[] row = (String[]) data.get(i);
				String[] newRow = new String[6]; //0 id, 1 english, 2 formatted other, 3 other, 4 date, 5 selected
				newRow[0] = row[0];
				newRow[1] = row[1];
				newRow[3] = row[2];
				// A non-numeric time makes parseLong throw; the catch ends the loop and keeps the
				// rows added so far.
				newRow[4] = DATE_FORMAT.format( new Date(Long.parseLong(row[3])) );
				newRow[5] = "0";
				// Index 2 is derived from index 3, so it must be set after index 3.
				newRow[2] = ((DictionaryActivity)getActivity()).getFormattedString(newRow[3]);
				historyData.add(newRow);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	private void shareWordsFromHistory() {
		try {
			List selectedWordIDs = new ArrayList();
			String data = "";
			// Walking backwards puts the selected entries in the shared text in reverse display
			// order. For example, if cat (row 0) and dog (row 1) are selected, the text is
			// "dog:…\ncat:…\n". It uses the raw other text at index 3, not the formatted text.
			for(int i=historyData.size()-1; i>=0; i-- ) {
				if("1".equals(((String[])historyData.get(i))[5])) {
					selectedWordIDs.add(((String[])historyData.get(i))[0]);
					data = data + ((String[])historyData.get(i))[1] + ":" + ((String[])historyData.get(i))[3] + "\n";
				}
			}
			// The id list only serves to count the selected rows.
			if(selectedWordIDs.size()>0) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, data);
				getActivity().startActivity(Intent.createChooser(sendIntent, "Share"));
			}else {
				Utils.showAlertMessage(getActivity(), getString(R.string.no_words_selected));
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	private void deleteSelectedWordsFromHistory() {
		try {
			// Rows are deleted only after Yes is chosen; No closes the dialog and does nothing.
			Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_selected_words_confirm_history),
					getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteSelectedWordsFromHistoryConfirmed();
						}}, getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}});
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	private void deleteSelectedWordsFromHistoryConfirmed() {
		new MyAsyncTask() {
			@Override
			public void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					Utils.show(e);
				}
			}
			@Override
			public void doInBackground() {
				try {
					List selectedWordIDs = new ArrayList();
					// Going from the end means remove(i) shifts only rows already visited. A
					// forward loop would skip the row after each removal.
					for(int i=historyData.size()-1; i>=0; i-- ) {
						if("1".equals(((String[])historyData.get(i))[5])) {
							selectedWordIDs.add(((String[])historyData.get(i))[0]);
							// Rows leave the list before the database call, so if
							// removeFromHistory throws they are gone from the screen until the
							// next load.
							historyData.remove(i);
						}
					}
					if(selectedWordIDs.size()>0) {
						dictionaryActivity.getDatabaseAccessor().removeFromHistory(selectedWordIDs);
					}
				} catch (Exception e) {
					Utils.show(e);
				}
			}
			@Override
			public void onPostExecute() {
				try {
					historyListAdapter.notifyDataSetChanged();
					mainViewAnimator.setDisplayedChild(1);
					if(historyData.size()<=0) {
						Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_history), getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HistoryViewController.this.finish();
							}
						});
					}
				} catch (Exception e) {
					Utils.show(e);
				}
			}
		}.start();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only these two font-factor keys trigger a refresh; other preference changes are
			// ignored.
			if("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
				handleFontSizeChanged();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * getView sets the text sizes at every bind, so this refresh gives every row, recycled or
	 * new, the new factor.
	 */
	private void handleFontSizeChanged() {
		try {
			if(historyListAdapter != null) {
				historyListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Binds historyData rows to list items, caching each item's child views in a ViewHolder stored
	 * as the view's tag.
	 */
	public class HistoryListAdapter extends BaseAdapter {
		public final int backgroundResourceID;
		public final LayoutInflater mInflater;

		public HistoryListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			backgroundResourceID = dictionaryActivity.getListItemBackgroudResID();
		}

		public int getCount() { return historyData.size(); }
		/**
		 * Only the upper bound is checked; a negative position is not handled here.
		 */
		public Object getItem(int position) { return (historyData != null && historyData.size() > position) ? historyData.get(position) : null; }
		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) { return 0; }

		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// Work that does not depend on the position, such as lookups, colors, typeface and
				// backgrounds, runs once per inflated view; the per-item data below is bound on
				// every call.
				if (convertView == null) {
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
					// Each pronounce button gets a separate drawable built from the shared
					// drawable's constant state, instead of sharing one instance.
					holder.pronounceView.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());
					holder.pronounceViewB.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());
					convertView.setBackgroundResource(backgroundResourceID);
					if (tintColor != -1) {
						Utils.setTintColor(holder.checkbox, tintColor);
					}

					convertView.setTag(holder);
				}
				else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Sizes are set at every bind, so recycled rows also take a changed font size.
				holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getEnglishFontSize());
				holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getOtherFontSize());
				// Time text is 70% of the English size, so 40px becomes 28px.
				holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity)getActivity()).getEnglishFontSize() * 0.7f);

				final String[] item = (String[]) historyData.get(position);
				holder.englishTextView.setText(item[1]);
				holder.transTextView.setText(item[2]);
				holder.timeTextView.setText(item[4]);
				// The old listener is removed first, so setChecked on a recycled view does not
				// write this row's state into the array of the item it showed before.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked("1".equals(item[5]));

				// The listener holds this position's array and writes index 5 directly; no refresh
				// is needed, since the checkbox already shows the new state.
				holder.checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked) { item[5] = "1"; }
						else { item[5] = "0"; }
					}
				});

				holder.pronounceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Speaks the English word with true; the second button speaks the
						// formatted text with false.
						dictionaryActivity.getTtsUtils().speak(item[1], true);
					}
				});
				holder.pronounceViewB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dictionaryActivity.getTtsUtils().speak(item[2], false);
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the row sends the English word as the search key and then
						// switches to tab 0.
						getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", item[1]);
						((DictionaryActivity)getActivity()).setCurrentTab(0);
					}
				});
			} catch (Exception e) {
				Utils.show(e);
			}
			return convertView;
		}

		/**
		 * Created once per inflated view, so recycled views skip the findViewById lookups.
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
