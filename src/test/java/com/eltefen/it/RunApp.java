package com.eltefen.it;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServer;

/**
 * Starts the app in Robolectric, its host here: the launcher's part and no more. It starts the local
 * replacement server, creates DictionaryActivity as the launcher does (with ACTION_SEND text when
 * -Dword is given), grants the permission prompt as the user would, runs the main looper until the
 * home tab shows, prints the title and the texts on screen, and saves a screenshot to target/.
 * Run it with: mvn -q test -Dtest=RunApp -Dword=house
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        LocalServer server = LocalServer.start(0);
        System.setProperty("drive.root.url", server.url());
        System.setProperty("update.base.url", server.url());
        try {
            String word = System.getProperty("word", "");
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), DictionaryActivity.class);
            if (!word.isEmpty()) {
                intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, word)
                        .setClass(RuntimeEnvironment.getApplication(), DictionaryActivity.class);
            }
            ActivityController<DictionaryActivity> controller = Robolectric.buildActivity(DictionaryActivity.class, intent).setup();
            DictionaryActivity activity = controller.get();
            runUntilHomeTab(activity);
            activity.getWindow().getDecorView().measure(
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            View root = activity.getWindow().getDecorView();
            root.layout(0, 0, 1080, 1920);
            System.out.println("Title: " + activity.getTitle());
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshot" + (word.isEmpty() ? "" : "-" + word) + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Answers the permission prompt with a grant, as the user would, and runs the looper until tab 0 shows. */
    private static void runUntilHomeTab(DictionaryActivity activity) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                    : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            if (asked != null && shadowOf(activity).getLastRequestedPermission().requestCode == 10002
                    && app.checkSelfPermission(asked[0]) != PackageManager.PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(asked);
                int[] results = new int[asked.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(10002, asked, results);
            }
            ViewAnimator tabs = activity.findViewById(R.id.tab_content);
            ViewAnimator main = activity.findViewById(R.id.main_view_flipper);
            if (main != null && main.getDisplayedChild() == 1 && tabs != null && tabs.getChildCount() > 0) {
                for (int j = 0; j < 20; j++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("The home tab did not show");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace("\n", " | "));
            }
        }
        if (view instanceof ViewAnimator) {
            ViewAnimator animator = (ViewAnimator) view;
            if (animator.getCurrentView() != null) {
                printTexts(animator.getCurrentView());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
