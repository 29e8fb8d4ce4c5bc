/*
 * Drives the settings views of a started app in Robolectric and checks each change where the app
 * reads it: the stored preference, the home tab, the notification, the word-of-the-day check, the
 * floating icon preview, text-to-speech or the window flags. Each test begins with
 * startPastFirstRun, opens the settings tab through the drawer and clicks, selects or presses keys
 * as a user would. The helpers then lay out the window and idle the main looper, so listeners and
 * queued posts have run before anything is asserted. The controller field always holds the
 * activity in front: restarts replace it, and tearDown destroys whichever one is left.
 */
package com.eltefen.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Job 11: the settings tab (drawer item Settings, SettingsViewController). Each test takes the
 * user's steps through the settings views of a started app and checks the effect where the app
 * reads the setting: the stored preference and, where there is one, what the home tab shows. A
 * setting that restarts the app (Utils.restartApp, System.exit) runs with the exit blocked, and the
 * launcher intent it sends starts the next DictionaryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Assigned by startPastFirstRun, restartBy and the tests that start the app again; tearDown
     * uses whatever value it holds last.
     */
    private ActivityController<DictionaryActivity> controller;

    /**
     * Destroys the last activity so that none stays alive into the next test.
     */
    @After
    public void tearDown() {
        // Stays null if startApp throws before the first assignment, and then there is nothing to
        // destroy.
        if (controller != null) {
            // Runs the lifecycle calls in the order the system uses: pause, then stop, then
            // destroy.
            controller.pause().stop().destroy();
        }
    }

    /** Antonyms, examples, definitions, links, underline, both font sizes and the suggestion count. */
    @Test
    public void meaningSettingsChangeTheNextLookupAndSuggestions() {
        // The font sizes read below are the baseline for the factors checked after the settings
        // change.
        DictionaryActivity a = startPastFirstRun();
        float englishSize = a.getEnglishFontSize();
        float otherSize = a.getOtherFontSize();
        // With the default suggestion count, "f" gives three entries in the test database.
        typeInHome(a, "f");
        assertEquals(3, ((AutoCompleteTextView) a.findViewById(R.id.input_text_view)).getAdapter().getCount());
        // The lookup of "friend" shows the antonym, definition and example sections; "Enemy" is
        // the antonym that carries the single link, and it starts without an underline.
        lookUp(a, "friend");
        assertTrue(screenTexts(a).containsAll(Arrays.asList("Antonyms", "Definition", "Example")));
        ClickableSpan link = linkOf(findText(a, "Enemy"));
        assertFalse(isUnderlined(link));

        openSettings(a);
        // The underline box is the first change; it is checked both in the stored preference and
        // on the next lookup.
        a.findViewById(R.id.check_box_show_underline).performClick();
        // Font size pickers: child 0 is "\u2212", child 2 is "+", each a step of 10 %.
        View englishPicker = a.findViewById(R.id.english_font_size);
        ((ViewGroup) englishPicker).getChildAt(2).performClick();
        ((ViewGroup) englishPicker).getChildAt(2).performClick();
        ((ViewGroup) a.findViewById(R.id.other_font_size)).getChildAt(0).performClick();
        // Spinner position 0 stores a suggestion count of 1.
        selectInSpinner(a, R.id.spinner_max_number_of_words_in_suggestion, 0);
        // These are the same preferences that the settings views write, so the values can be read
        // right after each click.
        SharedPreferences prefs = a.getSharedPreferences();
        assertTrue(prefs.getBoolean("KEY_SHOW_UNDERLINE", false));
        // Two steps of 0.1 up from 1.0 give 1.2, and one step down on the other picker gives 0.9,
        // with the tolerance allowing float rounding.
        assertEquals(1.2f, prefs.getFloat("KEY_FONT_FACTOR_ENGLISH", 0), 0.001f);
        assertEquals(0.9f, prefs.getFloat("KEY_FONT_FACTOR_BENGALI", 0), 0.001f);
        assertEquals(1, prefs.getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", 0));

        // The same prefix now gives one suggestion, so the new limit applies to the very next
        // typing.
        typeInHome(a, "f");
        assertEquals(1, ((AutoCompleteTextView) a.findViewById(R.id.input_text_view)).getAdapter().getCount());
        lookUp(a, "friend");
        TextView enemy = findText(a, "Enemy");
        assertTrue(isUnderlined(linkOf(enemy)));
        // The tolerance of half a pixel covers rounding when the scaled size is turned into
        // pixels.
        assertEquals(englishSize * 1.2f, enemy.getTextSize(), 0.5f);
        // output_view holds the other-language meaning, so its size follows the second factor.
        assertEquals(otherSize * 0.9f, ((TextView) a.findViewById(R.id.output_view)).getTextSize(), 0.5f);
        // A link looks its word up.
        linkOf(enemy).onClick(enemy);
        AppTestSupport.settle();
        assertEquals("nemico", ((TextView) a.findViewById(R.id.output_view)).getText().toString());

        openSettings(a);
        // Each box starts ticked, so one click on each switches all four off.
        for (int id : new int[]{R.id.check_box_show_def, R.id.check_box_show_example, R.id.check_box_show_antonyms, R.id.check_box_enable_link}) {
            a.findViewById(id).performClick();
        }
        // The underline box hides once links are off, because it only has an effect on links.
        assertEquals(View.GONE, a.findViewById(R.id.check_box_show_underline).getVisibility());
        // Each getBoolean uses true as its default, so a missing key also fails the check, just as
        // a value still set to true does.
        assertFalse(prefs.getBoolean("KEY_DEF_ON_OFF", true) || prefs.getBoolean("KEY_EXAMPLE_ON_OFF", true)
                || prefs.getBoolean("KEY_ANTONYM_ON_OFF", true) || prefs.getBoolean("KEY_ENABLE_LINKS", true));
        lookUp(a, "friend");
        List<String> texts = screenTexts(a);
        assertTrue(texts.contains("amico"));
        assertFalse(texts.contains("Antonyms") || texts.contains("Definition") || texts.contains("Example"));
        CharSequence meaning = findText(a, "Friend").getText();
        // Passes both for plain text and for styled text that has no ClickableSpan.
        assertFalse(meaning instanceof Spanned && ((Spanned) meaning).getSpans(0, meaning.length(), ClickableSpan.class).length > 0);
    }

    /** Compact design, app font and ad position restart the app; history size is read at the next start. */
    @Test
    public void designFontAdPositionAndHistorySizeApplyAtTheNextStart() {
        // After the first run the compact design is on.
        DictionaryActivity a = startPastFirstRun();
        assertTrue(a.isCompact());
        // The compact design pads the top bar by 4 dp, and the normal design by 8 dp.
        assertEquals(a.dpToPx(4), a.findViewById(R.id.ll_top).getPaddingLeft());
        assertEquals(a.robotoLightTypeface, ((TextView) a.findViewById(R.id.button_translate)).getTypeface());

        openSettings(a);
        // The history limit is only stored here and does not restart the app; position 0 stores
        // 50.
        selectInSpinner(a, R.id.spinner_max_number_of_entry_in_history, 0);
        assertEquals(50, a.getSharedPreferences().getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", 0));
        // The lambda calls current() because a is reassigned and so cannot be captured; when the
        // step runs, current() still returns the old activity.
        a = restartBy(a, () -> current().findViewById(R.id.check_box_compact_design).performClick());
        assertFalse(a.getSharedPreferences().getBoolean("KEY_COMPACT_DESIGN", true));
        assertFalse(a.isCompact());
        assertEquals(a.dpToPx(8), a.findViewById(R.id.ll_top).getPaddingLeft());
        // After the restart the new activity reads the stored history limit.
        assertEquals(50, a.getMaximimNumberOfHistoryEntries());

        openSettings(a);
        // The spinner shows the stored value again after the restart.
        assertEquals("50", ((Spinner) a.findViewById(R.id.spinner_max_number_of_entry_in_history)).getSelectedItem());
        // Font position 1 stores 1, and the relaunched screen then uses the default typeface.
        a = restartBy(a, () -> selectInSpinner(current(), R.id.spinner_font, 1));
        assertEquals(1, a.getSharedPreferences().getInt("KEY_APP_FONT", 3));
        assertEquals(Typeface.DEFAULT, ((TextView) a.findViewById(R.id.button_translate)).getTypeface());

        openSettings(a);
        // Ad position 1 stores the banner at the bottom.
        a = restartBy(a, () -> selectInSpinner(current(), R.id.spinner_ad_position, 1));
        assertTrue(a.getSharedPreferences().getBoolean("KEY_BANNER_AD_AT_BOTTOM", false));
        // Showing the stored position again does not restart the app.
        openSettings(a);
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinner_ad_position)).getSelectedItemPosition());
        // The spinner has been set to its stored position, yet no launcher intent was sent, so
        // showing the stored value does not restart the app.
        assertNull(nextLaunch(a));
    }

    /**
     * Notification icon, its pause buttons, copy-to-search and its popup, the word-of-the-day slots,
     * and the floating icon's opacity and size: what the notification, the worker and the floating
     * icon read.
     */
    @Test
    public void notificationCopyToSearchWordOfTheDayAndFloatingIconSettings() {
        // Notification 134 is the one the app posts for its icon on the notification bar.
        DictionaryActivity a = startPastFirstRun();
        SharedPreferences prefs = a.getSharedPreferences();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Right after the first run there is no notification with that id.
        assertNull(shadowOf(nm).getNotification(134));
        openSettings(a);

        // Turning the icon off while copy-to-search has no other entry point is refused; OK ticks it again.
        a.findViewById(R.id.check_box_show_on_notification_bar).performClick();
        // The OK button of the refusal dialog ticks the box again; idle then lets the notification
        // be posted.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        idle();
        Notification n = shadowOf(nm).getNotification(134);
        assertNotNull(n);
        // The three actions are the pause buttons, and the title shows that copy-to-search is on.
        assertEquals(3, n.actions.length);
        assertEquals(a.getString(R.string.tap_to_view_clipboard), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        a.findViewById(R.id.check_box_show_copied_as_popup).performClick();
        // The content intent comes from a PendingIntent; the shadow returns the intent saved in
        // it, so its target can be checked.
        assertEquals(PopupActivity.class.getName(),
                shadowOf(shadowOf(nm).getNotification(134).contentIntent).getSavedIntent().getComponent().getClassName());
        a.findViewById(R.id.check_box_show_pause_button_on_notification_bar).performClick();
        // Without the pause buttons the notification carries no actions at all, so actions is null
        // rather than an empty array.
        assertNull(shadowOf(nm).getNotification(134).actions);
        a.findViewById(R.id.check_box_copy_scanner).performClick();
        assertFalse(prefs.getBoolean("ENABLE_COPY_SCANNER", true));
        // With copy-to-search off, the notification title changes from viewing the clipboard to
        // opening the app.
        assertEquals(a.getString(R.string.tap_to_open), shadowOf(nm).getNotification(134).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The popup box only matters for copy-to-search, so it hides once copy-to-search is off.
        assertEquals(View.GONE, a.findViewById(R.id.check_box_show_copied_as_popup).getVisibility());
        // Now that copy-to-search is off, unticking the icon is allowed, and it removes
        // notification 134.
        a.findViewById(R.id.check_box_show_on_notification_bar).performClick();
        assertFalse(prefs.getBoolean("SHOW_ICON_ON_NOTIF_BAR", true));
        assertNull(shadowOf(nm).getNotification(134));
        assertEquals(View.GONE, a.findViewById(R.id.check_box_show_pause_button_on_notification_bar).getVisibility());

        // With the notification icon off, copy-to-search is turned on through the floating icon;
        // unticking the floating icon then turns both off, as the boxes show.
        a.findViewById(R.id.check_box_show_icon_on_other_apps).performClick();
        a.findViewById(R.id.check_box_copy_scanner).performClick();
        // Turning on copy-to-search opens a confirmation dialog, and OK stores both preferences.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        idle();
        assertTrue(prefs.getBoolean("ENABLE_COPY_SCANNER", false));
        assertTrue(prefs.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", false));
        a.findViewById(R.id.check_box_show_icon_on_other_apps).performClick();
        // Unticking the floating icon also opens a dialog; OK clears this box and the
        // copy-to-search box.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        idle();
        assertFalse(((CheckBox) a.findViewById(R.id.check_box_copy_scanner)).isChecked());
        assertFalse(prefs.getBoolean("ENABLE_COPY_SCANNER", true));
        assertFalse(((CheckBox) a.findViewById(R.id.check_box_show_icon_on_other_apps)).isChecked());
        assertFalse(prefs.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", true));

        // Word of the day: slot 2 at 08:30, switched on, is the slot the worker finds due.
        Calendar calendar = Calendar.getInstance();
        // Sets today's 08:00, keeping the current seconds and milliseconds, which do not matter
        // here.
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        long eight = calendar.getTimeInMillis();
        // 45 minutes is 45 * 60 * 1000 = 2,700,000 ms, so the window runs from 08:00 to 08:45 and
        // contains 08:30.
        long quarterToNine = eight + 45 * 60 * 1000;
        a.findViewById(R.id.button_set_notification_time_2).performClick();
        // The button opens a TimePickerDialog, which is the latest dialog shown.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime only moves the picker; the positive button stores the time, and idle lets its
        // callback run.
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The button shows the stored time in 12-hour form with AM.
        assertEquals("08:30 AM", ((TextView) a.findViewById(R.id.button_set_notification_time_2)).getText().toString());
        assertEquals(8, prefs.getInt("KEY_WORD_OF_THE_DAY_HOUR_2", 0));
        assertEquals(30, prefs.getInt("KEY_WORD_OF_THE_DAY_MIN_2", 0));
        // The time is stored but its slot is not switched on yet, so the check is still false.
        assertFalse(Utils.shouldShowNotification(prefs, eight, quarterToNine));
        a.findViewById(R.id.check_box_notification_time_2).performClick();
        assertTrue(Utils.shouldShowNotification(prefs, eight, quarterToNine));
        // The overall word-of-the-day switch overrides the slot: the check is false even though
        // slot 2 is on.
        a.findViewById(R.id.check_box_notify_word_of_the_day).performClick();
        assertFalse(prefs.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true));
        assertFalse(Utils.shouldShowNotification(prefs, eight, quarterToNine));

        // Floating icon: the bars store opacity 10..100 and size 50..200; the preview follows.
        SeekBar opacity = a.findViewById(R.id.seekbar_floating_icon_opacity);
        // One right-arrow step raises opacity; the stored value is the bar's progress plus 10, so
        // progress 35 would store 45.
        pressKey(opacity, KeyEvent.KEYCODE_DPAD_RIGHT);
        int storedOpacity = prefs.getInt("KEY_FLOATING_ICON_OPACITY", 0);
        assertEquals(10 + opacity.getProgress(), storedOpacity);
        assertTrue(storedOpacity > 40);
        SeekBar size = a.findViewById(R.id.seekbar_floating_icon_size);
        pressKey(size, KeyEvent.KEYCODE_DPAD_LEFT);
        int storedSize = prefs.getInt("KEY_FLOATING_ICON_SIZE", 0);
        // Size uses an offset of 50, so progress 40 would store 90, below the default check of
        // 100.
        assertEquals(50 + size.getProgress(), storedSize);
        assertTrue(storedSize < 100);
        View preview = a.findViewById(R.id.iv_collapse);
        assertEquals(storedOpacity / 100f, preview.getAlpha(), 0.001f);
        // Preview width is density * 30 * size / 100, rounded; at density 2 and size 90 that is
        // round(54.0) = 54 px.
        assertEquals(Math.round(a.getResources().getDisplayMetrics().density * 30 * storedSize / 100f), preview.getLayoutParams().width);
    }

    /** Keep screen on, background image (kept for the next start), TTS voices and TTS volume. */
    @Test
    public void screenBackgroundImageAndSpeechSettings() throws Exception {
        // The languages are registered before the app starts, so its locale lists include the UK,
        // the US and Italy.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.ITALY);
        DictionaryActivity a = startPastFirstRun();
        // Answers the app's text-to-speech data check; settle lets the engine setup finish.
        AppTestSupport.answerTtsCheck(a);
        AppTestSupport.settle();
        // Keeping the screen on is the default, and it shows as the window flag.
        assertTrue(keepsScreenOn(a));
        openSettings(a);

        a.findViewById(R.id.check_box_keep_screen_on).performClick();
        assertFalse(a.getSharedPreferences().getBoolean("KEY_KEEP_SCREEN_ON", true));
        assertFalse(keepsScreenOn(a));

        File picture = new File(a.getCacheDir(), "picked.png");
        // A blank 60 by 40 PNG is written with the JVM's ImageIO, because the host Java runtime
        // runs this test.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        a.findViewById(R.id.button_background_image).performClick();
        // The open-gallery button starts a chooser for a result instead of picking the image
        // directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.open_gallery).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        layout(a);
        // Delivers the picked file's URI as the chooser's result, as the gallery would.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // Background type 1 marks a stored image; the flipper then shows it as a bitmap.
        assertEquals(1, a.getSharedPreferences().getInt("KEY_BACKGROUND_TYPE", 0));
        assertTrue(a.findViewById(R.id.main_view_flipper).getBackground() instanceof BitmapDrawable);

        assertEquals(View.VISIBLE, a.findViewById(R.id.cont_27).getVisibility());
        // Selects the position of Locale.US in the app's own list, which stores the three-letter
        // country code USA.
        selectInSpinner(a, R.id.spinner_tts_english, a.getTtsUtils().getEnglishLocales().indexOf(Locale.US));
        assertEquals("USA", a.getSharedPreferences().getString("KEY_FROM_ISO3_COUNTRY", null));
        // Clicking this box brings up the app's own volume bar.
        a.findViewById(R.id.use_system_media_volume_as_tts_volume).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.container_tts_volume).getVisibility());
        SeekBar volume = a.findViewById(R.id.seekbar_tts_volume);
        pressKey(volume, KeyEvent.KEYCODE_DPAD_RIGHT);
        int ttsVolume = a.getSharedPreferences().getInt("KEY_TTS_VOLUME", 0);
        // Unlike opacity and size, the TTS volume is stored as the bare progress, with no offset.
        assertEquals(volume.getProgress(), ttsVolume);

        typeInHome(a, "friend");
        // The pronounce button speaks the home input text in the chosen English voice.
        a.findViewById(R.id.rl_pronunce).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("friend", shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // The media stream is set to the maximum times ttsVolume / 100, rounded; with a maximum of
        // 15 and a volume of 60 that is 9.
        assertEquals(Math.round(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * ttsVolume / 100f), am.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The next start shows the stored image and leaves the screen free to turn off.
        controller.pause().stop().destroy();
        // A fresh start reads the stored image and the keep-screen-on setting back from
        // preferences.
        controller = AppTestSupport.startApp(AppTestSupport.launchIntent(null));
        a = controller.get();
        assertTrue(a.findViewById(R.id.main_view_flipper).getBackground() instanceof BitmapDrawable);
        assertFalse(keepsScreenOn(a));
    }

    /** Reset the database: No keeps the history, Yes rebuilds the database without it. */
    @Test
    public void resetDatabaseEmptiesTheHistory() {
        DictionaryActivity a = startPastFirstRun();
        lookUp(a, "friend");
        // History shows the headword capitalised, as "Friend".
        assertTrue(historyTexts(a).contains("Friend"));

        openSettings(a);
        a.findViewById(R.id.button_reset_database).performClick();
        // The negative answer only closes the dialog; idle lets it finish before the history is
        // read again.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
        idle();
        assertTrue(historyTexts(a).contains("Friend"));

        openSettings(a);
        a.findViewById(R.id.button_reset_database).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        // Waits until the flipper shows child 1 again after the rebuild, then settles any
        // remaining work.
        AppTestSupport.waitFor(() -> ((ViewAnimator) a.findViewById(R.id.main_view_flipper)).getDisplayedChild() == 1);
        AppTestSupport.settle();
        assertFalse(historyTexts(a).contains("Friend"));
        lookUp(a, "friend");
        // The rebuilt database still answers lookups.
        assertEquals("amico", ((TextView) a.findViewById(R.id.output_view)).getText().toString());
    }

    /** A database left without parts of speech is rebuilt at the next start, and lookups show their sections. */
    @Test
    public void databaseWithoutPartsOfSpeechIsRebuiltAtStart() {
        DictionaryActivity a = startPastFirstRun();
        // Opens the app's database file directly, outside the app, to change it behind its back.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("dictionary_230.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Empties the parts-of-speech table, leaving the rest of the database as it was.
        db.execSQL("DELETE FROM ps");
        // Closes the handle before the restart, so the app opens the file on its own.
        db.close();
        controller.pause().stop().destroy();

        controller = AppTestSupport.startApp(AppTestSupport.launchIntent(null));
        lookUp(controller.get(), "city");
        // "Noun" can only appear if the start filled the parts of speech in again.
        assertTrue(screenTexts(controller.get()).containsAll(Arrays.asList("Noun", "città", "City, Town")));
    }

    // ---------------------------------------------------------------------------------------------

    /** Starts from the launcher and answers the first-run dialog (No floating icon, OK). */
    private DictionaryActivity startPastFirstRun() {
        // Stores the controller in the field, so tearDown and restarts can reach this activity.
        controller = AppTestSupport.startApp(AppTestSupport.launchIntent(null));
        DictionaryActivity a = controller.get();
        AppTestSupport.answerFirstRunDialog();
        // Empties the queue of started activities, so later checks only see what the test itself
        // starts.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the automatic theme screen and the TTS check are other jobs
        }
        return a;
    }

    /** The activity in front: after a restart, the one started from the relaunch. */
    private DictionaryActivity current() {
        // Reads the field at call time, so a lambda built before a restart still reaches the
        // activity in front.
        return controller.get();
    }

    private static void idle() {
        // Runs every task on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void openSettings(DictionaryActivity a) {
        // Switching the drawer item shows the settings tab; the layout afterwards lets the views
        // inside it be found and clicked.
        AppTestSupport.pickDrawerItem(a, R.id.nav_settings);
        layout(a);
    }

    private static void typeInHome(DictionaryActivity a, String text) {
        // Shows the home tab first, so the input field found is the one on the home tab.
        AppTestSupport.pickDrawerItem(a, R.id.nav_home);
        ((TextView) a.findViewById(R.id.input_text_view)).setText(text);
        // Idle lets the text listeners and the suggestion filter deliver their results.
        idle();
    }

    private static void lookUp(DictionaryActivity a, String word) {
        typeInHome(a, word);
        a.findViewById(R.id.rl_translate).performClick();
        // Settle waits for the lookup's work to finish; the layout then lays out the result views.
        AppTestSupport.settle();
        layout(a);
    }

    private static void layout(Activity a) {
        // Lays out the whole window through AppTestSupport.layOut with 1920, then idles so that
        // posts queued during layout run too.
        AppTestSupport.layOut(a.getWindow().getDecorView(), 1920);
        idle();
    }

    private static List<String> screenTexts(DictionaryActivity a) {
        layout(a);
        // Reads only the tab content area, which leaves out the drawer and the toolbar.
        return AppTestSupport.visibleTexts(a.findViewById(R.id.tab_content));
    }

    private static List<String> historyTexts(DictionaryActivity a) {
        AppTestSupport.pickDrawerItem(a, R.id.nav_history);
        // The order-by-time button may be absent or hidden; if it is shown, a click lists the
        // newest entries first.
        View newest = a.findViewById(R.id.button_history_order_by_time);
        if (newest != null && newest.isShown()) {
            newest.performClick();
            AppTestSupport.settle();
        }
        return screenTexts(a);
    }

    /** The visible TextView whose text is exactly text, searched on the shown tab. */
    private static TextView findText(DictionaryActivity a, String text) {
        layout(a);
        // Starts at the flipper's current page, so hidden tabs are never searched.
        TextView found = findText(((ViewAnimator) a.findViewById(R.id.tab_content)).getCurrentView(), text);
        assertNotNull("no text " + text, found);
        return found;
    }

    private static TextView findText(View view, String text) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Compares the trimmed text, so surrounding spaces or line breaks do not stop a match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        // For an animator only the page it shows is searched, not its other children.
        if (view instanceof ViewAnimator) {
            return findText(((ViewAnimator) view).getCurrentView(), text);
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order; the first match wins, so with duplicates the earliest
            // one in the tree is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ClickableSpan linkOf(TextView view) {
        CharSequence text = view.getText();
        // Plain text has no spans, so the view must hold styled text.
        assertTrue(text instanceof Spanned);
        ClickableSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one link is expected; zero or several fail the test.
        assertEquals(1, spans.length);
        return spans[0];
    }

    private static boolean isUnderlined(ClickableSpan span) {
        // A fresh paint starts without underline, so the result reflects only what the span sets.
        TextPaint paint = new TextPaint();
        span.updateDrawState(paint);
        return paint.isUnderlineText();
    }

    /**
     * Selects a spinner entry as its dropdown does; the listener hears it on the next layout. The
     * real selection is used, as on a device: Robolectric's default calls the listener at once as
     * well, which would report one pick twice.
     */
    private static void selectInSpinner(DictionaryActivity a, int spinnerId, int position) {
        // The property is set only around this one call, and finally clears it even if the
        // selection throws.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // The real selection reaches the listener during the next layout; settle then runs what
        // the listener started.
        layout(a);
        AppTestSupport.settle();
    }

    /** One arrow key on a focused bar, as a keyboard or D-pad user moves it. */
    private static void pressKey(SeekBar bar, int keyCode) {
        // Sends the key straight to the bar's handler, which moves it by one step; idle delivers
        // its change callback.
        bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    private static boolean keepsScreenOn(Activity a) {
        // Tests the keep-screen-on bit among the window's flags.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static Intent nextLaunch(Activity a) {
        Intent intent;
        // Any intent without the launcher category is consumed and dropped; null means no relaunch
        // was sent.
        while ((intent = shadowOf(a).getNextStartedActivity()) != null) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Runs the user's step with System.exit blocked (Utils.restartApp), then starts the activity
     * from the launcher intent the app sent, as the new process would.
     */
    private DictionaryActivity restartBy(DictionaryActivity a, Runnable step) {
        // Empties the queue first, so that nextLaunch can only find the intent sent by this step.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // only the relaunch counts
        }
        // Runs the step with exit blocked, so the test process survives the restart.
        AppTestSupport.blockingExit(step);
        // Before exiting, the restart finishes the old activity.
        assertTrue(a.isFinishing());
        Intent relaunch = nextLaunch(a);
        assertNotNull(relaunch);
        // Destroys the old activity before the relaunch, as the old process ending would.
        controller.pause().stop().destroy();
        // Starts from the app's own relaunch intent and puts the new controller in the field,
        // which current() then returns.
        controller = AppTestSupport.startApp(relaunch);
        return controller.get();
    }
}
