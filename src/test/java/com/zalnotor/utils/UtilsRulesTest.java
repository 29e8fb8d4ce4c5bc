/*
 * Checks MyAsyncTask and the purchase flag under Robolectric. Each task callback appends its name
 * and whether it ran on the main looper's thread to a shared list, so one string comparison checks
 * both thread and order. AppTestSupport.waitFor then polls until the expected count of entries
 * exists. The purchase test records a purchase, starts the app and reads the default shared
 * preferences through Utils.isPurchased.
 */
package com.zalnotor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.eltefen.it.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Issue 7's rules: MyAsyncTask runs its steps on the right threads in order, and the key under
 * which a purchase is stored is the one Utils.isPurchased reads. (SpanUtils' word clicks are
 * covered through OCR's clickable words in OcrJobTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void asyncTaskRunsItsStepsOnMainWorkerMainInOrder() {
        // Synchronized because entries are added from the worker thread as well as the main
        // thread.
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        final Thread main = Looper.getMainLooper().getThread();
        new MyAsyncTask() {
            @Override
            public void onPreExecute() {
                steps.add("pre:" + (Thread.currentThread() == main));
            }

            @Override
            public void doInBackground() {
                steps.add("background:" + (Thread.currentThread() == main));
                // Both calls come from the worker, yet the expected list has them as true and in
                // call order, so progress has to be handed to the main thread.
                publishProgress("half");
                publishProgress("all");
            }

            @Override
            public void onProgressUpdate(String... values) {
                steps.add("progress " + values[0] + ":" + (Thread.currentThread() == main));
            }

            @Override
            public void onPostExecute() {
                steps.add("post:" + (Thread.currentThread() == main));
            }
        }.start();
        // onPreExecute has run at once, since start() was called on the main thread.
        assertEquals("[pre:true]", steps.subList(0, 1).toString());
        // Five entries are expected: pre, background, two progress updates and post.
        AppTestSupport.waitFor(() -> steps.size() == 5);
        assertEquals("[pre:true, background:false, progress half:true, progress all:true, post:true]", steps.toString());
    }

    @Test
    public void asyncTaskStartedOffMainStillBeginsOnMainAndPostsAfterAFailure() throws Exception {
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        final Thread main = Looper.getMainLooper().getThread();
        final MyAsyncTask task = new MyAsyncTask() {
            @Override
            public void onPreExecute() {
                steps.add("pre:" + (Thread.currentThread() == main));
            }

            @Override
            public void doInBackground() {
                // With no background or progress entry recorded, only pre and post can appear, and
                // post must still follow this exception.
                throw new IllegalStateException("lookup failed");
            }

            @Override
            public void onPostExecute() {
                steps.add("post:" + (Thread.currentThread() == main));
            }
        };
        // start() runs on a fresh thread that is joined, so waiting begins only after start() has
        // returned; pre is still expected as true, so it must be sent to the main thread.
        Thread other = new Thread(task::start);
        other.start();
        other.join();
        AppTestSupport.waitFor(() -> steps.size() == 2);
        assertEquals("[pre:true, post:true]", steps.toString());
    }

    @Test
    public void purchaseFoundAtStartIsStoredUnderTheKeyIsPurchasedReads() {
        BillingClient.recordPurchaseForTest(RuntimeEnvironment.getApplication(), "remove_ads");
        AppTestSupport.startApp(AppTestSupport.launchIntent(null));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The message lists the keys actually stored, so a failure shows which key the purchase
        // was written under.
        assertTrue(preferences.getAll().keySet().toString(), Utils.isPurchased(preferences));
    }
}
