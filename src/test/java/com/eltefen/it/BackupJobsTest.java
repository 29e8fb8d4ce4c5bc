package com.eltefen.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import localserver.LocalServer;

/**
 * Backup jobs from the app's start: backup to a file and restore from it, backup to Google Drive
 * and restore from it (against the local replacement server), and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; its URL is read back below.
        server = LocalServer.start(0);
        // These properties point the app's Drive and update requests at the local server.
        System.setProperty("drive.root.url", server.url());
        System.setProperty("update.base.url", server.url());
    }

    @After
    public void stopServer() {
        // Clearing them keeps one test's server URL from leaking into later tests.
        System.clearProperty("drive.root.url");
        System.clearProperty("update.base.url");
        server.stop();
    }

    /** Job 14: a study-plan word backed up to a picked file comes back when that file is restored. */
    @Test
    public void backupToFileAndRestore() throws Exception {
        // Starting with shared text "house" puts that word on the word screen.
        DictionaryActivity activity = AppTestSupport.startApp(AppTestSupport.launchIntent("house")).get();
        toggleStudyPlan(activity, "house", true);

        File file = File.createTempFile("backup", ".txt");
        file.deleteOnExit();
        selectDrawerItem(activity, R.id.nav_backup_in_file_system);
        Intent picker = answerPicker(activity, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(file));
        // The suggested name has the language and a timestamp between dots.
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).matches("dictionary_backup_Italian\\..+\\.txt"));
        closeAlert(activity, R.string.backed_up);
        // The backup has written into the picked file.
        assertTrue(file.length() > 0);

        // The word is taken out first, so only the restore can bring it back.
        toggleStudyPlan(activity, "house", false);
        selectDrawerItem(activity, R.id.nav_restore_from_file_system);
        answerPicker(activity, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(file));
        closeAlert(activity, R.string.restored);
        assertTrue(activity.getDatabaseAccessor().isInStudyPlan("house"));
    }

    /**
     * Job 14, the lists left open: the history and study-plan lists, open on House after Dog left
     * them, show Dog again when their tabs are shown after a restore.
     */
    @Test
    public void restoredWordsShowOnTheListsLeftOpen() throws Exception {
        DictionaryActivity activity = AppTestSupport.startApp(AppTestSupport.launchIntent("house")).get();
        toggleStudyPlan(activity, "house", true);
        ((TextView) activity.findViewById(R.id.input_text_view)).setText("dog");
        // The word "dog" is looked up so that it enters the history and can be added to the study
        // plan.
        activity.findViewById(R.id.rl_translate).performClick();
        AppTestSupport.settle();
        toggleStudyPlan(activity, "dog", true);
        File file = File.createTempFile("backup", ".txt");
        file.deleteOnExit();
        selectDrawerItem(activity, R.id.nav_backup_in_file_system);
        answerPicker(activity, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(file));
        closeAlert(activity, R.string.backed_up);

        ViewAnimator tabs = activity.findViewById(R.id.tab_content);
        // Each row holds the drawer item, the list's order-by-time button and that list's delete
        // confirmation.
        int[][] lists = {{R.id.nav_history, R.id.button_history_order_by_time, R.string.message_delete_selected_words_confirm_history},
                {R.id.nav_favorite, R.id.button_study_plan_order_by_time, R.string.message_delete_selected_words_confirm_studyplan}};
        for (int[] list : lists) {
            selectDrawerItem(activity, list[0]);
            // Ordering by time opens the list these steps work on; Dog is then waited for.
            shown(tabs, list[1]).performClick();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(tabs).contains("Dog"));
            ViewGroup rows = (ViewGroup) shown(tabs, R.id.list_view);
            // Only rows that have been laid out are children, and the test checks only the Dog
            // row.
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (AppTestSupport.visibleTexts(rows.getChildAt(i)).contains("Dog")) {
                    rows.getChildAt(i).findViewById(R.id.check_box).performClick();
                }
            }
            shown(tabs, R.id.button_delete).performClick();
            closeAlert(activity, list[2]);
            assertFalse(AppTestSupport.visibleTexts(tabs).contains("Dog"));
        }
        // Going home first means the lists are shown again after the restore, rather than staying
        // open across it.
        selectDrawerItem(activity, R.id.nav_home);
        selectDrawerItem(activity, R.id.nav_restore_from_file_system);
        answerPicker(activity, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(file));
        closeAlert(activity, R.string.restored);
        for (int[] list : lists) {
            selectDrawerItem(activity, list[0]);
            // Both words must be back on each list.
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(tabs).containsAll(List.of("Dog", "House")));
        }
    }

    /**
     * Job 15: with nothing on Drive a restore says so; a Drive backup is uploaded as a .zip; after
     * the word leaves the study plan and the history, the backup is listed for restore, picked, and
     * brings both back.
     */
    @Test
    public void backupToDriveAndRestore() throws Exception {
        DictionaryActivity activity = AppTestSupport.startApp(AppTestSupport.launchIntent("house")).get();
        // The server holds no Drive files yet, so a restore reports that none was found.
        selectDrawerItem(activity, R.id.nav_restore_from_google_drive);
        closeAlert(activity, R.string.no_backup_file_found);
        toggleStudyPlan(activity, "house", true);

        selectDrawerItem(activity, R.id.nav_backup_in_google_drive);
        closeAlert(activity, R.string.backed_up);
        List<LocalServer.DriveFile> files = server.getDriveFiles();
        assertEquals(1, files.size());
        // The name pattern is yyyy.MM.dd.HH:mm:ss between the language and .zip.
        assertTrue(files.get(0).name, files.get(0).name.matches("dictionary_backup_Italian\\.\\d{4}\\.\\d\\d\\.\\d\\d\\.\\d\\d:\\d\\d:\\d\\d\\.zip"));
        assertEquals("application/zip", files.get(0).mimeType);

        toggleStudyPlan(activity, "house", false);
        // The history is cleared too, so the restore has to bring back both the history and the
        // study plan.
        clearHistory(activity);
        selectDrawerItem(activity, R.id.nav_restore_from_google_drive);
        // The wait lasts until the chooser is a showing AlertDialog with a list.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.choose_backup_file), shadowOf(choice).getTitle().toString());
        // The single entry listed is the file that the backup uploaded.
        assertEquals(files.get(0).name, choice.getListView().getAdapter().getItem(0).toString());
        shadowOf(choice).clickOnItem(0);
        closeAlert(activity, R.string.restored);
        assertTrue(activity.getDatabaseAccessor().isInStudyPlan("house"));
        // The newest history row's element 1 holds the word, lowercased here before the compare.
        assertEquals("house", activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").get(0)[1].toLowerCase());
    }

    /**
     * Job 19: a previous run showed the theme screen and checked the version more than 30 days
     * ago; at this start the app fetches the update file, its newer minimum version asks for the
     * latest version, and OK opens the store page and closes the app.
     */
    @Test
    public void updateCheckAsksForNewerVersion() throws Exception {
        // The minimum version is one above this build's versionCode, and the JSON is gzipped under
        // a .zip name.
        server.putUpdateFile("com_eltefen_it.zip", gzip("{\"mv\": " + (versionCode() + 1) + "}"));
        // 31 days is 2,678,400,000 ms, past the 30-day interval; the 31L keeps the product in
        // long.
        previousRun(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);

        DictionaryActivity activity = AppTestSupport.startApp(AppTestSupport.launchIntent(null)).get();
        closeAlert(activity, R.string.please_use_latest_version);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.eltefen.it"), market.getData());
        // OK also closes the app.
        assertTrue(activity.isFinishing());
    }

    /**
     * Job 19, its rules: a minimum equal to the app's version lets the app be used, and the next
     * check waits 30 days (the file on the server is then not fetched).
     */
    @Test
    public void updateCheckKeepsCurrentVersionAndWaitsThirtyDays() throws Exception {
        server.putUpdateFile("com_eltefen_it.zip", gzip("{\"mv\": " + versionCode() + "}"));
        long lastCheck = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000;
        SharedPreferences prefs = previousRun(lastCheck);

        ActivityController<DictionaryActivity> first = AppTestSupport.startApp(AppTestSupport.launchIntent(null));
        // A newer check time shows that this start did fetch the file.
        AppTestSupport.waitFor(() -> prefs.getLong("KEY_VERSION_CHECKING_LAST_TIME", 0) > lastCheck);
        AppTestSupport.settle();
        assertFalse(alertShown(first.get(), R.string.please_use_latest_version));
        // The first activity is destroyed before the second start.
        first.pause().stop().destroy();

        long checked = prefs.getLong("KEY_VERSION_CHECKING_LAST_TIME", 0);
        // The server now asks for a newer version, but the next start should not fetch it.
        server.putUpdateFile("com_eltefen_it.zip", gzip("{\"mv\": " + (versionCode() + 1) + "}"));
        DictionaryActivity activity = AppTestSupport.startApp(AppTestSupport.launchIntent(null)).get();
        AppTestSupport.settle();
        assertFalse(alertShown(activity, R.string.please_use_latest_version));
        // An unchanged time shows that the second start made no check.
        assertEquals(checked, prefs.getLong("KEY_VERSION_CHECKING_LAST_TIME", 0));
    }

    // --- helpers

    private static int versionCode() throws Exception {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode;
    }

    /** The preferences a previous run leaves: first-run dialog done, theme screen shown, version checked at lastCheck. */
    private static SharedPreferences previousRun(long lastCheck) {
        // The keys are committed here, before any start reads them.
        AppTestSupport.returningUser().putBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", true)
                .putLong("KEY_VERSION_CHECKING_LAST_TIME", lastCheck).commit();
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer before the bytes are read out.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** Taps the word screen's study-plan button and waits until the word is (or is not) in the study plan. */
    private static void toggleStudyPlan(DictionaryActivity activity, String word, boolean expectedIn) {
        // The study-plan button has one of two ids; whichever is on screen is tapped.
        View button = shown(activity.getWindow().getDecorView(), R.id.rl_add_to_studyplan);
        (button != null ? button : shown(activity.getWindow().getDecorView(), R.id.button_add_to_studyplan)).performClick();
        // The wait is for the database, not the view, to reflect the toggle.
        AppTestSupport.waitFor(() -> activity.getDatabaseAccessor().isInStudyPlan(word) == expectedIn);
        AppTestSupport.settle();
    }

    /** Opens the history tab, selects all and deletes them, as the user does. */
    private static void clearHistory(DictionaryActivity activity) {
        selectDrawerItem(activity, R.id.nav_history);
        ViewAnimator tabs = activity.findViewById(R.id.tab_content);
        shown(tabs, R.id.button_history_order_by_time).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(tabs).contains("House"));
        // Every row is selected, so the delete empties the history.
        shown(tabs, R.id.check_box_all).performClick();
        shown(tabs, R.id.button_delete).performClick();
        closeAlert(activity, R.string.message_delete_selected_words_confirm_history);
        // After the delete, the app reports that the history is empty.
        closeAlert(activity, R.string.message_no_data_in_history);
        assertTrue(activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").isEmpty());
    }

    /** The view with the id that is on screen under root. */
    private static View shown(View root, int id) {
        // isShown() requires this view and all its ancestors to be visible.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View view = shown(((ViewGroup) root).getChildAt(i), id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static void selectDrawerItem(DictionaryActivity activity, int id) {
        // The row must be visible, because pickDrawerItem calls the handler even for a hidden
        // item.
        assertTrue(activity.navigationView.getMenu().findItem(id).isVisible());
        AppTestSupport.pickDrawerItem(activity, id);
    }

    /** Answers the document picker the app started as the system would: the user picks uri. */
    private static Intent answerPicker(DictionaryActivity activity, String action, Uri uri) {
        // settle() lets the app queue the picker intent before it is taken.
        AppTestSupport.settle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(action, request.intent.getAction());
        // The result carries the picked URI as its data, with RESULT_OK.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return request.intent;
    }

    /** Waits for the app's alert with the message, then taps its OK. */
    private static void closeAlert(DictionaryActivity activity, int messageId) {
        AppTestSupport.waitFor(() -> alertShown(activity, messageId));
        AppTestSupport.clickDialogButton(R.id.button_positive);
    }

    private static boolean alertShown(DictionaryActivity activity, int messageId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, or a closed one, counts as no alert.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_message);
        return text != null && activity.getString(messageId).equals(text.getText().toString());
    }
}
