package com.eltefen.it;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test-side host helpers shared by the tests and RunApp: start the app as the launcher does, answer
 * the permission prompt as the user would, and run the main looper while the app's background tasks
 * finish.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The launcher's intent, or ACTION_SEND text/plain when text is given. */
    public static Intent launchIntent(String text) {
        Application app = RuntimeEnvironment.getApplication();
        if (text == null) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, DictionaryActivity.class);
        }
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text).setClass(app, DictionaryActivity.class);
    }

    /** Creates DictionaryActivity from the intent and runs it until the home tab shows. */
    public static ActivityController<DictionaryActivity> startApp(Intent intent) {
        ActivityController<DictionaryActivity> controller = Robolectric.buildActivity(DictionaryActivity.class, intent).setup();
        runUntilHomeTab(controller.get());
        return controller;
    }

    /** Grants the app's permission request (request code 10002) and runs until tab 0 is shown. */
    public static void runUntilHomeTab(DictionaryActivity activity) {
        waitFor(() -> {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request.requestCode == 10002
                    && activity.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(10002, request.requestedPermissions, results);
            }
            ViewAnimator main = activity.findViewById(R.id.main_view_flipper);
            ViewAnimator tabs = activity.findViewById(R.id.tab_content);
            return main != null && main.getDisplayedChild() == 1 && tabs != null && tabs.getChildCount() > 0;
        });
        settle();
    }

    /** Runs the main looper, giving background tasks time, until the condition holds (fails after 30 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not reached in 30 s");
            }
            sleep(20);
        }
    }

    /** Lets queued background work finish and its results reach the main thread. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The non-empty texts of the visible TextViews under view (the shown child of each ViewAnimator). */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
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
            Thread.currentThread().interrupt();
        }
    }
}
