/*
 * Shows a list of study-plan words for one ordering, lets the user select rows to share or delete,
 * and opens a word in the search tab when its row is tapped. `studyPlanData` holds one `String[6]`
 * per row and is shared by the adapter, the background loader, select-all, share and delete.
 * `loadStudyPlanAndDisplay` fills that list off the main thread, then refreshes the adapter and
 * switches the animator from child 0 to child 1. A broadcast only marks the plan as changed, and
 * the next `onResume` reloads it. Slot 5 of each row holds the selection as "1" or "0", and the
 * share and delete actions read it.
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

public class StudyPlanOtherViewController extends AbstractViewController {

    /**
     * Two-digit month and day, then 24-hour hour and minute, with no year. English locale keeps
     * the digits and separators the same whatever the device locale is.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.ENGLISH);
    /**
     * Each element is a `String[6]`: 0 database id, 1 display text, 2 formatted form of slot 3, 3
     * raw text used as the search key, 4 time formatted with `DATE_FORMAT`, 5 selection flag "1"
     * or "0". Delete, share, select-all and the row checkboxes all go through slot 5.
     */
    public final List studyPlanData = new ArrayList<String[]>();
    /**
     * Set by `broadcastMessageReceived` and consumed by `onResume`, so a reload happens only when
     * this screen comes back into view.
     */
    public boolean isStudyPlanChanged;
    public StudyPlanListAdapter studyPlanListAdapter;
    public DictionaryActivity dictionaryActivity;
    public ListView listView;

    /**
     * The value -1 means no tint, so neither the select-all checkbox nor the row checkboxes get
     * `Utils.setTintColor`.
     */
    public int tintColor;
    public CheckBox checkBoxAll;
    public Typeface toTypeface;
    /**
     * Default only; the constructor replaces it with the activity's gravity before any row is
     * inflated.
     */
    public int gravity = Gravity.LEFT;
    public ViewAnimator mainViewAnimator;
    /**
     * Passed unchanged to `getStudyPlanOtherWidthWord` on every load, so it decides the row order
     * of this controller.
     */
    public String ordering;
    public Drawable pronounceDrawable;

    public StudyPlanOtherViewController(final AbstractTabRootManager abstractTabRootManager, String ordering) {
        super(abstractTabRootManager, R.layout.study_plan_or_history);
        try {
            this.ordering = ordering;
            // Must be assigned before the adapter is built, because the adapter constructor reads
            // `dictionaryActivity` for its background resource.
            this.dictionaryActivity = (DictionaryActivity) getActivity();
            this.tintColor = dictionaryActivity.getTintColor();
            this.pronounceDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_pronounce, dictionaryActivity.getColorButtonImageNormal(), dictionaryActivity.getColorButtonImagePressed());
            this.studyPlanListAdapter = new StudyPlanListAdapter(getActivity());
            this.isStudyPlanChanged = false;
            this.listView = (ListView) findViewById(R.id.list_view);
            this.mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
            this.checkBoxAll = (CheckBox) findViewById(R.id.check_box_all);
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

            // Writes the same flag into every row and then calls `notifyDataSetChanged`, so
            // visible checkboxes rebind from slot 5. Ticking a single row never changes this
            // checkbox.
            checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            int size = studyPlanData.size();
                            for (int i = 0; i < size; i++) {
                                ((String[]) studyPlanData.get(i))[5] = "1";
                            }
                        } else {
                            int size = studyPlanData.size();
                            for (int i = 0; i < size; i++) {
                                ((String[]) studyPlanData.get(i))[5] = "0";
                            }
                        }
                        studyPlanListAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        Utils.show(ex);
                    }
                }
            });
            // Read before `setAdapter` and the load, so the first rows inflated by `getView`
            // already get the right typeface and gravity.
            toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();
            gravity = ((DictionaryActivity) getActivity()).getGravity();
            listView.setAdapter(studyPlanListAdapter);
            // Started last, after the listeners and adapter are in place, because `onPostExecute`
            // refreshes that adapter.
            loadStudyPlanAndDisplay();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Utils.hideKeyboard(getActivity());
            if (isStudyPlanChanged) {
                // Cleared before the reload, so several change broadcasts while this screen is
                // away lead to only one reload.
                isStudyPlanChanged = false;
                loadStudyPlanAndDisplay();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * While the task runs, the animator shows child 0; afterwards it shows child 1. If no rows
     * came back, an alert appears and its OK button finishes this controller.
     */
    public final void loadStudyPlanAndDisplay() {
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
                loadStudyPlanFromDatabase();
            }

            @Override
            public void onPostExecute() {
                try {
                    studyPlanListAdapter.notifyDataSetChanged();
                    mainViewAnimator.setDisplayedChild(1);
                    if (studyPlanData.size() <= 0) {
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan), getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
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
    public void broadcastMessageReceived(String message, String value) {
        // Any other message is ignored. The value is not used; only the flag is set, and the
        // reload waits for `onResume`.
        if ("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME".equals(message)) {
            isStudyPlanChanged = true;
        }
    }

    /**
     * Runs inside `doInBackground`, and rebuilds `studyPlanData` from the database rows in query
     * order. Source slots are 0 id, 1 display text, 2 raw text and 3 a time in milliseconds as a
     * decimal string. Every rebuilt row starts unselected, so a reload drops any selection.
     */
    public final void loadStudyPlanFromDatabase() {
        try {
            List list = dictionaryActivity.getDatabaseAccessor().getStudyPlanOtherWidthWord(
                ordering);
            // The list is cleared before the loop. If parsing fails partway, the rows added before
            // the failure stay and the rest are missing.
            studyPlanData.clear();
            String[] source;
            String[] destination;
            for (int i = 0; i < list.size(); i++) {
                source = (String[]) list.get(i);
                destination = new String[6];
                destination[0] = source[0]; // database id
                destination[1] = source[1]; // display en
                destination[3] = source[2]; // en
                // `Long.parseLong` throws on a non-numeric source slot 3, which ends the whole
                // loop in the catch below.
                destination[4] = DATE_FORMAT.format(new Date(Long.parseLong(source[3])));
                destination[5] = "0";
                // Filled after slot 3 because it is derived from it.
                destination[2] = ((DictionaryActivity) getActivity()).getFormattedString(destination[3]);
                this.studyPlanData.add(destination);
            }
        } catch (final Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Builds one "display:raw" line per selected row and passes the text to the system chooser as
     * plain text. The id list serves only to count selected rows.
     */
    private void shareWordsFromStudyPlan() {
        try {
            List entryIDsToShare = new ArrayList();
            String message = "";
            String[] studyPlanEntry;
            // Walks from the last row to the first, so the message lists selected rows bottom-up.
            // With rows 0 and 2 selected, row 2's line comes first.
            for (int i = studyPlanData.size() - 1; i >= 0; i--) {
                studyPlanEntry = (String[]) studyPlanData.get(i);
                if ("1".equals(studyPlanEntry[5])) {
                    entryIDsToShare.add(((String[]) studyPlanData.get(i))[0]);
                    message += ((String[]) studyPlanData.get(i))[1] + ":" + ((String[]) studyPlanData.get(i))[3]
                        + "\n";
                }
            }

            if (entryIDsToShare.size() > 0) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                getActivity().startActivity(Intent.createChooser(sendIntent, "Share"));
            } else {
                Utils.showAlertMessage(getActivity(), getString(R.string.no_words_selected));
            }
        } catch (final Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Asks for confirmation first. Only "yes" runs the delete, and "no" closes the dialog without
     * changing anything.
     */
    private void deleteSelectedWordsFromStudyPlan() {
        try {
            Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_selected_words_confirm_studyplan), getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteSelectedWordsFromStudyPlanConfirmed();
                }
            }, getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        } catch (final Exception e) {
            Utils.show(e);
        }
    }

    private void deleteSelectedWordsFromStudyPlanConfirmed() {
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
                    List entryIDsToDelete = new ArrayList();
                    String[] studyPlanEntry;
                    // Iterating backwards keeps the indices still to be visited valid after
                    // `remove(i)`. Example: size 3 with rows 0 and 1 selected: i=2 is skipped, i=1
                    // is removed, then i=0 is removed, and the list keeps only the old row 2.
                    for (int i = studyPlanData.size() - 1; i >= 0; i--) {
                        studyPlanEntry = (String[]) studyPlanData.get(i);
                        if ("1".equals(studyPlanEntry[5])) {
                            entryIDsToDelete.add(((String[]) studyPlanData.get(i))[0]);
                            studyPlanData.remove(i);
                        }
                    }
                    // Rows are already removed from the list before this call, so if the database
                    // call throws, they stay hidden until the next reload.
                    if (entryIDsToDelete.size() > 0) {
                        dictionaryActivity.getDatabaseAccessor().removeFromStudyPlanOther(entryIDsToDelete);
                    }
                } catch (Exception ex) {
                    Utils.show(ex);
                }
            }

            @Override
            public void onPostExecute() {
                try {
                    studyPlanListAdapter.notifyDataSetChanged();
                    mainViewAnimator.setDisplayedChild(1);
                    if (studyPlanData.size() <= 0) {
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_no_data_in_studyplan), getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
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
            // Font sizes are applied at every bind, so refreshing here changes every row.
            if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    private void handleFontSizeChanged() {
        try {
            // The adapter is null if the constructor threw before creating it, and a preference
            // change can still arrive in that case.
            if (studyPlanListAdapter != null) {
                studyPlanListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Reads `studyPlanData` directly and keeps no copy, so any change to that list is shown only
     * after `notifyDataSetChanged`.
     */
    public class StudyPlanListAdapter extends BaseAdapter {

        public final LayoutInflater mInflater;
        public final int backgroundResourceID;

        public StudyPlanListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // Read once, and applied to each newly inflated row.
            backgroundResourceID = dictionaryActivity.getListItemBackgroudResID();
        }

        @Override
        public int getCount() {
            return studyPlanData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position at or beyond the list size instead of throwing.
            if (studyPlanData != null && studyPlanData.size() > position) {
                return studyPlanData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        /**
         * Cached on each row view through `setTag`, so a recycled view skips the `findViewById`
         * lookups.
         */
        public class ViewHolder {
            public TextView englishTextView;
            public TextView transTextView;
            public TextView timeTextView;
            public CheckBox checkbox;
            public View pronounceView;
            public View pronounceViewB;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                // Styling, fonts and tint are set only on inflate; recycled views keep them and
                // only text sizes, text, checkbox state and listeners are rebound.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.study_plan_or_history_other_list_content, null);
                    holder = new ViewHolder();
                    holder.englishTextView = convertView.findViewById(R.id.english_word);
                    holder.transTextView = convertView.findViewById(R.id.trans_word);
                    holder.checkbox = convertView.findViewById(R.id.check_box);
                    holder.pronounceView = convertView.findViewById(R.id.view_pronunce);
                    holder.pronounceViewB = convertView.findViewById(R.id.view_pronunce_b);

                    holder.transTextView.setTypeface(toTypeface);
                    holder.transTextView.setGravity(gravity);

                    holder.timeTextView = convertView.findViewById(R.id.time_view);

                    holder.transTextView.setTextColor(dictionaryActivity.getMainTextColor());
                    holder.
                        englishTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
                    holder.timeTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
                    // `mutate` followed by `newDrawable` gives each pronounce view its own
                    // drawable instance, so the pressed state of one button is not drawn on the
                    // others.
                    holder.
                        pronounceView.setBackground(pronounceDrawable.mutate().getConstantState().newDrawable());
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
                // The time text is 0.7 of the English size, for example 40 px becomes 28 px.
                holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7f * ((DictionaryActivity) getActivity()).getEnglishFontSize());
                final String[] studyPlan = (String[]) studyPlanData.get(position);
                holder.englishTextView.setText(studyPlan[1]);
                holder.transTextView.setText(studyPlan[2]);

                holder.timeTextView.setText(studyPlan[4]);

                // Removing the old listener first matters on a recycled view. Otherwise
                // `setChecked` would fire the previous row's listener and write this row's state
                // into that row's array.
                holder.checkbox.setOnCheckedChangeListener(null);
                holder.checkbox.setChecked("1".equals(studyPlan[5]));
                // The listener captures this row's array and updates slot 5 only. The box already
                // shows the new state, so no adapter refresh is needed.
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

                holder.pronounceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Speaks the formatted slot 2 text; the second button below speaks slot 1
                        // with the flag set to true.
                        dictionaryActivity.getTtsUtils().speak(studyPlan[2], false);
                    }
                });

                holder.pronounceViewB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dictionaryActivity.getTtsUtils().speak(studyPlan[1], true);
                    }
                });

                // Broadcasts slot 3, the raw text, as the search key, then switches to tab 0 where
                // that search is expected to run.
                convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", studyPlan[3]);
                            ((DictionaryActivity) getActivity()).setCurrentTab(0);
                        }
                    });
            } catch (Exception e) {
                Utils.show(e);
            }
            return convertView;
        }
    }
}
