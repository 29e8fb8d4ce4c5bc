/*
 * Tests the study plan, history and quiz screens by first filling their word sources through the
 * home tab and then opening each screen from the navigation drawer. lookUp and toggleStudyPlan
 * type a word and click a home control, and toggleStudyPlan waits until the study-plan button
 * shows the expected label. checkList then takes one list screen through both orderings, the
 * empty-selection share message, speech, sharing every row, tap-to-look-up and deletion until the
 * list is empty. Every tab keeps its screens in a ViewAnimator inside tab_content; top returns the
 * current screen, and the tests use tab 0 for home, 1 for the study plan, 2 for history, 3 for the
 * quiz and 4 for settings. Reads of a list lay the window out first so that the ListView builds
 * its child rows.
 */
package com.eltefen.it;

import static com.eltefen.it.AppTestSupport.answerTtsCheck;
import static com.eltefen.it.AppTestSupport.clickDialogButton;
import static com.eltefen.it.AppTestSupport.layOut;
import static com.eltefen.it.AppTestSupport.launchIntent;
import static com.eltefen.it.AppTestSupport.pickDrawerItem;
import static com.eltefen.it.AppTestSupport.settle;
import static com.eltefen.it.AppTestSupport.startApp;
import static com.eltefen.it.AppTestSupport.visibleTexts;
import static com.eltefen.it.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The list jobs from the app's start: the study plan (issue 11, job 8), the history (job 9) and
 * the quiz with its score list (job 10).
 */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /**
     * Job 8: words are added and removed from the word screen in both directions; each study-plan
     * list shows them in both orderings, speaks, shares, looks up on tap and deletes.
     */
    @Test
    public void studyPlanJob() {
        // The UK and Italian locales are handed to the speech check so that the pronounce buttons
        // can speak later in checkList.
        DictionaryActivity activity = startApp(launchIntent(null)).get();
        answerTtsCheck(activity, Locale.UK, Locale.ITALY);
        // The label remove_from_study_plan means the word is now in the plan. Adding dog and then
        // removing it through the text panel button leaves book and water in the English list.
        toggleStudyPlan(activity, "book", "remove_from_study_plan");
        toggleStudyPlan(activity, "water", "remove_from_study_plan");
        toggleStudyPlan(activity, "dog", "remove_from_study_plan");
        // The text panel's button (shown with the classic theme) does the same as the icon.
        toggleStudyPlan(activity, R.id.button_add_to_studyplan, "dog", "add_to_study_plan");
        // A looked-up word's button tells whether it is in the study plan.
        lookUp(activity, "book");
        // book was added above, so looking it up again shows the remove label.
        assertEquals(activity.getString(R.string.remove_from_study_plan), text(home(activity), R.id.button_add_to_studyplan));
        // Toggling to Italian-to-English makes cane and gatto go into the other study plan.
        click(home(activity), R.id.sliding_drawer);
        toggleStudyPlan(activity, "cane", "remove_from_study_plan");
        toggleStudyPlan(activity, "gatto", "remove_from_study_plan");

        pickDrawerItem(activity, R.id.nav_favorite);
        // By time, newest first, the list is Water then Book. Alphabetically it reverses to Book,
        // so "book" is spoken and "Book" ends up in the field after the tap.
        checkList(activity, 1, R.id.button_study_plan_order_by_time, R.id.button_study_plan_order_by_alphabetical,
                new String[]{"Water|acqua", "Book|libro"}, "book", "Water:acqua\nBook:libro\n", "Book");
        // The drawer is used again because tapping a row in the last call moved the app to the
        // home tab.
        pickDrawerItem(activity, R.id.nav_favorite);
        // The other list sorts alphabetically on the Italian word, so it shows Dog|cane first:
        // "cane" is spoken and lands in the field, and the meaning waited for is "Dog".
        checkList(activity, 1, R.id.button_study_plan_other_order_by_time, R.id.button_study_plan_other_order_by_alphabetical,
                new String[]{"Cat|gatto", "Dog|cane"}, "cane", "Cat:gatto\nDog:cane\n", "cane");
    }

    /**
     * Job 9: looked-up words of both directions show in the English and Italian history lists,
     * which speak, share, look up on tap and delete.
     */
    @Test
    public void historyJob() {
        // book and water go into the English history, and after the toggle cane and gatto go into
        // the Italian one, in that time order.
        DictionaryActivity activity = startApp(launchIntent(null)).get();
        answerTtsCheck(activity, Locale.UK, Locale.ITALY);
        lookUp(activity, "book");
        lookUp(activity, "water");
        click(home(activity), R.id.sliding_drawer);
        lookUp(activity, "cane");
        lookUp(activity, "gatto");

        pickDrawerItem(activity, R.id.nav_history);
        checkList(activity, 2, R.id.button_history_order_by_time, R.id.button_history_order_by_alphabetical,
                new String[]{"Water|acqua", "Book|libro"}, "book", "Water:acqua\nBook:libro\n", "Book");
        pickDrawerItem(activity, R.id.nav_history);
        checkList(activity, 2, R.id.button_history_other_order_by_time, R.id.button_history_other_order_by_alphabetical,
                new String[]{"Cat|gatto", "Dog|cane"}, "cane", "Cat:gatto\nDog:cane\n", "cane");
    }

    /**
     * Job 9: with the history size set to its smallest choice (50) in the settings, a full history
     * drops its oldest entry when one more word is looked up.
     */
    @Test
    public void historySizeSettingDropsOldestEntries() throws Exception {
        DictionaryActivity activity = startApp(launchIntent(null)).get();
        pickDrawerItem(activity, R.id.nav_settings);
        // Position 0 of the history size spinner is its smallest choice, on the settings tab (4).
        pickSpinnerItem(activity, 4, R.id.spinner_max_number_of_entry_in_history, 0);
        // Fifty earlier look-ups, the oldest first.
        JSONArray words = packagedWords(activity);
        // Entries get times 1000000 + i, so word 0 is the oldest and word 49 the newest of the
        // fifty.
        for (int i = 0; i < 50; i++) {
            String word = words.getJSONObject(i).getString("w");
            // The serial of a word is element 0 of what getDataFromWord returns.
            String serial = activity.getDatabaseAccessor().getDataFromWord(word, false, false, false, false)[0];
            activity.getDatabaseAccessor().addToHistory(serial, word, 1000000L + i, 0);
        }
        pickDrawerItem(activity, R.id.nav_home);
        // Word 50 is the fifty-first look-up, which must push word 0 out of a history capped at
        // fifty.
        lookUp(activity, words.getJSONObject(50).getString("w"));

        pickDrawerItem(activity, R.id.nav_history);
        openList(activity, 2, R.id.button_history_order_by_time);
        ListView list = list(activity, 2);
        assertEquals(50, list.getAdapter().getCount());
        // Adapter items are String arrays with the English word at index 1. It is shown with a
        // capital letter, so it is lower-cased before the comparison.
        String[] newest = (String[]) list.getAdapter().getItem(0);
        String[] oldest = (String[]) list.getAdapter().getItem(49);
        assertEquals(words.getJSONObject(50).getString("w"), newest[1].toLowerCase(Locale.ENGLISH));
        // The oldest entry left is word 1, which proves that only word 0 was dropped.
        assertEquals(words.getJSONObject(1).getString("w"), oldest[1].toLowerCase(Locale.ENGLISH));
    }

    /**
     * Job 10: each of the ten quiz buttons (two directions, five word sources) runs ten questions;
     * right and wrong answers are counted, the score is saved from the score form, and the score
     * list shows, selects and deletes the scores.
     */
    @Test
    public void quizJob() throws Exception {
        DictionaryActivity activity = startApp(launchIntent(null)).get();
        pickDrawerItem(activity, R.id.nav_settings);
        // Position 0 of the question count spinner gives the ten questions that the loop below
        // answers.
        pickSpinnerItem(activity, 4, R.id.number_of_question_in_test, 0);
        pickDrawerItem(activity, R.id.nav_home);
        String[] english = {"house", "book", "water", "dog", "cat", "tree", "sun", "moon", "friend", "car"};
        String[] italian = {"casa", "libro", "acqua", "cane", "gatto", "albero", "sole", "luna", "amico", "macchina"};
        // The same ten words go into both study plans, enough for the study-plan quizzes to reach
        // ten questions.
        for (String word : english) {
            toggleStudyPlan(activity, word, "remove_from_study_plan");
        }
        click(home(activity), R.id.sliding_drawer);
        for (String word : italian) {
            toggleStudyPlan(activity, word, "remove_from_study_plan");
        }
        // Each packaged word "w" is mapped to its main meaning "m"; the loop below uses the map to
        // find the right option.
        Map<String, String> mainMeanings = new HashMap<>();
        JSONArray words = packagedWords(activity);
        for (int i = 0; i < words.length(); i++) {
            mainMeanings.put(words.getJSONObject(i).getString("w"), words.getJSONObject(i).getString("m"));
        }

        pickDrawerItem(activity, R.id.nav_mcq);
        int[] buttons = {R.id.button_mcq_en_to_other, R.id.button_mcq_other_to_en,
                R.id.button_mcq_en_to_other_only_en_studyplan, R.id.button_mcq_other_to_en_only_en_studyplan,
                R.id.button_mcq_en_to_other_only_en_history, R.id.button_mcq_other_to_en_only_en_history,
                R.id.button_mcq_en_to_other_only_other_studyplan, R.id.button_mcq_other_to_en_only_other_studyplan,
                R.id.button_mcq_en_to_other_only_other_history, R.id.button_mcq_other_to_en_only_other_history};
        int[] options = {R.id.option_one, R.id.option_two, R.id.option_three, R.id.option_four};
        for (int test = 0; test < buttons.length; test++) {
            // Buttons alternate direction in the array, so even indexes ask English to Italian and
            // odd indexes the reverse.
            boolean isEnToOther = test % 2 == 0;
            click(top(activity, 3), buttons[test]);
            View quiz = top(activity, 3);
            // Flipper child 1 is the question screen; the test waits for it because the quiz loads
            // asynchronously.
            waitFor(() -> ((ViewAnimator) quiz.findViewById(R.id.main_view_flipper)).getDisplayedChild() == 1);
            // Test n answers its first n + 1 questions right and the rest wrong.
            for (int question = 0; question < 10; question++) {
                String asked = text(quiz, R.id.top_text_view);
                int right = -1;
                // English to Italian: the right option is the meaning of the asked word. Italian
                // to English: the asked word is the meaning of the lower-cased option.
                for (int o = 0; o < 4; o++) {
                    String option = text(quiz, options[o]);
                    if (isEnToOther ? option.equals(mainMeanings.get(asked.toLowerCase(Locale.ENGLISH)))
                            : asked.equals(mainMeanings.get(option.toLowerCase(Locale.ENGLISH)))) {
                        right = o;
                    }
                }
                assertTrue(asked, right >= 0);
                // Answers are right while question <= test; otherwise the option after the right
                // one, wrapping at four, is always a wrong one.
                quiz.findViewById(options[question <= test ? right : (right + 1) % 4]).performClick();
                Button next = quiz.findViewById(R.id.button_next);
                waitFor(next::isEnabled);
                // For test 2 at question 5, rights = min(5, 2) + 1 = 3 and wrongs = 6 - 3 = 3,
                // shown as "03   03".
                int rights = Math.min(question, test) + 1;
                assertEquals(String.format(Locale.ENGLISH, "%02d   %02d", rights, question + 1 - rights), text(quiz, R.id.score_view));
                next.performClick();
            }
            // Flipper child 2 is the score form; with test + 1 right answers out of ten, test 9
            // scores 100%.
            assertEquals(2, ((ViewAnimator) quiz.findViewById(R.id.main_view_flipper)).getDisplayedChild());
            assertEquals("Your score: " + (test + 1) * 10 + "%", text(quiz, R.id.score_showing_view));
            EditText name = quiz.findViewById(R.id.username_field);
            // Only the first save starts with an empty name and gets the please-enter-your-name
            // dialog; the later tests find "Ann" already filled in.
            if (test == 0) {
                // No name, no save; the name saved once is offered next time.
                assertEquals("", name.getText().toString());
                click(quiz, R.id.button_save);
                assertEquals(activity.getString(R.string.message_please_enter_your_name), dialogMessage());
                clickDialogButton(R.id.button_positive);
                name.setText("Ann");
            }
            assertEquals("Ann", name.getText().toString());
            click(quiz, R.id.button_save);
            // A successful save takes the quiz screen off the tab, and a dialog is then confirmed.
            waitFor(() -> top(activity, 3) != quiz);
            clickDialogButton(R.id.button_positive);
        }

        // The last quiz button is the one that scored 100%, so its label should head the score
        // list.
        String bestLabel = text(top(activity, 3), R.id.button_mcq_other_to_en_only_other_history);
        click(top(activity, 3), R.id.button_score);
        waitFor(() -> shown(top(activity, 3)));
        ListView list = list(activity, 3);
        assertEquals(10, list.getAdapter().getCount());
        // The list is ordered best first; after row 0 is deleted the new top row starts with "90 %
        // ".
        assertEquals("100 % " + bestLabel, text(list.getChildAt(0), R.id.score_view));
        assertEquals("Ann", text(list.getChildAt(0), R.id.score_type));
        ((CheckBox) list.getChildAt(0).findViewById(R.id.check_box)).setChecked(true);
        click(top(activity, 3), R.id.button_delete_selected);
        clickDialogButton(R.id.button_positive);
        waitFor(() -> shown(top(activity, 3)));
        assertEquals(9, list(activity, 3).getAdapter().getCount());
        assertTrue(text(list(activity, 3).getChildAt(0), R.id.score_view).startsWith("90 % "));
        // Deleting every score leaves an empty list and the no-scores message, and confirming it
        // brings the quiz menu back.
        click(top(activity, 3), R.id.button_delete_all);
        clickDialogButton(R.id.button_positive);
        waitFor(() -> shown(top(activity, 3)));
        assertEquals(0, list(activity, 3).getAdapter().getCount());
        assertEquals(activity.getString(R.string.message_no_data_in_score), dialogMessage());
        clickDialogButton(R.id.button_positive);
        assertTrue(top(activity, 3).findViewById(R.id.button_score) != null);
    }

    /**
     * Job 10: a quiz whose word source holds fewer words than the test's questions says which
     * list to fill and closes, giving the tab bar back.
     */
    @Test
    public void quizWithTooFewWordsSaysSoAndCloses() {
        DictionaryActivity activity = startApp(launchIntent(null)).get();
        // One look-up puts a single word into the English history, and the Italian study plan
        // stays empty, so both quizzes below lack words.
        lookUp(activity, "book");
        pickDrawerItem(activity, R.id.nav_mcq);
        int[][] cases = {{R.id.button_mcq_en_to_other_only_en_history, R.string.message_no_sufficient_words_in_history},
                {R.id.button_mcq_other_to_en_only_other_studyplan, R.string.message_please_add_more_words_in_studyplan}};
        for (int[] quizCase : cases) {
            click(top(activity, 3), quizCase[0]);
            // The tab bar is hidden while the quiz is shown and comes back once the message is
            // confirmed.
            assertEquals(View.GONE, activity.findViewById(R.id.tab_header_container).getVisibility());
            assertEquals(activity.getString(quizCase[1]), dialogMessage());
            clickDialogButton(R.id.button_positive);
            assertTrue(top(activity, 3).findViewById(R.id.button_score) != null);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_header_container).getVisibility());
        }
    }

    /**
     * Takes one list screen of the tab through its steps: newest first it shows byTime, then
     * alphabetically the reverse; the first row speaks, select-all shares every row, a tap looks
     * the first word up on the home tab, and select + delete takes the first row out.
     */
    private static void checkList(DictionaryActivity activity, int tab, int byTimeButton, int alphabeticalButton,
            String[] byTime, String spoken, String shared, String lookedUp) {
        // The list is opened by time first; back returns to the menu so that the alphabetical
        // button can be pressed.
        openList(activity, tab, byTimeButton);
        assertEquals(List.of(byTime), rows(activity, tab));
        back(activity);
        openList(activity, tab, alphabeticalButton);
        assertEquals(List.of(byTime[1], byTime[0]), rows(activity, tab));

        // Sharing with no row checked only shows a message and must be dismissed before the next
        // step.
        click(top(activity, tab), R.id.button_share);
        assertEquals(activity.getString(R.string.no_words_selected), dialogMessage());
        clickDialogButton(R.id.button_positive);

        // Row 0 here belongs to the alphabetical order, which was the last one opened.
        row(activity, tab, 0).findViewById(R.id.view_pronunce).performClick();
        settle();
        assertEquals(spoken, lastSpoken());

        // Select-all checks every row; the started-activity queue is emptied so that the next
        // intent read is the share chooser.
        click(top(activity, tab), R.id.check_box_all);
        shadowOf(activity).clearNextStartedActivities();
        click(top(activity, tab), R.id.button_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT, and its text lists every
        // row.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shared, share.getStringExtra(Intent.EXTRA_TEXT));
        // Select-all is pressed again to uncheck everything, so the delete below only removes the
        // row checked by hand.
        click(top(activity, tab), R.id.check_box_all);

        row(activity, tab, 0).performClick();
        settle();
        assertEquals(0, activity.getCurrentTab());
        assertEquals(lookedUp, ((EditText) home(activity).findViewById(R.id.input_text_view)).getText().toString());
        // tapped is byTime[1], the alphabetical first row. The meaning to wait for is its other
        // half: "libro" when "Book" was looked up, "Dog" when "cane" was.
        String[] tapped = byTime[1].split("\\|");
        String meaning = tapped[0].equals(lookedUp) ? tapped[1] : tapped[0];
        waitFor(() -> visibleTexts(home(activity)).stream().anyMatch(shown -> shown.startsWith(meaning)));

        // Reopening the tab from the drawer shows the alphabetical list again, so deleting row 0
        // leaves only byTime[0].
        pickDrawerItem(activity, tab == 1 ? R.id.nav_favorite : R.id.nav_history);
        ((CheckBox) row(activity, tab, 0).findViewById(R.id.check_box)).setChecked(true);
        click(top(activity, tab), R.id.button_delete);
        clickDialogButton(R.id.button_positive);
        waitFor(() -> shown(top(activity, tab)));
        assertEquals(List.of(byTime[0]), rows(activity, tab));

        // Once the list is empty it says so and closes.
        click(top(activity, tab), R.id.check_box_all);
        click(top(activity, tab), R.id.button_delete);
        clickDialogButton(R.id.button_positive);
        waitFor(() -> shown(top(activity, tab)));
        assertEquals(activity.getString(tab == 1 ? R.string.message_no_data_in_studyplan : R.string.message_no_data_in_history), dialogMessage());
        clickDialogButton(R.id.button_positive);
        assertNull(top(activity, tab).findViewById(R.id.list_view));
    }

    // ---------------------------------------------------------------------------------------

    /** Types the word and presses the word screen's study-plan icon until the button reads label. */
    private static void toggleStudyPlan(DictionaryActivity activity, String word, String label) {
        // The icon control is the default; the text panel button is passed in only when that one
        // is being tested.
        toggleStudyPlan(activity, R.id.rl_add_to_studyplan, word, label);
    }

    private static void toggleStudyPlan(DictionaryActivity activity, int button, String word, String label) {
        ((EditText) home(activity).findViewById(R.id.input_text_view)).setText(word);
        click(home(activity), button);
        // label is a string resource name, looked up with getIdentifier, so a name with no
        // matching resource gives an id that getString cannot resolve.
        String expected = activity.getString(activity.getResources().getIdentifier(label, "string", activity.getPackageName()));
        waitFor(() -> expected.equals(((Button) home(activity).findViewById(R.id.button_add_to_studyplan)).getText().toString()));
    }

    private static void openList(DictionaryActivity activity, int tab, int button) {
        // Lists load asynchronously, so openList waits for the flipper to show the list.
        click(top(activity, tab), button);
        waitFor(() -> shown(top(activity, tab)));
    }

    /** A list screen has loaded when its flipper shows the list (child 1). */
    private static boolean shown(View screen) {
        return ((ViewAnimator) screen.findViewById(R.id.main_view_flipper)).getDisplayedChild() == 1;
    }

    private static void back(DictionaryActivity activity) {
        // onKeyDown is called directly with a back key down event; settle lets the screen change
        // finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Picks the spinner's item as the user would, in the tab's top screen. */
    private static void pickSpinnerItem(DictionaryActivity activity, int tab, int spinnerId, int position) {
        Spinner spinner = top(activity, tab).findViewById(spinnerId);
        // The window is laid out before and after the selection, and settle runs the queued work,
        // so the new choice is in effect before the next step.
        layout(activity);
        spinner.setSelection(position);
        layout(activity);
        settle();
    }

    /** The entries of the packaged dictionary, in its order. */
    private static JSONArray packagedWords(DictionaryActivity activity) throws Exception {
        // The packaged asset holds an object whose "words" array lists entries with "w" and "m"
        // fields.
        try (InputStream in = activity.getAssets().open("dictionary.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("words");
        }
    }

    private static String lastSpoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static View row(DictionaryActivity activity, int tab, int index) {
        // getChildAt counts only the rows the ListView has laid out, so index is a position among
        // the rows on screen.
        return list(activity, tab).getChildAt(index);
    }

    private static View tabView(DictionaryActivity activity, int tab) {
        return ((ViewAnimator) activity.findViewById(R.id.tab_content)).getChildAt(tab);
    }

    /** The screen on top of the tab's stack. */
    private static View top(DictionaryActivity activity, int tab) {
        // getCurrentView is the screen on top of the tab's stack, unlike the first child, which
        // stays the tab's root.
        return ((ViewAnimator) tabView(activity, tab)).getCurrentView();
    }

    private static View home(DictionaryActivity activity) {
        return top(activity, 0);
    }

    private static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    private static void lookUp(DictionaryActivity activity, String text) {
        ((EditText) home(activity).findViewById(R.id.input_text_view)).setText(text);
        click(home(activity), R.id.rl_translate);
    }

    /** Lays the window out so that the lists make their rows. */
    private static void layout(DictionaryActivity activity) {
        // The decor view is laid out at 1920 so that the lists build their rows.
        layOut(activity.getWindow().getDecorView(), 1920);
    }

    private static ListView list(DictionaryActivity activity, int tab) {
        layout(activity);
        // list lays the window out before each read, so a list that has just reloaded has fresh
        // rows.
        return top(activity, tab).findViewById(R.id.list_view);
    }

    /** "English|other" for each row shown in the tab's list. */
    private static List<String> rows(DictionaryActivity activity, int tab) {
        ListView list = list(activity, tab);
        List<String> rows = new ArrayList<>();
        // Only child views are read, so rows the ListView has not laid out do not appear in the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.english_word) + "|" + text(row, R.id.trans_word));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // The message text is tv_message inside layout_main of the newest dialog, the layout these
        // app dialogs use.
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.layout_main), R.id.tv_message);
    }
}
