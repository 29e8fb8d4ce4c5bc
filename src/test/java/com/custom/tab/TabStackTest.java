/*
 * Robolectric tests that move through the app with the drawer and the Back key and check which tab
 * and which controller are showing. Two tests start the app through AppTestSupport.startApp, while
 * the third only builds and sets up the activity. The assertions read the tab_content
 * ViewAnimator, whose child i is tab i's own ViewAnimator holding one child per controller on that
 * tab's stack, along with the activity title and the checked drawer item.
 */
package com.custom.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewAnimator;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.eltefen.it.AppTestSupport;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 5: the six tabs open through TabRootManager and their view controllers, and Back steps
 * through a tab's stack the way DictionaryActivity.finish() expects.
 */
@RunWith(RobolectricTestRunner.class)
public class TabStackTest {

    /** Each drawer item shows its tab's root controller, with the tab's title. */
    @Test
    public void drawerOpensEachTabAtItsRootController() {
        DictionaryActivity activity = AppTestSupport.startApp(AppTestSupport.launchIntent(null)).get();
        // items[i] and marks[i] go together: each mark is a view id expected in the root layout of
        // tab i, and TITLE_IDS[i] gives that tab's title.
        int[] items = {R.id.nav_home, R.id.nav_favorite, R.id.nav_history, R.id.nav_mcq, R.id.nav_settings, R.id.nav_add_or_edit_words};
        int[] marks = {R.id.input_text_view, R.id.button_study_plan_order_by_time, R.id.button_history_order_by_time,
                R.id.button_mcq_en_to_other, R.id.check_box_compact_design, R.id.english_word_field};
        // Picks run from the last item to the first, and each one checks that the displayed child,
        // the title, a single controller on the tab and the root's marker view all match index i.
        for (int i = items.length - 1; i >= 0; i--) {
            AppTestSupport.pickDrawerItem(activity, items[i]);
            ViewAnimator content = activity.findViewById(R.id.tab_content);
            assertEquals(i, content.getDisplayedChild());
            assertEquals(activity.getString(DictionaryActivity.TITLE_IDS[i]), activity.getTitle().toString());
            ViewAnimator tab = (ViewAnimator) content.getChildAt(i);
            // A single child means only the root controller is on that tab's stack.
            assertEquals(1, tab.getChildCount());
            assertNotNull(tab.getCurrentView().findViewById(marks[i]));
        }
    }

    /** Back closes the drawer, pops a pushed controller, returns from another tab to tab 0, and ends the app there. */
    @Test
    public void backStepsThroughTheStack() {
        DictionaryActivity activity = AppTestSupport.startApp(AppTestSupport.launchIntent(null)).get();
        AppTestSupport.pickDrawerItem(activity, R.id.nav_favorite);
        ViewAnimator tab = (ViewAnimator) ((ViewAnimator) activity.findViewById(R.id.tab_content)).getChildAt(1);
        // Clicking order-by-time on the favourites root pushes a second controller, and settle
        // lets the push finish before the counts are read.
        tab.getCurrentView().findViewById(R.id.button_study_plan_order_by_time).performClick();
        AppTestSupport.settle();
        assertEquals(2, tab.getChildCount());
        assertEquals(1, tab.getDisplayedChild());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // With the drawer open, the first Back only closes it and leaves the stack of two
        // controllers as it was.
        drawer.openDrawer(GravityCompat.START);
        back(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(2, tab.getChildCount());

        // The next Back pops the pushed controller, which brings back the root and the favourites
        // title.
        back(activity);
        assertEquals(1, tab.getChildCount());
        assertNotNull(tab.getCurrentView().findViewById(R.id.button_study_plan_order_by_time));
        assertEquals(activity.getString(R.string.favorites), activity.getTitle().toString());

        // From the root of a tab other than home, Back switches to tab 0 and does not end the
        // activity.
        back(activity);
        assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.tab_content)).getDisplayedChild());
        assertEquals("Home", activity.getTitle().toString());
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_home).isChecked());
        assertFalse(activity.isFinishing());

        // On the root of tab 0, Back finishes the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /** Back while the database is still being set up (permission prompt unanswered) does not end the app. */
    @Test
    public void backBeforeDatabaseSetupIsIgnored() {
        // Unlike the other tests, this one does not go through AppTestSupport.startApp, and the
        // next assertion checks that child 0 of main_view_flipper is still shown before Back is
        // sent.
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class, AppTestSupport.launchIntent(null)).setup().get();
        AppTestSupport.settle();
        assertEquals(0, ((ViewAnimator) activity.findViewById(R.id.main_view_flipper)).getDisplayedChild());
        back(activity);
        assertFalse(activity.isFinishing());
    }

    /** The Back key as the system delivers it. */
    private static void back(DictionaryActivity activity) {
        // A down event and an up event make one full key press; idling the main looper afterwards
        // runs whatever the handling posted, so the caller can assert right away.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
