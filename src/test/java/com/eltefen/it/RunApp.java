package com.eltefen.it;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        // Port 0 takes any free port. The two URLs are set from it before the activity starts.
        LocalServer server = LocalServer.start(0);
        System.setProperty("drive.root.url", server.url());
        System.setProperty("update.base.url", server.url());
        try {
            // With no -Dword the word is empty, and the app starts from a plain launch.
            String word = System.getProperty("word", "");
            DictionaryActivity activity = AppTestSupport.startApp(AppTestSupport.launchIntent(word.isEmpty() ? null : word)).get();
            View root = activity.getWindow().getDecorView();
            // The root is laid out first, because createBitmap fails on a zero width or height.
            AppTestSupport.layOut(root, 1920);
            System.out.println("Title: " + activity.getTitle());
            for (String text : AppTestSupport.visibleTexts(root)) {
                System.out.println("  " + text.replace("\n", " | "));
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshot" + (word.isEmpty() ? "" : "-" + word) + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            // The finally stops the server even when the run fails.
            server.stop();
        }
    }
}
