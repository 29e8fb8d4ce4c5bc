/*
 * Runs the word features from a launched DictionaryActivity through its real views. start() makes
 * a returning user and marks the window visible and focused, so AutoCompleteTextView can open its
 * drop-down. Lookups type into the home field, tap translate and poll the laid-out texts of the
 * tab content until the expected meaning appears. Speech is read from the TextToSpeech shadow,
 * sharing from started chooser intents, and copying from the clipboard. Own words are added or
 * edited on the add-or-edit screen, saved, and then checked through lookups and suggestions in
 * both directions.
 */
package com.eltefen.it;

import static com.eltefen.it.AppTestSupport.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.preference.PreferenceManager;

import com.zalnotor.ui.ClearableAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Jobs 4, 6, 7 and 12 of issue 11, each from the launcher through the app's views: suggestions
 * while typing, speaking a word or a meaning, sharing or copying a translation, and adding or
 * editing own words.
 */
@RunWith(RobolectricTestRunner.class)
public class WordJobsTest {

    // ---------------------------------------------------------------------------------------
    // Job 4: suggestions while typing

    @Test
    public void suggestionsWhileTypingInBothDirectionsFollowTheCountFromSettings() throws Exception {
        // The suggestion count is committed before the activity starts, and each list below has
        // exactly that many entries.
        prefs().edit().putInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", 3).commit();
        DictionaryActivity activity = start();

        // English suggestions come back capitalised, and only the first three matches appear.
        assertEquals(Arrays.asList("Sad", "School", "See"), typeAndReadSuggestions(activity, "s"));

        // The sliding drawer switches the lookup direction; afterwards the field takes Italian
        // words.
        activity.findViewById(R.id.sliding_drawer).performClick();
        assertEquals(Arrays.asList("caldo", "camera", "camminare"), typeAndReadSuggestions(activity, "ca"));

        // Tapping the second suggestion puts "camera" in the field and shows its English meanings.
        tapSuggestion(activity, 1);
        AppTestSupport.waitFor(() -> homeTexts(activity).contains("House, Chamber"));
        assertEquals("camera", inputField(activity).getText().toString());
    }

    // ---------------------------------------------------------------------------------------
    // Job 6: speak a word or a meaning

    @Test
    public void speakButtonsSpeakTheWordAndItsMeaningsWithTheirVoices() throws Exception {
        DictionaryActivity activity = start();
        // The check yields the TextToSpeech instance that the speak buttons use, with voices for
        // both locales.
        TextToSpeech tts = AppTestSupport.answerTtsCheck(activity, Locale.UK, Locale.ITALY);

        lookUp(activity, "House", "casa");
        // The headword is spoken in lower case even though "House" was typed.
        activity.findViewById(R.id.rl_pronunce).performClick();
        assertSpoken(tts, "house", "en");
        activity.findViewById(R.id.button_speak_other_1).performClick();
        assertSpoken(tts, "casa", "it");

        // In the Italian direction the Italian word is the headword, and the second speak button
        // reads the English meanings in lower case with the English voice.
        activity.findViewById(R.id.sliding_drawer).performClick();
        lookUp(activity, "cane", "Dog, Hound");
        activity.findViewById(R.id.rl_pronunce).performClick();
        assertSpoken(tts, "cane", "it");
        activity.findViewById(R.id.button_speak_other_2).performClick();
        assertSpoken(tts, "dog, hound", "en");
    }

    /** A device region with no three-letter code (English 001, Italian 039) still gets both voices. */
    @Test
    public void deviceRegionWithoutThreeLetterCodeStillGetsBothVoices() throws Exception {
        // The default locale is process-wide, so it is saved and restored in finally to keep other
        // tests unaffected.
        Locale device = Locale.getDefault();
        try {
            // Each pass starts a new activity under that default locale and expects the same
            // voices as the UK and Italy case.
            for (Locale numericRegion : new Locale[]{new Locale("en", "001"), new Locale("it", "039")}) {
                Locale.setDefault(numericRegion);
                DictionaryActivity activity = start();
                TextToSpeech tts = AppTestSupport.answerTtsCheck(activity, Locale.UK, Locale.ITALY);
                lookUp(activity, "House", "casa");
                activity.findViewById(R.id.rl_pronunce).performClick();
                assertSpoken(tts, "house", "en");
                activity.findViewById(R.id.button_speak_other_1).performClick();
                assertSpoken(tts, "casa", "it");
            }
        } finally {
            Locale.setDefault(device);
        }
    }

    /** Outside the 33-85 % band the volume popup comes first; its OK sets the volume and speaks. */
    @Test
    public void tooLowMediaVolumeAsksForAVolumeBeforeSpeaking() throws Exception {
        DictionaryActivity activity = start();
        TextToSpeech tts = AppTestSupport.answerTtsCheck(activity, Locale.UK);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume index 1 is below the band, so the speak button must show the popup instead of
        // speaking.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        lookUp(activity, "dog", "cane");
        activity.findViewById(R.id.rl_pronunce).performClick();
        // Nothing has been spoken yet; the shadow's last spoken text is still null.
        assertNull(shadowOf(tts).getLastSpokenText());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.visibleTexts(popup.getWindow().getDecorView()).contains(activity.getString(R.string.the_volume_is_so_low)));

        ((SeekBar) popup.findViewById(R.id.seekbar)).setProgress(60);
        // OK applies the slider value and then speaks the word. For example, with a maximum of 15,
        // a progress of 60 expects round(15 × 0.6) = 9.
        popup.findViewById(R.id.button_positive).performClick();
        assertSpoken(tts, "dog", "en");
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.round(max * 0.6f), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // ---------------------------------------------------------------------------------------
    // Job 7: share or copy a translation

    @Test
    public void theSixShareAndCopyChoicesSendOrCopyTheirText() throws Exception {
        DictionaryActivity activity = start();
        lookUp(activity, "house", "casa");
        // The three share texts are word:meaning, meaning only and word only; choices 3 to 5 copy
        // the same three texts in the same order.
        String[] expected = {"house:casa", "casa", "house"};
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // A choice closes the dialog, so the share button is pressed again on each pass.
        for (int choice = 0; choice < 6; choice++) {
            activity.findViewById(R.id.button_share_1).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView list = dialog.getListView();
            // A ListView creates child rows only during layout, so the dialog is laid out 1920
            // tall before its children are counted.
            layOut(dialog.getWindow().getDecorView(), 1920);
            assertEquals(6, list.getChildCount());
            // The first three rows are labelled share and the last three copy.
            String label = activity.getString(choice < 3 ? R.string.share : R.string.copy);
            assertEquals(label, ((TextView) list.getChildAt(choice).findViewById(R.id.tv_option)).getText().toString());

            shadowOf(list).performItemClick(choice);
            // settle lets the item click run its dismiss and its send or copy before they are
            // checked.
            AppTestSupport.settle();
            assertFalse(dialog.isShowing());
            if (choice < 3) {
                // A share choice starts a chooser that wraps an ACTION_SEND intent carrying the
                // text.
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                assertEquals(expected[choice], send.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                // A copy choice puts the same text as the matching share choice into the first
                // clip item.
                assertEquals(expected[choice - 3], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            }
        }

        // The Italian way shares the English word as shown.
        activity.findViewById(R.id.sliding_drawer).performClick();
        lookUp(activity, "cane", "Dog, Hound");
        activity.findViewById(R.id.button_share_2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        layOut(dialog.getWindow().getDecorView(), 1920);
        shadowOf(dialog.getListView()).performItemClick(0);
        AppTestSupport.settle();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The English word comes first here as well, capitalised as shown, so the Italian
        // direction uses the same word:meaning order.
        assertEquals("Dog:cane", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---------------------------------------------------------------------------------------
    // Job 12: add or edit own words

    @Test
    public void anAddedWordIsFoundByLookupAndBySuggestionsWhileThatSettingIsOn() throws Exception {
        DictionaryActivity activity = start();
        // An English word not in the dictionary still opens with its part-of-speech groups to add
        // to.
        View details = openWordDetails(activity, "Blorf");
        assertTrue(AppTestSupport.visibleTexts(details).containsAll(Arrays.asList("noun", "verb", "interjection")));

        // Adding under the noun group asks for an Italian meaning; adding under that meaning's row
        // then asks for an English word.
        row(details, R.id.title_text_view, "noun").findViewById(R.id.button_add).performClick();
        answerDialog(R.id.et_other_words, "blorfo");
        row(details, R.id.top_view, "blorfo").findViewById(R.id.button_add).performClick();
        answerDialog(R.id.et_eng_words, "thing");
        // The added English word is shown capitalised.
        assertEquals("Thing", ((TextView) row(details, R.id.top_view, "blorfo").findViewById(R.id.bottom_view)).getText().toString());
        ((EditText) details.findViewById(R.id.output_view)).setText("blorfa");
        save(details);

        AppTestSupport.pickDrawerItem(activity, R.id.nav_home);
        // The added word appears in suggestions at this point; the check box clicked below turns
        // that off.
        assertEquals(Arrays.asList("Blorf"), typeAndReadSuggestions(activity, "blo"));
        tapSuggestion(activity, 0);
        AppTestSupport.waitFor(() -> homeTexts(activity).containsAll(Arrays.asList("Noun", "blorfo", "Thing")));

        activity.findViewById(R.id.sliding_drawer).performClick();
        // The main meaning typed into the output field looks up the added word in the Italian
        // direction.
        lookUp(activity, "blorfa", "Blorf");

        AppTestSupport.pickDrawerItem(activity, R.id.nav_settings);
        // The click flips the setting; afterwards the same prefix gives no suggestions.
        activity.findViewById(R.id.check_box_show_added_word_in_word_suggestion).performClick();
        AppTestSupport.pickDrawerItem(activity, R.id.nav_home);
        activity.findViewById(R.id.sliding_drawer).performClick();
        assertEquals(new ArrayList<String>(), typeAndReadSuggestions(activity, "blo"));
    }

    /**
     * Editing a packaged word typed in lower case: an entry is removed with its remove button, and
     * the word itself is removed from another entry's English words by tapping it.
     */
    @Test
    public void editingAWordRemovesAnEntryAndTheWordItselfFromAnEntry() throws Exception {
        DictionaryActivity activity = start();
        View details = openWordDetails(activity, "house");
        // A packaged word opens with its stored main meaning in the output field.
        assertEquals("casa", ((EditText) details.findViewById(R.id.output_view)).getText().toString());

        // Removing an entry first asks for confirmation in a dialog that names the entry.
        row(details, R.id.top_view, "camera").findViewById(R.id.button_remove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.visibleTexts(confirm.getWindow().getDecorView()).contains("camera"));
        AppTestSupport.clickDialogButton(R.id.button_positive);
        // The details are laid out again so the list rebuilds its rows before they are read.
        layOut(details.getRootView(), 5000);
        assertFalse(AppTestSupport.visibleTexts(details).contains("camera"));

        TextView english = row(details, R.id.top_view, "casa").findViewById(R.id.bottom_view);
        assertEquals("House, Home", english.getText().toString());
        // Each English word in the row is a link; tapping "House" and confirming removes it from
        // that entry.
        tapLink(english, "House");
        AppTestSupport.clickDialogButton(R.id.button_positive);
        english = row(details, R.id.top_view, "casa").findViewById(R.id.bottom_view);
        assertEquals("Home", english.getText().toString());
        save(details);

        AppTestSupport.pickDrawerItem(activity, R.id.nav_home);
        // After saving, "house" still looks up, but the removed entry is gone and the edited entry
        // lists only "Home".
        lookUp(activity, "house", "House, Dwelling");
        List<String> texts = homeTexts(activity);
        assertFalse(texts.contains("camera"));
        assertFalse(texts.contains("House, Home"));
        assertTrue(texts.contains("Home"));

        // The removed entry is gone the Italian way too: "camera" no longer gives House.
        activity.findViewById(R.id.sliding_drawer).performClick();
        inputField(activity).setText("camera");
        activity.findViewById(R.id.rl_translate).performClick();
        AppTestSupport.settle();
        assertFalse(homeTexts(activity).toString().contains("House"));
        // The toast uses a custom view, so its message is read from that view's text field.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(R.string.message_no_word_found), ((TextView) toast.findViewById(R.id.text)).getText().toString());
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    private static android.content.SharedPreferences prefs() {
        // The default preferences of the application, which the activity reads at start.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the app from the launcher as a returning user (first-run dialog and theme screen done
     * before). Robolectric's window session does not report the window as app-visible (its views'
     * getWindowVisibility() stays GONE), and an AutoCompleteTextView never opens its drop-down in
     * such a window; so the window gets what the window manager gives a shown, focused window.
     */
    private static DictionaryActivity start() throws Exception {
        // commit() writes synchronously, so the returning-user state is stored before the activity
        // reads it.
        AppTestSupport.returningUser().commit();
        ActivityController<DictionaryActivity> controller = AppTestSupport.startApp(AppTestSupport.launchIntent(null));
        Object viewRoot = controller.get().getWindow().getDecorView().getViewRootImpl();
        // dispatchAppVisibility is reached by reflection, because ViewRootImpl is not part of the
        // public SDK.
        viewRoot.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(viewRoot, true);
        // AutoCompleteTextView shows its drop-down only when the window also has focus.
        controller.windowFocusChanged(true);
        AppTestSupport.settle();
        return controller.get();
    }

    private static void assertSpoken(TextToSpeech tts, String text, String language) {
        assertEquals(text, shadowOf(tts).getLastSpokenText());
        assertEquals(language, shadowOf(tts).getCurrentLanguage().getLanguage());
        // Clearing the last spoken text keeps a later check from passing on an earlier utterance.
        shadowOf(tts).clearLastSpokenText();
    }

    private static ClearableAutoCompleteTextView inputField(DictionaryActivity activity) {
        return activity.findViewById(R.id.input_text_view);
    }

    /** The texts on the home tab, laid out tall enough for every row of the meanings. */
    private static List<String> homeTexts(DictionaryActivity activity) {
        // A 5000-pixel layout gives the lists room to create every meaning row before the texts
        // are collected.
        layOut(activity.getWindow().getDecorView(), 5000);
        return AppTestSupport.visibleTexts(activity.findViewById(R.id.tab_content));
    }

    /** Types into the home field and returns the suggestions; the drop-down shows when there are some. */
    private static List<String> typeAndReadSuggestions(DictionaryActivity activity, String text) {
        ClearableAutoCompleteTextView field = inputField(activity);
        // The field takes focus before the text is set, since the drop-down opens only for a
        // focused field.
        field.requestFocus();
        field.setText(text);
        // settle lets filtering finish before the adapter is read.
        AppTestSupport.settle();
        List<String> suggestions = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            suggestions.add(field.getAdapter().getItem(i).toString());
        }
        // The drop-down is showing exactly when the adapter has items.
        assertEquals(!suggestions.isEmpty(), field.isPopupShowing());
        return suggestions;
    }

    private static void tapSuggestion(DictionaryActivity activity, int position) {
        // The popup is the private mPopup field of AutoCompleteTextView; clicking a row of its
        // list is what a tap on a suggestion does.
        ListPopupWindow popup = ReflectionHelpers.getField(inputField(activity), "mPopup");
        shadowOf(popup.getListView()).performItemClick(position);
        AppTestSupport.settle();
    }

    /** Types the word, taps the translate button and waits until the meaning shows the text. */
    private static void lookUp(DictionaryActivity activity, String word, String shown) {
        inputField(activity).setText(word);
        activity.findViewById(R.id.rl_translate).performClick();
        try {
            // waitFor throws an AssertionError on timeout; it is rethrown with the texts currently
            // shown so a failure explains itself.
            AppTestSupport.waitFor(() -> homeTexts(activity).contains(shown));
        } catch (AssertionError e) {
            throw new AssertionError("No " + shown + " in " + homeTexts(activity));
        }
    }

    /** The screen on top of the shown tab. */
    private static View screen(DictionaryActivity activity) {
        // The tab content is a ViewAnimator whose current child is another ViewAnimator; that
        // child's current view is the visible screen.
        return ((ViewAnimator) ((ViewAnimator) activity.findViewById(R.id.tab_content)).getCurrentView()).getCurrentView();
    }

    /** Tab 5 through the drawer: types the English word, OK, and waits for the groups. */
    private static View openWordDetails(DictionaryActivity activity, String word) {
        AppTestSupport.pickDrawerItem(activity, R.id.nav_add_or_edit_words);
        ((EditText) screen(activity).findViewById(R.id.english_word_field)).setText(word);
        screen(activity).findViewById(R.id.button_ok).performClick();
        AppTestSupport.waitFor(() -> {
            layOut(activity.getWindow().getDecorView(), 5000);
            // The groups are loaded when "interjection" shows, so the wait ends only then.
            return AppTestSupport.visibleTexts(screen(activity)).contains("interjection");
        });
        return screen(activity);
    }

    /** Types the text into the shown add dialog and presses its OK. */
    private static void answerDialog(int fieldId, String text) {
        // The add dialog is the latest one shown, so this runs right after the add button that
        // opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        AppTestSupport.clickDialogButton(R.id.button_positive);
    }

    /** Save, then OK on the "done" alert, which closes the details screen. */
    private static void save(View details) {
        details.findViewById(R.id.button_save).performClick();
        String done = details.getContext().getString(R.string.done);
        // Saving completes asynchronously; the wait ends only when a showing dialog contains the
        // done text.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(done));
        AppTestSupport.clickDialogButton(R.id.button_positive);
    }

    /** The shown row of the expandable list whose text view textId reads text. */
    private static View row(View details, int textId, String text) {
        // Only laid-out rows are children, so the root is laid out 5000 tall first; the first
        // matching row is returned.
        ExpandableListView list = details.findViewById(R.id.expandable_list_view);
        layOut(list.getRootView(), 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Group rows and child rows may lack the requested text view, so a null view is
            // skipped.
            TextView textView = list.getChildAt(i).findViewById(textId);
            if (textView != null && text.equals(textView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text);
    }

    private static void tapLink(TextView textView, String word) {
        // The text must be a Spanned with ClickableSpans; the span that covers exactly the given
        // word gets onClick, as a tap would.
        Spanned text = (Spanned) textView.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (word.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                span.onClick(textView);
                return;
            }
        }
        throw new AssertionError("No link " + word);
    }
}
