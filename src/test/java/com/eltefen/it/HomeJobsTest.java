/*
 * Drives the dictionary app from its launch intent through the home tab the way a user would, then
 * reads back views, toasts, dialogs and started activities. A test types into the input field,
 * presses the keyboard search action or the translate, prev, next and clear controls, or flips the
 * language toggle. Most tests begin through startHome, which answers the first-run dialog so that
 * later steps reach the home screen. Look-ups finish asynchronously, so each test waits for a
 * known text to appear and then settles before it reads the whole screen. The click and touch
 * helpers idle the main looper after each event so that posted handlers have run before any
 * assertion.
 */
package com.eltefen.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.preference.PreferenceManager;

import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.zalnotor.ui.SlidingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Issue 11, jobs 1, 2, 3, 5 and 23 on the home tab, each from the app's start, and the rules of
 * the home tab's widgets that those jobs rest on (issue 5).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** Job 1: permission prompt, database, home tab, first-run dialog (OK needs a choice), theme screen once. */
    @Test
    public void firstStartAsksSettingsAndShowsThemesOnce() {
        // launchIntent gets null here, so no text is handed to the app; sharedTextIsLookedUp
        // passes a word through the same helper.
        ActivityController<DictionaryActivity> controller = AppTestSupport.startApp(AppTestSupport.launchIntent(null));
        DictionaryActivity activity = controller.get();
        // The request code and the notification permission are read from the shadow's last
        // permission request, so the activity must have asked for it during startup.
        assertEquals(10002, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS));
        assertEquals("Home", activity.getTitle().toString());
        assertNotNull(home(activity).findViewById(R.id.input_text_view));

        // The newest dialog at this point is the first-run dialog; the same object is compared
        // again after the restart below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pressing OK before picking yes or no must leave the dialog open, toast
        // please_choose_yes_no and start no theme screen.
        click(dialog.findViewById(R.id.button_positive));
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.please_choose_yes_no), lastToast());
        // startedActivity pops intents off the queue while it searches, so any activity started so
        // far is consumed here; the later check sees only activities started after this point.
        assertNull(startedActivity(ThemesActivity.class));

        click(dialog.findViewById(R.id.rb_no));
        click(dialog.findViewById(R.id.button_positive));
        assertFalse(dialog.isShowing());
        // After the answer the stored popup id must read 5; the default of 0 makes a missing key
        // fail.
        assertEquals(5, prefs().getInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 0));
        Intent themes = startedActivity(ThemesActivity.class);
        assertNotNull(themes);
        // The theme screen must carry IS_AUTOMATIC set to true; because the default passed is
        // false, an intent without the extra fails.
        assertTrue(themes.getBooleanExtra("IS_AUTOMATIC", false));

        // The first activity is destroyed before a second launch so that the restart runs as a
        // fresh start; preferences written above still hold.
        controller.pause().stop().destroy();
        DictionaryActivity again = AppTestSupport.startApp(AppTestSupport.launchIntent(null)).get();
        assertEquals("Home", again.getTitle().toString());
        // This fails only when a dialog other than the first one is now the latest and holds the
        // yes/no radio button, which would mean the first-run dialog came back.
        assertFalse(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.rb_no) != null);
        assertNull(startedActivity(ThemesActivity.class));
    }

    /** Job 2: an English word typed and searched shows meanings by part of speech, phonetics, antonyms, example, definitions. */
    @Test
    public void englishWordShowsItsMeanings() {
        // Phonetics are switched on and written with commit, which writes synchronously, before
        // the activity starts and reads its settings.
        prefs().edit().putBoolean("KEY_PHONETICS_SYMBOL_ON_OFF", true).commit();
        DictionaryActivity activity = startHome(null);
        View home = home(activity);
        search(home, "city");
        TextView phonetics = home.findViewById(R.id.phonetics_view);
        // The phonetic text is the sign that the look-up has finished; settle then lets the
        // remaining work run before the screen is read.
        AppTestSupport.waitFor(() -> "/ˈsɪti/".equals(phonetics.getText().toString()));
        AppTestSupport.settle();
        // shown puts one visible text per line, so a contains check joined with line breaks also
        // proves that those texts sit next to each other in that order.
        String shown = shown(activity);
        assertEquals("città", ((TextView) home.findViewById(R.id.output_view)).getText().toString());
        assertTrue(shown.contains("Noun\ncittà\nCity, Town"));
        assertTrue(shown.contains("Village"));
        assertTrue(shown.contains("Rome is a very old city."));
        assertTrue(shown.contains("a large and important town"));
    }

    /** Job 2: an unknown word says so; an empty field looks nothing up. */
    @Test
    public void unknownWordSaysSoAndEmptyFieldDoesNothing() {
        DictionaryActivity activity = startHome(null);
        View home = home(activity);
        TextView input = home.findViewById(R.id.input_text_view);
        // The input is set directly and the translate control is clicked, which takes a different
        // path from search's editor action.
        input.setText("xyzzyq");
        click(home.findViewById(R.id.rl_translate));
        // The no-word toast comes after an asynchronous look-up, so the test waits for it instead
        // of reading it at once.
        AppTestSupport.waitFor(() -> activity.getString(R.string.message_no_word_found).equals(lastToast()));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.meanings_container).getVisibility());

        // An empty field gets its own toast, and the meanings container stays invisible because no
        // look-up runs.
        input.setText("");
        click(home.findViewById(R.id.rl_translate));
        AppTestSupport.settle();
        assertEquals(activity.getString(R.string.message_no_text_to_translate), lastToast());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.meanings_container).getVisibility());
    }

    /** Job 3: the toggle set to I>E looks up an Italian word. */
    @Test
    public void italianWordShowsEnglishMeanings() {
        DictionaryActivity activity = startHome(null);
        View home = home(activity);
        SlidingDrawer toggle = home.findViewById(R.id.sliding_drawer);
        // One click moves the toggle to child 1, the Italian-to-English direction used for the
        // rest of this test.
        click(toggle);
        assertEquals(1, toggle.getDisplayedChild());
        search(home, "gatto");
        // In this direction the English meaning goes to bottom_view and the Italian word to
        // top_view, the reverse of the usual layout.
        TextView english = home.findViewById(R.id.bottom_view);
        AppTestSupport.waitFor(() -> "Cat".equals(english.getText().toString()));
        AppTestSupport.settle();
        assertEquals("gatto", ((TextView) home.findViewById(R.id.top_view)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_share_2).getVisibility());
        assertTrue(shown(activity).contains("Noun\ngatto\nCat"));
    }

    /** Job 5: back and forward through looked-up words, then clear the field. */
    @Test
    public void prevNextAndClear() {
        DictionaryActivity activity = startHome(null);
        View home = home(activity);
        TextView input = home.findViewById(R.id.input_text_view);
        TextView output = home.findViewById(R.id.output_view);
        // Two searches, house and then dog, give the prev/next history two entries with dog as the
        // current one.
        search(home, "house");
        AppTestSupport.waitFor(() -> "casa".equals(output.getText().toString()));
        search(home, "dog");
        AppTestSupport.waitFor(() -> "cane".equals(output.getText().toString()));

        // Going back restores the stored entry, so the field reads "House" with a capital H even
        // though "house" was typed.
        click(home.findViewById(R.id.rl_prev));
        AppTestSupport.waitFor(() -> "casa".equals(output.getText().toString()));
        assertEquals("House", input.getText().toString());
        click(home.findViewById(R.id.rl_next));
        AppTestSupport.waitFor(() -> "cane".equals(output.getText().toString()));
        assertEquals("Dog", input.getText().toString());

        // The clear control empties the field and hides the meanings container again.
        click(home.findViewById(R.id.rl_clear));
        AppTestSupport.settle();
        assertEquals("", input.getText().toString());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.meanings_container).getVisibility());
    }

    /** Job 23: text shared into the main screen is looked up, at start and on a running activity. */
    @Test
    public void sharedTextIsLookedUp() {
        // Restricting the send intent to the app's own package and querying activities proves that
        // DictionaryActivity accepts plain text shares.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0).stream()
                .anyMatch(info -> DictionaryActivity.class.getName().equals(info.activityInfo.name)));
        // Starting with "gatto" puts the toggle on child 1 and the English "Cat" in bottom_view,
        // so the direction follows the shared word.
        ActivityController<DictionaryActivity> controller = AppTestSupport.startApp(AppTestSupport.launchIntent("gatto"));
        DictionaryActivity activity = controller.get();
        View home = home(activity);
        AppTestSupport.waitFor(() -> "Cat".equals(((TextView) home.findViewById(R.id.bottom_view)).getText().toString()));
        assertEquals("gatto", ((TextView) home.findViewById(R.id.input_text_view)).getText().toString());
        assertEquals(1, ((SlidingDrawer) home.findViewById(R.id.sliding_drawer)).getDisplayedChild());

        // The favourites tab is opened first so that the new intent has to bring the home tab
        // back, as the title check confirms.
        AppTestSupport.pickDrawerItem(activity, R.id.nav_favorite);
        // newIntent hands the text to the running activity instead of starting a new one.
        controller.newIntent(AppTestSupport.launchIntent("dog"));
        assertEquals("Home", activity.getTitle().toString());
        TextView output = home.findViewById(R.id.output_view);
        AppTestSupport.waitFor(() -> "cane".equals(output.getText().toString()));
        assertEquals("Dog", ((TextView) home.findViewById(R.id.input_text_view)).getText().toString());
        // "dog" sets the toggle back to child 0, English to Italian.
        assertEquals(0, ((SlidingDrawer) home.findViewById(R.id.sliding_drawer)).getDisplayedChild());
    }

    /** UndoRedoManager through prev/next: the ends say not found, a new word drops the words ahead. */
    @Test
    public void prevNextEndsAndNewWordDropsForward() {
        DictionaryActivity activity = startHome(null);
        View home = home(activity);
        TextView input = home.findViewById(R.id.input_text_view);
        TextView output = home.findViewById(R.id.output_view);
        search(home, "house");
        AppTestSupport.waitFor(() -> "casa".equals(output.getText().toString()));
        // With only one entry there is nothing behind it, so prev toasts not_found.
        click(home.findViewById(R.id.rl_prev));
        AppTestSupport.settle();
        assertEquals(activity.getString(R.string.not_found), lastToast());
        search(home, "dog");
        AppTestSupport.waitFor(() -> "cane".equals(output.getText().toString()));
        // Stepping back from dog to house and then searching cat drops dog; the history becomes
        // house then cat, with cat current.
        click(home.findViewById(R.id.rl_prev));
        AppTestSupport.waitFor(() -> "casa".equals(output.getText().toString()));
        search(home, "cat");
        AppTestSupport.waitFor(() -> "gatto".equals(output.getText().toString()));
        // The earlier not_found toast is cleared here, so the next check can only pass on a new
        // toast from next.
        ShadowToast.reset();
        click(home.findViewById(R.id.rl_next));
        AppTestSupport.settle();
        assertEquals(activity.getString(R.string.not_found), lastToast());
        // prev from cat lands on house, not dog, which proves that the words ahead were dropped.
        click(home.findViewById(R.id.rl_prev));
        AppTestSupport.waitFor(() -> "casa".equals(output.getText().toString()));
        assertEquals("House", input.getText().toString());
    }

    /** The field's own clear button empties it and the result; a touch beside it does not. */
    @Test
    public void clearButtonOfTheField() {
        DictionaryActivity activity = startHome(null);
        View home = home(activity);
        ClearableAutoCompleteTextView input = home.findViewById(R.id.input_text_view);
        TextView output = home.findViewById(R.id.output_view);
        search(home, "house");
        AppTestSupport.waitFor(() -> "casa".equals(output.getText().toString()));
        // shown is called only to lay the field out, so that it has a width and its clear icon can
        // be hit; its result is ignored.
        shown(activity);
        // Index 2 of getCompoundDrawables is the right-hand drawable, the clear icon that shows
        // while the field holds text.
        assertNotNull(input.getCompoundDrawables()[2]);
        // A touch at x = 2, on the left edge, must leave the typed "house" (lower case) in place.
        touch(input, 2);
        assertEquals("house", input.getText().toString());
        // x is two pixels left of the right padding, which falls on the clear icon; the field
        // empties and the icon goes away.
        touch(input, input.getWidth() - input.getPaddingRight() - 2);
        AppTestSupport.settle();
        assertEquals("", input.getText().toString());
        assertNull(input.getCompoundDrawables()[2]);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.meanings_container).getVisibility());
    }

    /** The language toggle: a user's switch clears the field both ways. */
    @Test
    public void toggleSwitchClearsTheFieldBothWays() {
        DictionaryActivity activity = startHome(null);
        View home = home(activity);
        TextView input = home.findViewById(R.id.input_text_view);
        SlidingDrawer toggle = home.findViewById(R.id.sliding_drawer);
        // Each switch of the toggle empties a non-empty field, once going to child 1 and once
        // going back to child 0.
        input.setText("casa");
        click(toggle);
        assertEquals("", input.getText().toString());
        input.setText("casa");
        click(toggle);
        assertEquals(0, toggle.getDisplayedChild());
        assertEquals("", input.getText().toString());
    }

    // --- steps a user takes, and what the screen shows ---

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app and answers the first-run dialog with No, as a user would. */
    private static DictionaryActivity startHome(String sharedText) {
        // launchIntent gets the sharedText argument as it is.
        DictionaryActivity activity = AppTestSupport.startApp(AppTestSupport.launchIntent(sharedText)).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that holds rb_no is answered, so later starts without the
        // first-run dialog, or with some other dialog, skip this.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.rb_no) != null) {
            AppTestSupport.answerFirstRunDialog();
        }
        return activity;
    }

    private static View home(DictionaryActivity activity) {
        // tab_content holds one ViewAnimator per tab; child 0 of tab 0 is the home screen even
        // when other screens sit on top of it in that tab.
        ViewAnimator tabs = activity.findViewById(R.id.tab_content);
        return ((ViewAnimator) tabs.getChildAt(0)).getChildAt(0);
    }

    /** Types the text into the home field and presses the keyboard's search action. */
    private static void search(View home, String text) {
        TextView input = home.findViewById(R.id.input_text_view);
        input.setText(text);
        // Calling onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.settle();
    }

    private static void click(View view) {
        view.performClick();
        // Idling the main looper runs the tasks that the click posted before the caller asserts
        // anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // y is fixed at 5 near the top of the view, and the up event follows the down event by 50
        // ms, so the pair reads as a tap at x.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Lays the screen out and returns the texts the home tab shows, one a line. */
    private static String shown(DictionaryActivity activity) {
        // The decor view is laid out first so that visibleTexts sees measured views.
        AppTestSupport.layOut(activity.getWindow().getDecorView(), 4000);
        return String.join("\n", AppTestSupport.visibleTexts(home(activity)));
    }

    private static String lastToast() {
        // A toast with a custom view is read through its R.id.text child; otherwise the shadow's
        // plain toast text is returned.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    /** The next started activity of the given class, skipping others; null when there is none. */
    private static Intent startedActivity(Class<?> type) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents skipped here are gone
        // for later calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
