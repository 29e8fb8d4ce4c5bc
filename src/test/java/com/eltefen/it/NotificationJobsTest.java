package com.eltefen.it;

import static com.eltefen.it.AppTestSupport.copyToClipboard;
import static com.eltefen.it.AppTestSupport.launchIntent;
import static com.eltefen.it.AppTestSupport.startApp;
import static com.eltefen.it.AppTestSupport.visibleTexts;
import static com.eltefen.it.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/**
 * Jobs 20 and 21 of issue 11: the word of the day that the periodic work posts (132) and the
 * notification-bar shortcut (134), with their snooze actions, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Milliseconds in an hour, 3,600,000; for example, 21 hours is 75,600,000 ms. It is long so
     * that hours[i] * HOUR is computed in long.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Job 20: the work enqueued at start posts 132 at its slot; a tap looks the word up and removes it. */
    @Test
    public void wordOfTheDayIsPostedAtItsSlotAndOpensItsMeaning() {
        // The slot is made due before the app starts, so the work enqueued at start finds it due.
        dueSlot();
        ActivityController<DictionaryActivity> controller = startApp(launchIntent(null));
        // The screen is gone before time moves on, so whatever appears next is posted by the
        // periodic work.
        controller.pause().stop().destroy();
        // A due slot alone posts nothing; 132 only appears once the main looper has advanced.
        assertNull(notification(132));

        idleFor(Duration.ofMinutes(1));
        Notification notification = notification(132);
        assertNotNull(notification);
        String title = notification.extras.getString(Notification.EXTRA_TITLE);
        // The word is whatever lies between the first and the last single quote. A title without
        // quotes makes substring throw and fails the test here.
        String word = title.substring(title.indexOf('\'') + 1, title.lastIndexOf('\''));
        // Rebuilding the title from show_meaning_of checks the whole format, not only the
        // extracted word.
        assertEquals(app.getString(R.string.show_meaning_of, "'" + word + "'"), title);
        assertEquals("1 day", notification.actions[0].title);
        assertEquals("2 days", notification.actions[1].title);
        assertEquals("3 days", notification.actions[2].title);

        // The tap is replayed by starting the activity with the intent saved in the content
        // intent.
        DictionaryActivity activity = startApp(shadowOf(notification.contentIntent).getSavedIntent()).get();
        // The word must match one visible text exactly, ignoring case; matching a substring of a
        // text is not enough.
        waitFor(() -> containsIgnoreCase(visibleTexts(activity.findViewById(R.id.tab_content)), word));
        assertNull(notification(132));

        // The slot fires once: the next period does not post it again.
        idleFor(Duration.ofMinutes(15));
        assertNull(notification(132));
    }

    /** Job 20: with the word of the day switched off a due slot posts nothing. */
    @Test
    public void wordOfTheDaySwitchedOffPostsNothing() {
        dueSlot();
        // This comes after dueSlot because dueSlot always switches the word of the day on.
        prefs.edit().putBoolean("KEY_SHOW_WORD_OF_THE_DAY", false).commit();
        startApp(launchIntent(null));
        idleFor(Duration.ofMinutes(1));
        assertNull(notification(132));
    }

    /** Job 20: "1 day", "2 days" and "3 days" hide 132 until KEY_WOD_REMOVED_UNTIL (21, 45, 69 hours). */
    @Test
    public void wordOfTheDaySnoozeActionsHideItForTheirHours() {
        startApp(launchIntent(null));
        // Each snooze is 24n - 3 hours; for example, "2 days" is 2 * 24 - 3 = 45 hours.
        int[] hours = {21, 45, 69};
        for (int i = 0; i < 3; i++) {
            // Without this, the snooze from the previous round would hide the post this round
            // waits for.
            prefs.edit().remove("KEY_WOD_REMOVED_UNTIL").commit();
            dueSlot();
            idleFor(Duration.ofMinutes(15));
            Notification notification = notification(132);
            assertNotNull(notification);

            // The end time is bounded by the clock before and after the send, so time passing
            // during the send still passes.
            long before = System.currentTimeMillis();
            send(notification.actions[i].actionIntent);
            assertNull(notification(132));
            long until = prefs.getLong("KEY_WOD_REMOVED_UNTIL", 0);
            assertTrue(until >= before + hours[i] * HOUR && until <= System.currentTimeMillis() + hours[i] * HOUR);
            assertEquals(app.getString(R.string.message_notification_removed, Integer.toString(hours[i])), ShadowToast.getTextOfLatestToast());

            // A slot that comes due while it is snoozed posts nothing.
            dueSlot();
            idleFor(Duration.ofMinutes(15));
            assertNull(notification(132));
        }
    }

    /** Job 21: posted at start when set; a tap opens the popup with the clipboard word's meanings. */
    @Test
    public void notificationBarShortcutOpensPopupForClipboardWord() {
        // The tap goes to the popup only when both settings are on.
        prefs.edit().putBoolean("SHOW_ICON_ON_NOTIF_BAR", true).putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true).commit();
        startApp(launchIntent(null));
        // Unlike 132, 134 is posted during start itself, with no looper time needed.
        Notification notification = notification(134);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.tap_to_view_clipboard), notification.extras.getString(Notification.EXTRA_TITLE));

        // The clipboard is filled after 134 is posted; the tap reads it when the screen opens.
        copyToClipboard("house");
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PopupActivity.class.getName(), tap.getComponent().getClassName());
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, tap).setup().get();
        TextView meaning = popup.findViewById(R.id.tv_meaning);
        waitFor(() -> meaning.getText().toString().contains("casa"));
        assertEquals("House", popup.etWord.getText().toString());
    }

    /** Job 21, default target: without the popup setting the tap looks the clipboard word up on the home tab. */
    @Test
    public void notificationBarShortcutOpensMainScreenByDefault() {
        prefs.edit().putBoolean("SHOW_ICON_ON_NOTIF_BAR", true).commit();
        ActivityController<DictionaryActivity> controller = startApp(launchIntent(null));
        // The first screen is torn down so the tap starts a new DictionaryActivity.
        controller.pause().stop().destroy();
        copyToClipboard("house");
        Intent tap = shadowOf(notification(134).contentIntent).getSavedIntent();
        DictionaryActivity activity = startApp(tap).get();
        waitFor(() -> visibleTexts(activity.findViewById(R.id.tab_content)).contains("casa"));
    }

    /** Job 21: "3 hours", "24 hours" and "48 hours" hide 134; the periodic work puts it back once the time is over. */
    @Test
    public void notificationBarShortcutSnoozeActionsHideItForTheirHours() {
        prefs.edit().putBoolean("SHOW_ICON_ON_NOTIF_BAR", true).commit();
        startApp(launchIntent(null));
        int[] hours = {3, 24, 48};
        for (int i = 0; i < 3; i++) {
            Notification notification = notification(134);
            assertNotNull(notification);
            assertEquals(new String[]{"3 hours", "24 hours", "48 hours"}[i], notification.actions[i].title);

            long before = System.currentTimeMillis();
            send(notification.actions[i].actionIntent);
            assertNull(notification(134));
            long until = prefs.getLong("KEY_NOTIFICATION_REMOVED_UNTIL", 0);
            assertTrue(until >= before + hours[i] * HOUR && until <= System.currentTimeMillis() + hours[i] * HOUR);
            assertEquals(app.getString(R.string.message_notification_removed, Integer.toString(hours[i])), ShadowToast.getTextOfLatestToast());

            // After a whole period, the shortcut stays hidden while the end time is still ahead.
            idleFor(Duration.ofMinutes(15));
            assertNull(notification(134));
            // The pause is over: the next run of the periodic work posts it again.
            prefs.edit().putLong("KEY_NOTIFICATION_REMOVED_UNTIL", System.currentTimeMillis() - 1).commit();
            idleFor(Duration.ofMinutes(15));
        }
        // Every round was checked at its start; this covers the return after the last snooze.
        assertNotNull(notification(134));
    }

    /** Switches the word of the day on with slot 1 two minutes ago and the previous check ten minutes ago. */
    private void dueSlot() {
        // Slot and last check sit at now - 2 min and now - 10 min; for example, at 12:00 the slot
        // is 11:58 and the last check 11:50. The slot is stored only as hour and minute, so just
        // after midnight it reads as 23:58.
        long now = System.currentTimeMillis();
        Calendar slot = Calendar.getInstance();
        slot.setTimeInMillis(now - 2 * 60 * 1000L);
        prefs.edit()
                .putBoolean("KEY_SHOW_WORD_OF_THE_DAY", true)
                .putInt("KEY_WORD_OF_THE_DAY_HOUR", slot.get(Calendar.HOUR_OF_DAY))
                .putInt("KEY_WORD_OF_THE_DAY_MIN", slot.get(Calendar.MINUTE))
                .putLong("KEY_LAST_WORD_OF_THE_DAY_TIME", now - 10 * 60 * 1000L)
                .commit();
    }

    private Notification notification(int id) {
        return shadowOf(notificationManager).getNotification(id);
    }

    /**
     * The looper is idled so the action's receiver has run before the caller asserts. A cancelled
     * intent fails the test instead of being thrown as a checked exception.
     */
    private static void send(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs everything due on the main looper within the duration while Robolectric's clock moves
     * forward.
     */
    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static boolean containsIgnoreCase(java.util.List<String> texts, String word) {
        for (String text : texts) {
            if (text.equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }
}
