/*
 * Shows an editor for one looked-up English word: a single-line field with the word, a field for
 * its main meaning, and an expandable list with one group per part-of-speech key, each holding
 * other-language meanings with their own English words. The constructor reads fonts and sizes from
 * DictionaryActivity and wires the views in init. process then loads the stored entry in a
 * MyAsyncTask and fills listItems, which MyExpandableListAdapter reads directly for every row. The
 * add and delete dialogs change the lists inside listItems in place and then notify the adapter.
 * save turns listItems into JSON, writes it through the database accessor, and finishes the view
 * once the done message is confirmed; isSaving blocks back while it runs.
 */
package com.zalnotor.viewcontroller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalnotor.items.ListItem;
import com.zalnotor.utils.EncryptionUtils;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddWordsDetailsViewController extends AbstractViewController {
    /**
     * Upper-case form of the searched text. save writes the entry under this key, and
     * onProgressUpdate puts it in place of empty English slots.
     */
    public String engWordUpperCase;
    public ViewAnimator mainViewAnimator;
    public DictionaryActivity dictionaryActivity;
    public AppCompatEditText inputField = null;
    public AppCompatEditText outputField = null;
    /**
     * Gravity for other-language text in child rows. The constructor replaces it with the
     * activity's value, so Gravity.LEFT only holds before that.
     */
    public int otherLanguageGravity = Gravity.LEFT;
    public MyExpandableListAdapter mAdapter;
    public Typeface toTypeface;
    /**
     * Backing data for the adapter: one ListItem per part-of-speech key, whose vals are child
     * lists laid out as [other word, formatted other word, English words...]. Dialogs and span
     * handlers change these lists directly, so every change must be followed by
     * mAdapter.notifyDataSetChanged() before the list shows it.
     */
    public final List<ListItem> listItems = new ArrayList<>();
    /**
     * Sizes are in pixels, since every setTextSize call here uses COMPLEX_UNIT_PX. They stay zero
     * until the constructor reads them from the activity.
     */
    public float englishTextSize = 0;
    public float otherTextSize = 0;
    public ExpandableListView elv = null;
    /**
     * True from the start of save until its onPostExecute runs; onBackPressed consumes back while
     * it is set.
     */
    public boolean isSaving;
    /**
     * Id of the stored entry, taken from detailsInfo[0] when a lookup finds one. While it is null,
     * save inserts a new word instead of updating an existing one.
     */
    public String serial;

    /**
     * textToSearch must be non-null because it is upper-cased before any check; a null value
     * throws into the catch and leaves the view partly set up.
     */
    public AddWordsDetailsViewController(AbstractTabRootManager tabRootManager, String textToSearch) {
        super(tabRootManager, R.layout.add_word_details);

        try {
            dictionaryActivity = (DictionaryActivity) getActivity();

            engWordUpperCase = textToSearch.toUpperCase();

            isSaving = false;

            mAdapter = new MyExpandableListAdapter(getActivity());

            this.toTypeface = dictionaryActivity.getToTypeface();
            this.otherLanguageGravity = dictionaryActivity.getGravity();

            // Sizes are read before init because init applies them to the two text fields.
            englishTextSize = dictionaryActivity.getEnglishFontSize();
            otherTextSize = dictionaryActivity.getOtherFontSize();

            // init must run before the theme calls below, because inputField and outputField stay
            // null until init looks them up.
            init();

            // Set view properties.
            ThemeUtils.setEditTextProperties(dictionaryActivity, inputField, dictionaryActivity.getBackgroundIndex());
            ThemeUtils.setEditTextProperties(dictionaryActivity, outputField, dictionaryActivity.getBackgroundIndex());

            inputField.setText(textToSearch);

            // Loading starts only after all views exist, since the task writes into outputField
            // and the list.
            process(textToSearch);

        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Hide keyboard.
            Utils.hideKeyboard(getActivity());

        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Ignore back while saving.
        if (isSaving) {
            // Returning true consumes the event, so the view cannot close while the background
            // save is still writing.
            return true;
        }

        return super.onBackPressed();
    }

    public final void init() {
        try {
            // Child 0 of the animator is the progress view and child 1 the content, as save and
            // the end of init switch between them.
            mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);

            elv = (ExpandableListView) findViewById(R.id.expandable_list_view);

            View cancelButton = findViewById(R.id.button_cancel);
            // Cancel closes the view without writing anything, so edits held in listItems are
            // dropped.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            View saveButton = findViewById(R.id.button_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The main meaning is required. Only a non-empty value is upper-cased and
                    // passed to save; otherwise an alert is shown and nothing is written. A value
                    // of only spaces counts as non-empty here.
                    String mainMeaning = outputField.getText().toString();

                    // Hide keyboard.
                    Utils.hideKeyboard(dictionaryActivity);

                    if (!mainMeaning.isEmpty()) {
                        save(mainMeaning.toUpperCase());

                    } else {
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_empty_main_meaning));
                    }
                }
            });

            inputField = (AppCompatEditText) findViewById(R.id.input_text_view);
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
            inputField.setMaxLines(1);

            outputField = (AppCompatEditText) findViewById(R.id.output_view);
            outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);

            // In case of bangla language, increase the non english font size gap.
            if (getActivity().getPackageName().endsWith(".bn")) {
                TextPaint textPaint = outputField.getPaint();
                // Extra spacing is 0.4 times the current text size, added with a multiplier of 1.
                // For a 40 px font this adds 16 px to each line.
                float multiplier = textPaint.getTextSize() * 0.4F;

                outputField.setLineSpacing(multiplier, 1);
            }

            // Show the content view.
            mainViewAnimator.setDisplayedChild(1);

            // The default indicator is turned off because each group row draws its own expand or
            // shrink image in getGroupView.
            elv.setGroupIndicator(null);
            elv.setAdapter(mAdapter);

        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * doInBackground queries the database and calls publishProgress, whose onProgressUpdate
     * rebuilds listItems from the result. Only after that is the history entry written.
     */
    public final void process(String newText) {
        new MyAsyncTask() {

            // Result of getDataFromWord. It stays null when newText is empty or the lookup returns
            // null, and onProgressUpdate then shows an empty group for every part-of-speech key.
            private String[] detailsInfo = null;

            @Override
            public void onPreExecute() {
                // Nothing to do.
            }

            @Override
            public void doInBackground() {
                try {
                    // The four flags are the activity's current display settings, passed straight
                    // to the query.
                    if (newText != null && !newText.isEmpty()) {
                        detailsInfo = dictionaryActivity.getDatabaseAccessor()
                                .getDataFromWord(newText, dictionaryActivity.isShowPhoneticsSymbol(),
                                        dictionaryActivity.isShowAntonyms(), dictionaryActivity.isShowExample(),
                                        dictionaryActivity.isShowDef());
                    }

                    // The list is filled before the history write, so results appear without
                    // waiting for addToHistory.
                    publishProgress();

                    // History is recorded only for a found entry, under its serial with the
                    // current time and capped by the activity's maximum entry count.
                    // setHistoryChanged then flags the change on the activity.
                    if (detailsInfo != null) {
                        dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0],
                                newText, System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
                        dictionaryActivity.setHistoryChanged(true);
                    }

                } catch (Exception ex) {
                    Utils.show(ex);
                }
            }

            @Override
            public void onProgressUpdate(String... tasks) {
                try {
                    // usedPS collects the keys already filled from the stored JSON. The fill
                    // loop further down skips those keys so no key gets two groups. In the null
                    // branch the list stays empty, so every key is added.
                    int N = 0;
                    List<String> usedPS = new ArrayList<>();

                    if (detailsInfo == null) {
                        // With no stored entry, every key from getAllPS_VALUES becomes an empty
                        // group in that list's order, and the main meaning field is cleared.
                        listItems.clear();

                        N = dictionaryActivity.getAllPS_VALUES().size();

                        for (int i = 0; i < N; i++) {
                            String ps = (String) dictionaryActivity.getAllPS_VALUES().get(i);
                            if (!usedPS.contains(ps)) {
                                ArrayList<List<String>> vals = new ArrayList<>();
                                ListItem listItem = new ListItem();
                                listItem.setKey(ps);
                                listItem.setFirstTime(true);
                                listItem.setVals(vals);

                                listItems.add(listItem);
                            }
                        }

                        outputField.setText("");

                        // Finally notify Expandable adapter.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The list and the main meaning field are both reset before the stored
                        // data is applied, so nothing from an earlier lookup remains.
                        listItems.clear();
                        outputField.setText("");

                        // Kept for save, which then updates this serial instead of inserting a new
                        // word.
                        serial = detailsInfo[0];

                        // detailsInfo[3] is a JSON array with one element per part of speech:
                        // [psCode, [other, eng1, eng2, ...], ...]. For example,
                        // [[2,["x","DOG",""]]] gives one group with the child ["x", formatted x,
                        // "DOG", engWordUpperCase].
                        if (detailsInfo[3] != null) {

                            JSONArray outerArray = new JSONArray(detailsInfo[3]);

                            // For each PS.
                            for (int i = 0; i < outerArray.length(); i++) {
                                // Element 0 of each part-of-speech array is its numeric code, so
                                // meanings start at index 1.
                                JSONArray psArray = outerArray.getJSONArray(i);
                                List<List<String>> groupChildList = new ArrayList<>();

                                // For each meaning.
                                for (int j = 1; j < psArray.length(); j++) {
                                    JSONArray meaningArray = psArray.getJSONArray(j);
                                    // Each child list gets the raw other word at index 0 and its
                                    // display form at index 1. English words therefore always
                                    // start at index 2, which getChildView, addEnglishMeaning and
                                    // save all rely on.
                                    List<String> group = new ArrayList<>();

                                    if (meaningArray.length() > 0) {
                                        // Add other word.
                                        group.add(meaningArray.getString(0));
                                        // Add formatted other word.
                                        group.add(dictionaryActivity.getFormattedString(meaningArray.getString(0)));

                                        // For each English word.
                                        for (int k = 1; k < meaningArray.length(); k++) {
                                            String englishWord = meaningArray.getString(k);

                                            // An empty English slot means the looked-up word
                                            // itself, so it is replaced with the word in upper
                                            // case, the form englishWordDeleteConfirmation
                                            // removes.
                                            if ("".equals(englishWord)) {
                                                englishWord = engWordUpperCase;
                                            }

                                            group.add(englishWord);
                                        }
                                    }

                                    groupChildList.add(group);
                                }

                                // The numeric code becomes the key string through the activity's
                                // forward mapping; save turns it back with getReverseMappingValue.
                                String ps = dictionaryActivity.getForwordMappingValue(psArray.getInt(0));
                                usedPS.add(ps);

                                ListItem listItem = new ListItem();
                                listItem.setKey(ps);
                                listItem.setFirstTime(true);
                                listItem.setVals(groupChildList);

                                listItems.add(listItem);
                            }
                        }

                        // For each PS.
                        N = dictionaryActivity.getAllPS_VALUES().size();

                        // Keys the stored data did not use follow as empty groups. Stored groups
                        // come first in JSON order, and the rest keep getAllPS_VALUES order.
                        for (int i = 0; i < N; i++) {
                            String ps = (String) dictionaryActivity.getAllPS_VALUES().get(i);

                            if (!usedPS.contains(ps)) {
                                ArrayList<List<String>> vals = new ArrayList<>();
                                ListItem listItem = new ListItem();
                                listItem.setKey(ps);
                                listItem.setFirstTime(true);
                                listItem.setVals(vals);

                                listItems.add(listItem);
                            }
                        }

                        // detailsInfo[1] is the stored main meaning.
                        outputField.setText(detailsInfo[1]);

                        // Finally notify Expandable adapter.
                        mAdapter.notifyDataSetChanged();
                    }

                    // Every group is expanded so all meanings show without a tap. This runs after
                    // the notify, so the list already knows the new group count.
                    for (int i = 0; i < listItems.size(); i++) {
                        elv.expandGroup(i);
                    }

                } catch (Exception ex) {
                    Utils.show(ex);
                }
            }

            @Override
            public void onPostExecute() {
                // Nothing to do.
            }
        }.start();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only the two font-factor keys matter here; all other preference changes are ignored.
            if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Rereads both pixel sizes from the activity and applies them to the fields. List rows pick up
     * the new sizes through the notify, because getGroupView and getChildView set text size on
     * every bind.
     */
    public final void handleFontSizeChanged() {
        try {
            englishTextSize = dictionaryActivity.getEnglishFontSize();
            otherTextSize = dictionaryActivity.getOtherFontSize();

            inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
            outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);

            // mAdapter is only null if the constructor failed before creating it.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Opens a themed dialog to add one other-language meaning under listItem's key. On confirm,
     * the word is checked against index 0 of each existing child, ignoring case. If it is new, a
     * child [word, formatted word] with no English words is appended to listItem's vals.
     */
    public final void addOtherMeaning(final ListItem listItem) {
        try {
            View view = Utils.getView(dictionaryActivity, R.layout.dialog_add_other_word);
            boolean isLightTheme = dictionaryActivity.isLightTheme();

            View alertLayout = view.findViewById(R.id.layout_main);
            Drawable background = ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_rounded_corners_light, isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark);
            alertLayout.setBackground(background);

            final int textColor = Utils.getCColor(dictionaryActivity, isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);

            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, view);

            Button positiveButton = view.findViewById(R.id.button_positive);
            Button negativeButton = view.findViewById(R.id.button_negative);

            TextView tvKey = view.findViewById(R.id.tv_ps);
            final AppCompatEditText etOtherMeaning = view.findViewById(R.id.et_other_words);

            tvKey.setText(listItem.getKey());
            // The hint names the other language through the language_name string resource.
            etOtherMeaning.setHint("Other " + getString(R.string.language_name) + " meaning");

            tvKey.setTextColor(textColor);
            etOtherMeaning.setTextColor(textColor);

            etOtherMeaning.setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.edittext_rounded_corners, isLightTheme ? R.color.light1_toggle_button : R.color.dark1_toggle_button));
            etOtherMeaning.setHintTextColor(Utils.getCColor(dictionaryActivity, isLightTheme ? R.color.edit_hints_color_light_bg : R.color.edit_hints_color_dark_bg));

            // On positive button click.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog is dismissed before validation, so after an empty or
                        // duplicate alert the dialog must be reopened and the word typed again.
                        dialog.dismiss();

                        // Hide keyboard.
                        Utils.hideKeyboard(dictionaryActivity);

                        String word = etOtherMeaning.getText().toString();

                        if (!word.isEmpty()) {

                            List<List<String>> childList = listItem.getVals();

                            // Check for existing words.
                            for (int i = 0; i < childList.size(); i++) {
                                List<String> entry = childList.get(i);
                                // Empty child lists are skipped so get(0) cannot throw.
                                if (!entry.isEmpty()) {
                                    if (word.equalsIgnoreCase(entry.get(0))) {
                                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_aleray_exists));
                                        return;
                                    }
                                }
                            }

                            List<String> entry = new ArrayList<>();

                            entry.add(word);
                            entry.add(dictionaryActivity.getFormattedString(word));

                            // The new child has only two elements, so getChildView hides its
                            // English line until addEnglishMeaning adds a word.
                            childList.add(entry);

                            // Finally notify Expandable adapter.
                            mAdapter.notifyDataSetChanged();

                        } else {
                            Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_empty_word));
                        }

                    } catch (Exception ex) {
                        Utils.show(ex);
                    }
                }
            });

            // On negative button click.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // Hide keyboard.
                        Utils.hideKeyboard(dictionaryActivity);

                    } catch (Exception ex) {
                        Utils.show(ex);
                    }
                }
            });

            // Finally show the alert dialog.
            dialog.show();

        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Shows the child's formatted other word and appends one upper-cased English word to entry.
     * entry is the same list object held in listItems, so the adapter and save both see the
     * change.
     */
    public final void addEnglishMeaning(final ListItem listItem, final List<String> entry) {
        try {
            View view = Utils.getView(dictionaryActivity, R.layout.dialog_add_eng_word);
            boolean isLightTheme = dictionaryActivity.isLightTheme();

            View alertLayout = view.findViewById(R.id.layout_main);
            Drawable background = ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_rounded_corners_light, isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark);
            alertLayout.setBackground(background);

            final int textColor = Utils.getCColor(dictionaryActivity, isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);

            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, view);

            Button positiveButton = view.findViewById(R.id.button_positive);
            Button negativeButton = view.findViewById(R.id.button_negative);
            TextView tvTitle = view.findViewById(R.id.tv_ps);
            TextView tvOtherWord = view.findViewById(R.id.tv_other_word);
            final AppCompatEditText etEnWord = view.findViewById(R.id.et_eng_words);

            tvTitle.setTextColor(textColor);
            tvOtherWord.setTextColor(textColor);
            etEnWord.setTextColor(textColor);

            etEnWord.setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.edittext_rounded_corners, isLightTheme ? R.color.light1_toggle_button : R.color.dark1_toggle_button));
            etEnWord.setHintTextColor(Utils.getCColor(dictionaryActivity, isLightTheme ? R.color.edit_hints_color_light_bg : R.color.edit_hints_color_dark_bg));

            tvTitle.setText(listItem.getKey());
            tvOtherWord.setTypeface(toTypeface);
            tvOtherWord.setText(entry.get(1));

            // On positive button click.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();

                        // Hide keyboard.
                        Utils.hideKeyboard(dictionaryActivity);

                        // Input is upper-cased to match stored English words. The duplicate check
                        // starts at index 2, so the two other-word slots are never compared;
                        // typing hound for [x, X, DOG, HOUND] shows the exists alert.
                        String word = etEnWord.getText().toString().toUpperCase();

                        if (!word.isEmpty()) {

                            // Check for existing words.
                            for (int i = 2; i < entry.size(); i++) {
                                if (word.equalsIgnoreCase(entry.get(i))) {
                                    Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_aleray_exists));
                                    return;
                                }
                            }

                            entry.add(word);

                            // Finally notify Expandable adapter.
                            mAdapter.notifyDataSetChanged();

                        } else {
                            Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_empty_word));
                        }

                    } catch (Exception ex) {
                        Utils.show(ex);
                    }
                }
            });

            // On negative button click.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // Hide keyboard.
                        Utils.hideKeyboard(dictionaryActivity);

                    } catch (Exception ex) {
                        Utils.show(ex);
                    }
                }
            });

            // Finally show the alert dialog.
            dialog.show();

        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Asks before removing a whole child from listItem's group: its other word together with all
     * its English words.
     */
    public final void otherWordDeleteConfirmation(final ListItem listItem, final List<String> removingArray) {
        try {
            View view = Utils.getView(dictionaryActivity, R.layout.dialog_delete_word);
            boolean isLightTheme = dictionaryActivity.isLightTheme();

            View alertLayout = view.findViewById(R.id.layout_main);
            Drawable background = ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_rounded_corners_light, isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark);
            alertLayout.setBackground(background);

            final int textColor = Utils.getCColor(dictionaryActivity, isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);

            TextView tvMessage1 = view.findViewById(R.id.tv_message_1);
            tvMessage1.setTextColor(textColor);

            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, view);

            Button positiveButton = view.findViewById(R.id.button_positive);
            Button negativeButton = view.findViewById(R.id.button_negative);

            TextView tvOtherWord = view.findViewById(R.id.tv_message_2);
            tvOtherWord.setTypeface(toTypeface);
            tvOtherWord.setText(removingArray.get(1));
            tvOtherWord.setTextColor(textColor);

            // On positive button click.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();

                        // Remove words. Update entry words.
                        List<List<String>> childList = listItem.getVals();
                        // List.remove(Object) compares with equals, so this removes the first
                        // child whose contents equal removingArray, the list getChildView passed
                        // in.
                        childList.remove(removingArray);

                        mAdapter.notifyDataSetChanged();

                    } catch (Exception ex) {
                        Utils.show(ex);
                    }
                }
            });

            // On negative button click.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling only dismisses; the data is unchanged.
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * entry is the child entry list. word comes from the clickable span, which shows the initCap
     * form, so it is uppercased to match the stored form.
     */
    public final void englishWordDeleteConfirmation(final List<?> entry, final String word) {
        try {
            // Inflated here directly rather than through Utils.getView. The message shows word as
            // it was clicked, in its initCap form.
            View view = LayoutInflater.from(dictionaryActivity).inflate(R.layout.dialog_delete_word, null);
            boolean isLightTheme = dictionaryActivity.isLightTheme();

            View alertLayout = view.findViewById(R.id.layout_main);
            Drawable background = ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_rounded_corners_light, isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark);
            alertLayout.setBackground(background);

            final int textColor = Utils.getCColor(dictionaryActivity, isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);

            TextView tvMessage1 = view.findViewById(R.id.tv_message_1);
            tvMessage1.setTextColor(textColor);

            TextView tvMessage2 = view.findViewById(R.id.tv_message_2);
            tvMessage2.setText(word);
            tvMessage2.setTextColor(textColor);

            final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, view);

            Button positiveButton = view.findViewById(R.id.button_positive);
            Button negativeButton = view.findViewById(R.id.button_negative);

            // On positive button click.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Removal matches the first element equal to the upper-cased word; a click
                        // on Dog removes DOG from [x, X, DOG, HOUND]. If nothing matches, the list
                        // stays unchanged.
                        dialog.dismiss();

                        // Remove words. Update entry words.
                        entry.remove(word.toUpperCase());

                        mAdapter.notifyDataSetChanged();

                    } catch (Exception ex) {
                        Utils.show(ex);
                    }
                }
            });

            // On negative button click.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Writes the edited entry in one background task. It converts listItems to JSON, stores one id
     * per other meaning and the encrypted meaning list for the word, adds every other meaning to
     * the other-words table, and records a user_word copy. mainMeaning arrives upper-cased from
     * the save button.
     */
    public final void save(final String mainMeaning) {
        // Set on the calling thread before the task starts, so back is blocked from the first
        // moment.
        isSaving = true;

        new MyAsyncTask() {
            // Set only after every write in doInBackground succeeds, so any exception leaves it
            // false and onPostExecute reports failure. Writes done before the exception are not
            // undone here.
            boolean isSaved;

            @Override
            public void onPreExecute() {
                try {
                    // Show the progress view.
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception ex) {
                    Utils.show(ex);
                }
            }

            @Override
            public void doInBackground() {
                try {
                    // Format all the data and construct a json array.
                    JSONArray dataObjects = new JSONArray();

                    // First pass: each non-empty group becomes {k: key, v: [[other, eng1, eng2,
                    // ...], ...]}, dropping the formatted form at index 1. For group P with child
                    // [x, X, DOG, HOUND] this gives {k: P, v: [[x, DOG, HOUND]]}. Groups with no
                    // children are left out entirely.
                    int N = listItems.size();

                    // For each PS.
                    for (int i = 0; i < N; i++) {
                        ListItem item = listItems.get(i);

                        if (!item.getVals().isEmpty()) {
                            String key = item.getKey();

                            JSONArray englishWordsArray = new JSONArray();
                            List<List<String>> entries = item.getVals();

                            // For each other meaning.
                            for (List<String> entry : entries) {
                                JSONArray valArray = new JSONArray();

                                valArray.put(entry.get(0)); // Other meaning.

                                // For each English word.
                                for (int j = 2; j < entry.size(); j++) {
                                    valArray.put(entry.get(j));
                                }

                                englishWordsArray.put(valArray);
                            }

                            if (englishWordsArray.length() > 0) {
                                // This passes to user_word table.
                                JSONObject psObject = new JSONObject();
                                psObject.put("k", key);
                                psObject.put("v", englishWordsArray);

                                dataObjects.put(psObject);
                            }
                        }
                    }


                    // Store other meanings in this set.
                    List<String> meanings = new ArrayList<>();
                    // The main meaning goes first, then each other meaning in group order, and the
                    // whole list is passed to addWordsInOtherWordsTable.
                    meanings.add(mainMeaning);

                    JSONArray dataArray = new JSONArray();

                    N = dataObjects.length();

                    // For each PS.
                    for (int i = 0; i < N; i++) {
                        JSONObject psObject = dataObjects.getJSONObject(i);

                        String key = psObject.getString("k");

                        // The key string is mapped back to its numeric code, the reverse of
                        // getForwordMappingValue in process.
                        long reversePS = dictionaryActivity.getReverseMappingValue(key);

                        // For each PS item add in JSONArray.
                        JSONArray itemArray = new JSONArray();
                        // Each item starts with the code, followed by one id per other meaning:
                        // [code, id1, id2, ...].
                        itemArray.put(reversePS);

                        JSONArray meaningArrays = psObject.getJSONArray("v");

                        // For each other meaning.
                        int N2 = meaningArrays.length();

                        for (int j = 0; j < N2; j++) {

                            // Other meaning followed by its English meanings.
                            JSONArray meaningArray = meaningArrays.getJSONArray(j);

                            JSONArray englishArray = new JSONArray();

                            // English words are upper-cased again and serialized as a JSON array.
                            // For [x, DOG, HOUND] the bytes of ["DOG","HOUND"] are encrypted and
                            // passed to getOtEnId along with x.
                            for (int k = 1; k < meaningArray.length(); k++) {
                                englishArray.put(meaningArray.getString(k).toUpperCase());
                            }

                            String englishMeanings = englishArray.toString();

                            // Store other meaning.
                            meanings.add(meaningArray.getString(0));

                            // The long id returned for this other word and its encrypted English
                            // list is what the item array stores in place of the words.
                            long id = dictionaryActivity.getDatabaseAccessor().getOtEnId(meaningArray.getString(0), EncryptionUtils.encrypt(englishMeanings.getBytes()));

                            itemArray.put(id);


                        }

                        dataArray.put(itemArray);
                    }

                    // With at least one group, the encrypted item list is stored as the word's
                    // meaning data; with none, the word is stored with null meaning data.
                    if (dataArray.length() > 0) {
                        String jsMeaning = dataArray.toString();

                        // A known serial updates the existing row. Otherwise
                        // addWord(engWordUpperCase) runs first, and its result becomes the first
                        // argument of the outer addWord call.
                        if (serial != null) {

                            dictionaryActivity.getDatabaseAccessor().updateWord(
                                    serial, mainMeaning, EncryptionUtils.encrypt(jsMeaning.getBytes())
                            );

                        } else {

                            dictionaryActivity.getDatabaseAccessor().addWord(
                                    dictionaryActivity.getDatabaseAccessor().addWord(engWordUpperCase), mainMeaning, EncryptionUtils.encrypt(jsMeaning.getBytes())
                            );

                        }


                    } else {

                        if (serial != null) {
                            dictionaryActivity.getDatabaseAccessor().updateWord(serial, mainMeaning, null);

                        } else {
                            dictionaryActivity.getDatabaseAccessor().addWord(
                                    dictionaryActivity.getDatabaseAccessor().addWord(engWordUpperCase), mainMeaning, null
                            );
                        }
                    }

                    // Runs in both branches, so the main meaning is added even when there are no
                    // other meanings.
                    dictionaryActivity.getDatabaseAccessor().addWordsInOtherWordsTable(meanings);

                    // The user_word record keeps the first-pass objects rather than the id form,
                    // together with the main meaning, as {m: mainMeaning, o: [...]} keyed by
                    // engWordUpperCase.
                    JSONObject data = new JSONObject();
                    data.put("m", mainMeaning);
                    data.put("o", dataObjects);

                    dictionaryActivity.getDatabaseAccessor().addUserWord(engWordUpperCase, data.toString());
                    isSaved = true;

                } catch (Exception ex) {
                    Utils.show(ex);
                }
            }

            // This runs even if doInBackground failed. The view then stays open with the
            // entered data and says that something went wrong.
            @Override
            public void onPostExecute() {
                try {
                    // Show the content view.
                    mainViewAnimator.setDisplayedChild(1);

                    // Cleared in both outcomes, so after a failed save the view stays usable and
                    // back works again.
                    isSaving = false;

                    if (!isSaved) {
                        Utils.showAlertMessage(dictionaryActivity, getString(R.string.something_went_wrong));
                        return;
                    }

                    // Mark that the database has changed.
                    dictionaryActivity.setWordAdded(true);

                    // Notify user about the completion of task and finish the view.
                    Utils.showAlertMessage(dictionaryActivity, getString(R.string.done), getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // finish runs only after the done message is confirmed, so the
                                    // view stays up until then.
                                    finish();
                                }
                            });

                } catch (Exception ex) {
                    Utils.show(ex);
                }
            }
        }.start();
    }

    /**
     * Caches the views of one group row, so getGroupView looks them up only once per inflated row.
     */
    public static class GroupViewHolder {
        public TextView titleTextView;
        public ImageView indicatorView;
        public Button addButton;
    }

    /**
     * Same caching for child rows: the other word on top and the clickable English words below.
     */
    public static class ChildViewHolder {
        public TextView topTextView;
        public TextView bottomTextView;
        public Button addButton;
        public Button removeButton;
    }

    /**
     * Reads listItems directly on every call: a group is a key and a child is an entry list. It
     * keeps its own DataSetObservable and routes register, unregister and both notify calls
     * through it, so these four overrides have to change together.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        public final LayoutInflater mInflater;
        public final DataSetObservable dataSetObservable = new DataSetObservable();

        public MyExpandableListAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Returns null if either position is out of range. getChildView then fails on entry.get(1)
         * and returns the view unbound.
         */
        public Object getChild(int groupPosition, int childPosition) {
            List<String> child = null;

            try {
                child = listItems.get(groupPosition).getVals().get(childPosition);

            } catch (Exception ex) {
                Utils.show(ex);
            }

            return child;
        }

        /**
         * Ids are the positions themselves, matching getGroupId.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return listItems.get(groupPosition).getVals().size();
        }

        /**
         * Binds one child: the formatted other word on top and, when there are English words, a
         * line of underlined words, each of which opens a delete confirmation. Listeners are set
         * again on every bind because a recycled row may now show a different group, child and
         * entry.
         */
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            ChildViewHolder holder;

            try {
                if (view != null) {
                    holder = (ChildViewHolder) view.getTag();

                } else {
                    view = mInflater.inflate(R.layout.group_child_content_add, null);

                    holder = new ChildViewHolder();

                    holder.topTextView = view.findViewById(R.id.top_view);
                    holder.bottomTextView = view.findViewById(R.id.bottom_view);
                    holder.addButton = view.findViewById(R.id.button_add);
                    holder.removeButton = view.findViewById(R.id.button_remove);

                    holder.topTextView.setTypeface(toTypeface);
                    holder.topTextView.setGravity(otherLanguageGravity);

                    view.setTag(holder);
                }

                // entry is the live list inside listItems, so the dialogs and span handlers change
                // the data in place.
                final List<String> entry = (List<String>) getChild(groupPosition, childPosition);

                // On add button click.
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            addEnglishMeaning(listItems.get(groupPosition), entry);

                        } catch (Exception ex) {
                            Utils.show(ex);
                        }
                    }
                });

                // On remove button click.
                holder.removeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            otherWordDeleteConfirmation(listItems.get(groupPosition), entry);

                        } catch (Exception ex) {
                            Utils.show(ex);
                        }
                    }
                });

                holder.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
                holder.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);

                // Index 1, the formatted other word, is what is shown; index 0 is only used for
                // comparison and saving.
                holder.topTextView.setText(entry.get(1));

                StringBuilder sb = null;

                // English words start at index 2.
                if (entry.size() > 2) {
                    // Each English word gets Utils.initCap, is HTML-escaped, and is wrapped in
                    // <u>, and the words are joined with commas. Two English words give <u>A</u>,
                    // <u>B</u>, where A and B are their initCap forms.
                    for (int i = 2; i < entry.size(); i++) {

                        if (sb == null) {
                            sb = new StringBuilder("<u>" + TextUtils.htmlEncode(Utils.initCap(entry.get(i))) + "</u>");
                        } else {
                            sb.append(", <u>");
                            sb.append(TextUtils.htmlEncode(Utils.initCap(entry.get(i))));
                            sb.append("</u>");
                        }
                    }

                    CharSequence text = Utils.fromHtml(sb.toString());
                    final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);

                    // After fromHtml, each <u> becomes an UnderlineSpan over exactly one word, so
                    // each span's range marks one clickable word.
                    UnderlineSpan[] underlineSpans = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);

                    for (UnderlineSpan span : underlineSpans) {
                        final int start = strBuilder.getSpanStart(span);
                        final int end = strBuilder.getSpanEnd(span);
                        int flags = strBuilder.getSpanFlags(span);
                        // At click time the span reads its own range from strBuilder and passes
                        // that text, in initCap form, to englishWordDeleteConfirmation, which
                        // upper-cases it to match the stored element.
                        ClickableSpan deleteWordSpan = new ClickableSpan() {
                            public void onClick(View view) {
                                try {
                                    String clickedWord = strBuilder.subSequence(start, end).toString();

                                    // Show confirmation alert.
                                    englishWordDeleteConfirmation(entry, clickedWord);

                                } catch (Exception ex) {
                                    Utils.show(ex);
                                }
                            }
                        };

                        // The clickable span lies over the same range with the same flags, so the
                        // underline stays and the word becomes tappable.
                        strBuilder.setSpan(deleteWordSpan, start, end, flags);
                    }

                    // Set the strBuilder as text.
                    holder.bottomTextView.setText(strBuilder);

                    // Add this line to use clicks.
                    holder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    // Visibility is set in both branches because a recycled row may have been
                    // hidden for an entry with no English words.
                    holder.bottomTextView.setVisibility(View.VISIBLE);

                } else {
                    holder.bottomTextView.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                Utils.show(ex);
            }

            return view;
        }

        public Object getGroup(int groupPosition) {
            // An out-of-range position gives an empty title instead of throwing.
            if (listItems.size() > groupPosition) {
                return listItems.get(groupPosition).getKey();
            } else {
                return "";
            }
        }

        public int getGroupCount() {
            return listItems.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Binds a group row: the key as title, the expand or shrink image chosen by isExpanded,
         * and an add button that opens addOtherMeaning for this group.
         */
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            GroupViewHolder holder;

            try {
                if (view == null) {
                    view = mInflater.inflate(R.layout.group_content_add, null);

                    holder = new GroupViewHolder();
                    holder.titleTextView = view.findViewById(R.id.title_text_view);
                    holder.indicatorView = view.findViewById(R.id.indicator_view);
                    holder.addButton = view.findViewById(R.id.button_add);

                    view.setTag(holder);

                } else {
                    holder = (GroupViewHolder) view.getTag();
                }

                String title = getGroup(groupPosition).toString();

                holder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink : R.drawable.expand);

                holder.titleTextView.setText(title);
                holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);

                // On add button click.
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        addOtherMeaning(listItems.get(groupPosition));

                    }
                });

                // Tapping the row toggles this group's expanded state through elv.
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (elv.isGroupExpanded(groupPosition)) {
                            elv.collapseGroup(groupPosition);
                        } else {
                            elv.expandGroup(groupPosition);
                        }

                    }
                });

            } catch (Exception ex) {
                Utils.show(ex);
            }

            return view;
        }

        public boolean hasStableIds() {
            return true;
        }

        /**
         * Every child reports itself selectable; its buttons and spans handle their own clicks.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public DataSetObservable getDataSetObservable() {
            return dataSetObservable;
        }

        /**
         * Notifications reach the observers added through registerDataSetObserver below, which
         * share this same observable.
         */
        @Override
        public void notifyDataSetChanged() {
            getDataSetObservable().notifyChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            getDataSetObservable().notifyInvalidated();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            getDataSetObservable().registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            getDataSetObservable().unregisterObserver(observer);
        }
    }
}
