package com.eltefen.it;

import static com.eltefen.it.AppTestSupport.answerTtsCheck;
import static com.eltefen.it.AppTestSupport.copyToClipboard;
import static com.eltefen.it.AppTestSupport.launchIntent;
import static com.eltefen.it.AppTestSupport.startApp;
import static com.eltefen.it.AppTestSupport.visibleTexts;
import static com.eltefen.it.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

/**
 * Jobs 22 and 24 of issue 11: the quick popup lookup (PopupActivity) from the intents the system
 * sends, and the floating icon over other apps (FloatingViewAndClipboardService) from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Job 22: ACTION_SEND text shows its meanings; speak, copy, study plan and details act on them. */
    @Test
    public void sentTextShowsMeaningsAndItsButtonsWork() {
        // The app's first start builds the database that the popup reads.
        startApp(launchIntent(null));
        // setClass aims the intent at PopupActivity, so Robolectric builds the activity from the
        // same action, type and extra that the share sheet delivers.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "house").setClass(app, PopupActivity.class);
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, send).setup().get();
        TextView meaning = popup.findViewById(R.id.tv_meaning);
        // The meaning is filled in after a lookup, so the test waits for it instead of reading it
        // at once.
        waitFor(() -> meaning.getText().toString().startsWith("casa, abitazione"));
        // The field shows the stored form "House", not the sent "house".
        assertEquals("House", popup.etWord.getText().toString());

        // The TTS check is answered with the English and Italian locales before either speech
        // button is pressed.
        answerTtsCheck(popup, Locale.UK, Locale.ITALY);
        popup.findViewById(R.id.button_text_to_speech_top).performClick();
        // The top button speaks the word as sent, in lower case, not the field's "House".
        assertEquals("house", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        popup.findViewById(R.id.button_text_to_speech).performClick();
        assertEquals(meaning.getText().toString(), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        popup.findViewById(R.id.button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("house : " + meaning.getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The clip is "word : meaning", and a toast confirms the copy.
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        // A word typed into the field afterwards is copied with its own meaning.
        popup.etWord.setText("dog");
        // This assert runs straight after setText with no wait, so typing must look the word up at
        // once.
        assertTrue(meaning.getText().toString(), meaning.getText().toString().startsWith("cane"));
        popup.findViewById(R.id.button_copy).performClick();
        assertEquals("dog : " + meaning.getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The sent word goes back into the field so the study plan and details steps act on it
        // again.
        popup.etWord.setText("House");

        popup.addToStudyPlanButton.performClick();
        waitFor(() -> app.getString(R.string.remove_from_study_plan).equals(popup.addToStudyPlanButton.getText().toString()));
        assertTrue(popup.databaseAccessor.isInStudyPlan("house"));
        popup.addToStudyPlanButton.performClick();
        waitFor(() -> app.getString(R.string.add_to_study_plan).equals(popup.addToStudyPlanButton.getText().toString()));
        assertFalse(popup.databaseAccessor.isInStudyPlan("house"));

        // Earlier starts are cleared so that the next started activity is the one the details
        // button sends.
        shadowOf(popup).clearNextStartedActivities();
        popup.findViewById(R.id.button_details).performClick();
        Intent details = shadowOf(popup).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), details.getComponent().getClassName());
        // Details hands the field's text on to DictionaryActivity as ACTION_SEND, and the popup
        // finishes.
        assertEquals(Intent.ACTION_SEND, details.getAction());
        assertEquals("House", details.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(popup.isFinishing());
    }

    /** Job 22: ACTION_PROCESS_TEXT of an Italian word shows its English meanings; close ends the popup. */
    @Test
    public void processTextOfItalianWordShowsMeaningsAndCloses() {
        startApp(launchIntent(null));
        Intent process = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "casa").setClass(app, PopupActivity.class);
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, process).setup().get();
        TextView meaning = popup.findViewById(R.id.tv_meaning);
        waitFor(() -> meaning.getText().toString().startsWith("House, Home"));
        // An Italian word switches the popup out of English mode, so the study plan add goes to
        // the other-language list.
        assertFalse(popup.isEnglishMode);

        popup.addToStudyPlanButton.performClick();
        waitFor(() -> app.getString(R.string.remove_from_study_plan).equals(popup.addToStudyPlanButton.getText().toString()));
        assertTrue(popup.databaseAccessor.isInStudyPlanOther("casa"));

        popup.findViewById(R.id.button_close).performClick();
        assertTrue(popup.isFinishing());
    }

    /**
     * Job 24: leaving the app shows the floating icon when it is set and overlays are permitted; a
     * drag keeps its place, coming back hides it, the size and opacity settings apply at once, and a
     * tap opens the popup for the clipboard word (closing the main screen behind it).
     */
    @Test
    public void floatingIconAfterLeavingTheApp() {
        // commit writes before startApp, so the first pause already sees the icon setting.
        prefs.edit().putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", true).commit();
        ActivityController<DictionaryActivity> controller = startApp(launchIntent(null));
        // Not without the overlay permission.
        controller.pause();
        assertNull(shadowOf(app).getNextStartedService());
        controller.resume();
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause();
        ServiceController<FloatingViewAndClipboardService> service = startedIcon();
        FloatingViewAndClipboardService icon = service.get();
        assertTrue(icon.mFloatingView.isAttachedToWindow());
        // The collapsed view is checked only after 500 ms of main-looper time has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, icon.mCollapsedView.getVisibility());

        shadowOf(app).clearNextStartedActivities();
        // A press at (100, 100) dragged to (160, 140) moves the icon by (60, 40). It is a drag,
        // not a tap, so nothing starts.
        touch(icon, 100, 100, 160, 140);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The stored x is the start x of 20 plus the 60 moved. The stored y is the 40 moved.
        assertEquals(20 + 60, prefs.getInt("FVS_X", 0));
        assertEquals(40, prefs.getInt("FVS_Y", 0));

        // Back in the app the icon goes (the system lists the service as running).
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FloatingViewAndClipboardService.class);
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        controller.resume();
        assertEquals(FloatingViewAndClipboardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The old service is destroyed and the running list is emptied, so the next pause starts a
        // new one.
        service.destroy();
        shadowOf(activityManager).setServices(Collections.emptyList());

        controller.pause();
        icon = startedIcon().get();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.mFloatingView.getLayoutParams();
        // The new icon opens at the stored place (80, 40).
        assertEquals(80, params.x);
        assertEquals(40, params.y);

        // The changed settings reach the live icon without a restart. Opacity 80 gives alpha 0.8.
        // Size 200 % of the 30 dp base gives 60 dp.
        prefs.edit().putInt("KEY_FLOATING_ICON_SIZE", 200).putInt("KEY_FLOATING_ICON_OPACITY", 80).commit();
        assertEquals(0.8f, icon.mCollapsedImage.getAlpha(), 0.001f);
        assertEquals(Math.round(app.getResources().getDisplayMetrics().density * 60), icon.mCollapsedImage.getLayoutParams().width);

        copyToClipboard("house");
        // Press and release at the same point is a tap, and a tap starts the popup.
        touch(icon, 100, 100, 100, 100);
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), tap.getComponent().getClassName());
        // The main screen finishes only once the queued main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // The popup is built from the tap intent, reads "house" from the clipboard and shows its
        // meaning.
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, tap).setup().get();
        TextView meaning = popup.findViewById(R.id.tv_meaning);
        waitFor(() -> meaning.getText().toString().startsWith("casa"));
    }

    /**
     * Job 24, copy scanner: the service listens to the clipboard only below API 31 (Android 12).
     * Robolectric hosts SDK 35 only, so the test reports API 30 while the service is created. A
     * copied word then closes the main screen behind and opens a new one with its meaning.
     */
    @Test
    public void copiedWordOpensItsMeaningBelowApi31() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<DictionaryActivity> controller = startApp(launchIntent(null));
        controller.pause();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT reads 30 only while the service is created, so it registers its clipboard
        // listener. The finally puts the real value back even if create throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            startedIcon();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        shadowOf(app).clearNextStartedActivities();
        copyToClipboard("house");
        // A copy starts DictionaryActivity directly, not the popup.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), opened.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        DictionaryActivity activity = startApp(opened).get();
        waitFor(() -> visibleTexts(activity.findViewById(R.id.tab_content)).contains("casa"));
    }

    /** Creates the service that leaving the app started, as the system does. */
    private ServiceController<FloatingViewAndClipboardService> startedIcon() {
        Intent started = shadowOf(app).getNextStartedService();
        // Asserts that the service leaving the app started is the floating icon's.
        assertEquals(FloatingViewAndClipboardService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(FloatingViewAndClipboardService.class, started).create();
    }

    /** A press on the icon at (x1, y1), moved to and released at (x2, y2). */
    private static void touch(FloatingViewAndClipboardService icon, float x1, float y1, float x2, float y2) {
        View root = icon.mFloatingView.findViewById(R.id.root_container);
        long down = SystemClock.uptimeMillis();
        // All three events share one down time and are spaced 50 ms apart, like one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
