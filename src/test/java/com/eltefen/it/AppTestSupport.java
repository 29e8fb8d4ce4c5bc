package com.eltefen.it;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Test-side host helpers shared by the tests and RunApp: start the app as the launcher does, answer
 * the permission prompt as the user would, and run the main looper while the app's background tasks
 * finish; and the steps that several tests take alike (a returning user's preferences, the first-run
 * dialog, drawer items, dialog buttons, the TTS data check, laying the window out, a blocked exit,
 * a copy to the clipboard).
 */
public final class AppTestSupport {

    /**
     * The class is never instantiated; it only holds static helpers.
     */
    private AppTestSupport() {
    }

    /** The launcher's intent, or ACTION_SEND text/plain when text is given. */
    public static Intent launchIntent(String text) {
        Application app = RuntimeEnvironment.getApplication();
        if (text == null) {
            // The explicit class makes the launch reach DictionaryActivity without an intent
            // filter being resolved.
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, DictionaryActivity.class);
        }
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text).setClass(app, DictionaryActivity.class);
    }

    /** Creates DictionaryActivity from the intent and runs it until the home tab shows. */
    public static ActivityController<DictionaryActivity> startApp(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // the wait begins.
        ActivityController<DictionaryActivity> controller = Robolectric.buildActivity(DictionaryActivity.class, intent).setup();
        runUntilHomeTab(controller.get());
        return controller;
    }

    /** Grants the app's permission request (request code 10002) and runs until tab 0 is shown. */
    public static void runUntilHomeTab(DictionaryActivity activity) {
        waitFor(() -> {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The permission is only answered once; once it is granted, later polls skip this
            // part.
            if (request != null && request.requestCode == 10002
                    && activity.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                // The permission is granted in the application first, so checkSelfPermission
                // agrees with the result that is passed in.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(10002, request.requestedPermissions, results);
            }
            ViewAnimator main = activity.findViewById(R.id.main_view_flipper);
            ViewAnimator tabs = activity.findViewById(R.id.tab_content);
            // The app is ready when the main flipper shows child 1 and the tab container has its
            // tabs.
            return main != null && main.getDisplayedChild() == 1 && tabs != null && tabs.getChildCount() > 0;
        });
        settle();
    }

    /** Runs the main looper, giving background tasks time, until the condition holds (fails after 30 s). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in wall-clock time because the background tasks run on real threads.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // idle() runs only the tasks that are already due; it does not move the looper's clock
            // forward.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not reached in 30 s");
            }
            // This pause gives the background threads time to run between polls.
            sleep(20);
        }
    }

    /** Lets queued background work finish and its results reach the main thread. */
    public static void settle() {
        // 15 rounds of 20 ms wait about 300 ms in all; longer background work needs waitFor with a
        // condition.
        for (int i = 0; i < 15; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * What a previous run leaves: the first-run dialog answered and the automatic theme screen
     * shown. The caller adds its own keys and commits.
     */
    public static SharedPreferences.Editor returningUser() {
        // Both PreferenceManager classes open the same default file, so the tests' androidx reads
        // see these keys.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 5).putBoolean("KEY_THEME_POPUP_SHOWN", true);
    }

    /** Answers the shown first-run dialog as a user would: No for the floating icon, then OK. */
    public static void answerFirstRunDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No is tapped before OK, so the answer is already set when the dialog closes.
        dialog.findViewById(R.id.rb_no).performClick();
        dialog.findViewById(R.id.button_positive).performClick();
        settle();
    }

    /** Picks the drawer item as the NavigationView hands it on, and lets its work finish. */
    public static void pickDrawerItem(DictionaryActivity activity, int id) {
        // A missing id passes null to the handler.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(id));
        settle();
    }

    /** Taps the button of the app's latest dialog and lets its work finish. */
    public static void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /**
     * Answers the app's TTS data check as an engine with these voices would (voice data
     * installed), then reports the engine ready; returns that engine.
     */
    public static TextToSpeech answerTtsCheck(Activity activity, Locale... voices) {
        for (Locale voice : voices) {
            // The voices are registered before the engine reports ready, so the app's language
            // checks find them.
            ShadowTextToSpeech.addLanguageAvailability(voice);
        }
        ShadowActivity shadow = shadowOf(activity);
        Intent check = null;
        // Every started-for-result intent is drained; only the last TTS data check is kept, and
        // the rest are dropped.
        for (ShadowActivity.IntentForResult request; (request = shadow.getNextStartedActivityForResult()) != null; ) {
            if (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(request.intent.getAction())) {
                check = request.intent;
            }
        }
        if (check == null) {
            throw new AssertionError("No TTS data check was started");
        }
        // The result is matched to the request by its intent.
        shadow.receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's init is called here directly, because the shadow never reports it on its
        // own.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** Measures and lays out root 1080 px wide and height px high, so that lists make their rows. */
    public static void layOut(View root, int height) {
        // The fixed 1080 px width gives list rows a real size, so adapters create them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
    }

    /** Runs the step with System.exit refused: Utils.restartApp ends with System.exit(0). */
    public static void blockingExit(Runnable step) {
        SecurityManager previous = System.getSecurityManager();
        // Only exit is refused; the two empty checkPermission overrides allow everything else, so
        // the step runs as it would without this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // System.exit then throws a SecurityException inside the step instead of ending
                // the JVM.
                throw new SecurityException("exit blocked");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }
        });
        try {
            step.run();
        } finally {
            // The previous manager is restored even when the step throws.
            System.setSecurityManager(previous);
        }
    }

    /** Puts the text on the clipboard, as a copy in another app does. */
    public static void copyToClipboard(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** The non-empty texts of the visible TextViews under view (the shown child of each ViewAnimator). */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree, and that includes
        // a TextView itself.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, so text made only of whitespace is left out.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        // Only the shown child of a ViewAnimator counts, even though its hidden children are
        // VISIBLE views.
        if (view instanceof ViewAnimator) {
            collectTexts(((ViewAnimator) view).getCurrentView(), texts);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
