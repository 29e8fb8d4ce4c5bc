/*
 * Drives the theme screen end to end under Robolectric. The first test starts the app with no
 * returning-user preferences and answers the first-run dialog. It opens the automatic theme screen
 * that dialog starts and picks a theme with System.exit blocked. It then relaunches from the
 * captured launcher intent and checks the new activity's background and accent colours. The second
 * test checks three things: leaving the automatic screen stamps KEY_HANDLE_ADS and starts ads, the
 * drawer and Settings open the same list without the automatic flag, and picking the saved theme
 * finishes the screen without a restart. Rows are found by reading the label of each freshly built
 * adapter view.
 */
package com.eltefen.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 13: the theme screen (ThemesActivity) from the automatic first-run start, the drawer's
 * Theme item and the Theme button in Settings. A pick is stored and restarts the app
 * (Utils.restartApp, run here with System.exit blocked); the next DictionaryActivity takes that
 * theme's colours and theme resource.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesJobsTest {

    @Test
    public void firstRunThemeScreenPickAppliesAtTheNextStart() {
        // Unlike WordJobsTest.start, no returning-user preferences are committed first, so this
        // start runs the first-run path.
        ActivityController<DictionaryActivity> app = AppTestSupport.startApp(AppTestSupport.launchIntent(null));
        DictionaryActivity a = app.get();
        Intent themeIntent = answerFirstRunDialog(a);
        // The first-run path marks its theme screen with IS_AUTOMATIC true; the drawer path below
        // carries it as false.
        assertTrue(themeIntent.getBooleanExtra("IS_AUTOMATIC", false));

        // setup() runs create, start and resume, so the list and title are filled before they are
        // read.
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, themeIntent).setup().get();
        ListView list = themes.findViewById(R.id.themes_list);
        assertEquals(16, list.getAdapter().getCount());
        assertEquals(themes.getString(R.string.choose_a_theme_first_time), ((TextView) themes.findViewById(R.id.themes_title)).getText().toString());
        int amoled = rowOf(list, "Amoled Black");
        // The pick restarts the app through a call that would exit the JVM, so the click runs
        // inside blockingExit; the list position doubles as the item id.
        AppTestSupport.blockingExit(() -> list.performItemClick(row(list, amoled), amoled, amoled));
        SharedPreferences prefs = a.getSharedPreferences();
        // The pick is stored as index 22; reading with a default of 0 makes the check fail if
        // nothing was written.
        assertEquals(22, prefs.getInt("KEY_BACKGROUND_INDEX_20", 0));
        // The restart shows up only as a started intent with the launcher category, which the test
        // replays as the next start.
        Intent relaunch = shadowOf(themes).getNextStartedActivity();
        assertNotNull(relaunch);
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));

        // The old activity is torn down first, so the relaunch is a new instance built from the
        // stored index.
        app.pause().stop().destroy();
        DictionaryActivity next = AppTestSupport.startApp(relaunch).get();
        assertEquals(color(next, R.color.dark3_bg_color), ((ColorDrawable) next.findViewById(R.id.main_view_flipper).getBackground()).getColor());
        TypedValue accent = new TypedValue();
        // resolveRefs true makes data hold the final colour value rather than a resource
        // reference.
        next.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        // A matching accent shows that the theme resource itself was applied, not only the flipper
        // background.
        assertEquals(color(next, R.color.dark3_tint_color), accent.data);
        // Ads and the version check start at once now that the first theme screen is done.
        assertTrue(next.isAdActive());
    }

    @Test
    public void drawerAndSettingsOpenTheListAndOnlyTheFirstRunScreenStartsAdsOnLeaving() {
        DictionaryActivity a = AppTestSupport.startApp(AppTestSupport.launchIntent(null)).get();
        SharedPreferences prefs = a.getSharedPreferences();
        ThemesActivity automatic = Robolectric.buildActivity(ThemesActivity.class, answerFirstRunDialog(a)).setup().get();
        // Before the automatic screen is left, the ads timestamp is absent and ads are off.
        assertFalse(prefs.contains("KEY_HANDLE_ADS"));
        assertFalse(a.isAdActive());
        automatic.onBackPressed();
        // settle runs the work posted by the back press before its effects are read.
        AppTestSupport.settle();
        assertTrue(automatic.isFinishing());
        // Leaving the automatic screen writes a positive timestamp, which is kept to check that
        // later exits do not rewrite it.
        long handled = prefs.getLong("KEY_HANDLE_ADS", 0);
        assertTrue(handled > 0);
        assertTrue(a.isAdActive());

        AppTestSupport.pickDrawerItem(a, R.id.nav_theme);
        Intent fromDrawer = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemesActivity.class.getName(), fromDrawer.getComponent().getClassName());
        // The default passed here is true, so the check passes only if the extra is present and
        // false.
        assertFalse(fromDrawer.getBooleanExtra("IS_AUTOMATIC", true));
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, fromDrawer).setup().get();
        ListView list = themes.findViewById(R.id.themes_list);
        // The saved theme (the default, White Lilac) is marked.
        int saved = rowOf(list, "White Lilac");
        // The row's radio button shows the saved theme; a freshly built row for another theme
        // stays unchecked.
        assertTrue(((RadioButton) row(list, saved).findViewById(R.id.theme_selected)).isChecked());
        assertFalse(((RadioButton) row(list, rowOf(list, "Amoled Black")).findViewById(R.id.theme_selected)).isChecked());
        themes.onBackPressed();
        assertTrue(themes.isFinishing());
        // Leaving a non-automatic theme screen leaves the ads timestamp untouched.
        assertEquals(handled, prefs.getLong("KEY_HANDLE_ADS", 0));

        AppTestSupport.pickDrawerItem(a, R.id.nav_settings);
        // In Settings the background button opens the same theme screen.
        a.findViewById(R.id.button_background).performClick();
        Intent fromSettings = shadowOf(a).getNextStartedActivity();
        assertEquals(ThemesActivity.class.getName(), fromSettings.getComponent().getClassName());
        themes = Robolectric.buildActivity(ThemesActivity.class, fromSettings).setup().get();
        list = themes.findViewById(R.id.themes_list);
        // Picking the theme already in force only closes the screen: no restart.
        list.performItemClick(row(list, saved), saved, saved);
        assertTrue(themes.isFinishing());
        assertNull(shadowOf(themes).getNextStartedActivity());
        // Reading with a default of 27, the stored index of the saved theme, passes when nothing
        // was written; a write of any other index fails it.
        assertEquals(27, prefs.getInt("KEY_BACKGROUND_INDEX_20", 27));
    }

    /** Picks No for the floating icon and OK; returns the theme screen the app then opens. */
    private static Intent answerFirstRunDialog(DictionaryActivity a) {
        // The dialog may start several activities, so every started intent is drained from the
        // queue.
        AppTestSupport.answerFirstRunDialog();
        Intent themeIntent = null;
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so the loop ends when the queue
        // is empty, and the last ThemesActivity intent wins.
        while ((intent = shadowOf(a).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && ThemesActivity.class.getName().equals(intent.getComponent().getClassName())) {
                themeIntent = intent;
            }
        }
        assertNotNull("no theme screen", themeIntent);
        return themeIntent;
    }

    /**
     * Scans positions in order and returns the first row whose name label matches exactly; it
     * throws when no row matches.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView label = row(list, i).findViewById(R.id.theme_name);
            if (name.equals(label.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no theme " + name);
    }

    /**
     * A null convertView makes the adapter inflate a new row that is not attached to the list, so
     * each call builds a fresh view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A null theme reads the plain colour resource, independent of the activity's current theme.
     */
    private static int color(DictionaryActivity a, int res) {
        return a.getResources().getColor(res, null);
    }
}
