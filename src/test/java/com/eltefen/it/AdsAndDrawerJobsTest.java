package com.eltefen.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;
import com.zalnotor.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Jobs 16-18 of issue 11 (remove ads, ads, drawer and menu items) and the drawer of issue 3, each
 * from the app's start with the preferences a previous run leaves behind (first-run dialog done,
 * automatic theme screen shown), through the drawer's rows, the options menu and the word screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndDrawerJobsTest {

    // ---- Job 16: remove ads ----

    @Test
    public void removeAdsPurchaseFlowAnswersUnpaidAndAdsStay() {
        // The start count is 2, and the keys are committed before start() so the new activity
        // reads them when it is created.
        previousRun(2).commit();
        DictionaryActivity activity = start();
        // Ad requests answer only after the looper's clock moves on, so the banner is checked
        // after loadAds().
        loadAds();
        assertEquals(List.of("Ad"), AppTestSupport.visibleTexts(bottomAd(activity)));

        openDrawer(activity);
        // row() returns null for a hidden row, so this click needs the remove-ads row to be shown
        // while the app is unpaid.
        row(activity, R.string.remove_ads).performClick();
        AppTestSupport.settle();
        // The store finds the product: the notice comes first, OK launches the flow.
        assertEquals(html(activity, R.string.ad_showing_after_payment), dialogText(R.id.tv_message));
        // OK launches the purchase flow; the rest of this test checks that the flow ends without a
        // purchase.
        AppTestSupport.clickDialogButton(R.id.button_positive);
        AppTestSupport.settle();

        // The paid flag stays unset, so the banner and both remove-ads entries must still be
        // present.
        assertFalse(prefs().getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false));
        assertEquals(List.of("Ad"), AppTestSupport.visibleTexts(bottomAd(activity)));
        assertNotNull(row(activity, R.string.remove_ads));
        assertNotNull(optionsMenu(activity).findItem(R.id.mi_remove_ads));
    }

    @Test
    public void purchaseRecordedInStoreHidesAdsAndRemoveAdsItems() {
        previousRun(2).commit();
        // The purchase is recorded before the start, so the start's own purchase query finds it
        // and sets the paid flag.
        BillingClient.recordPurchaseForTest(RuntimeEnvironment.getApplication(), "remove_ads");
        DictionaryActivity activity = start();
        loadAds();

        assertTrue(prefs().getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false));
        assertEquals(List.of(), AppTestSupport.visibleTexts(bottomAd(activity)));
        openDrawer(activity);
        assertNull(row(activity, R.string.remove_ads));
        assertNull(optionsMenu(activity).findItem(R.id.mi_remove_ads));

        // At the next start the app is paid from the outset: no ad is requested at all.
        DictionaryActivity again = start();
        loadAds();
        // A null adManager means this start never began an ad request.
        assertNull(again.adManager);
        assertNull(optionsMenu(again).findItem(R.id.mi_remove_ads));
    }

    @Test
    public void purchasedFlagWithoutStorePurchaseIsClearedAtStart() {
        // A flag left from an earlier purchase that the store no longer holds (refunded).
        previousRun(2).putBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, true).commit();
        // The start alone clears the flag, before any ad or drawer step.
        start();
        assertFalse(prefs().getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false));

        // Once the flag is cleared, the following start shows the banner again.
        DictionaryActivity again = start();
        loadAds();
        assertEquals(List.of("Ad"), AppTestSupport.visibleTexts(bottomAd(again)));
    }

    // ---- Job 17: ads ----

    @Test
    public void adsAfterConsentShowBannerAtBottomAsSet() {
        previousRun(2).putBoolean("KEY_BANNER_AD_AT_BOTTOM", true).commit();
        DictionaryActivity activity = start();
        loadAds();

        // The banner only appears because the consent manager allows ad requests.
        assertTrue(activity.googleMobileAdsConsentManager.canRequestAds());
        assertEquals(View.VISIBLE, bottomAd(activity).getVisibility());
        assertEquals(List.of("Ad"), AppTestSupport.visibleTexts(bottomAd(activity)));
        // No word has been looked up yet and the ad sits at the bottom, so the word list has no
        // groups at all.
        assertEquals(0, wordList(activity).getExpandableListAdapter().getGroupCount());
        // The consent stand-in needs no privacy options, so the menu does not offer them.
        assertNull(optionsMenu(activity).findItem(R.id.mi_ad_privacy_settings));
    }

    @Test
    public void adsStartOnlyOnceTheAutomaticThemeScreenWasShown() {
        // The first run, its settings dialog done: the automatic theme screen is still to come.
        previousRun(0).putBoolean("KEY_THEME_POPUP_SHOWN", false).commit();
        DictionaryActivity activity = start();
        loadAds();
        // Before the automatic theme screen has been shown, no ad is requested, even after the
        // looper's clock moves on.
        assertNull(activity.adManager);

        // Intents are taken in the order they were started; the ones before the theme screen, such
        // as the TTS data check, are skipped.
        Intent themes = next(activity);
        // If no theme-screen intent is queued, next() returns null and this loop throws a
        // NullPointerException.
        while (!ThemesActivity.class.getName().equals(themes.getComponent() == null ? null : themes.getComponent().getClassName())) {
            themes = next(activity);
        }
        assertTrue(themes.getBooleanExtra("IS_AUTOMATIC", false));
        // Leaving the automatic theme screen with Back is what lets the first activity start its
        // ads.
        Robolectric.buildActivity(ThemesActivity.class, themes).setup().get().onBackPressed();
        loadAds();
        assertEquals(List.of("Ad"), AppTestSupport.visibleTexts(bottomAd(activity)));
    }

    @Test
    public void adsInListAsSetTakeGroupZeroOfTheWordList() {
        previousRun(2).putBoolean("KEY_BANNER_AD_AT_BOTTOM", false).commit();
        DictionaryActivity activity = start();
        loadAds();
        // The list only gets groups after a lookup, and group 0 only holds the ad when the banner
        // is set to show in the list.
        lookUp(activity, "house");

        ExpandableListView list = wordList(activity);
        // Passing null as the convertView makes the adapter build a fresh view for group 0.
        View group0 = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals(R.id.ad_parent_Layout, group0.getId());
        assertEquals(List.of("Ad"), AppTestSupport.visibleTexts(group0));
        // The meanings follow from group 1 on.
        assertEquals(List.of("Definition"), AppTestSupport.visibleTexts(list.getExpandableListAdapter().getGroupView(1, false, null, list)));
        // While the ad is in the list, the bottom container is hidden entirely.
        assertEquals(View.GONE, bottomAd(activity).getVisibility());
    }

    @Test
    public void interstitialShowsAfterLookupOnlyOnce() {
        // The 10th start, none shown before: more than 3 starts since the last interstitial.
        previousRun(9).commit();
        DictionaryActivity activity = start();
        loadAds();
        // The interstitial is loaded during the start, before any lookup.
        assertTrue(activity.adManager.hasLoadedInterstitialAd);

        // Sharing is an action off the main lookup: no interstitial.
        activity.findViewById(R.id.button_share_1).performClick();
        AppTestSupport.settle();
        // The share dialog is closed so that it does not stay the latest dialog for later steps.
        ShadowDialog.getLatestDialog().dismiss();
        // The key is missing, so no interstitial was recorded as shown.
        assertFalse(prefs().contains("KEY_LAST_INTERSTITIAL_SHOWN"));

        lookUp(activity, "house");
        // Shown: the start count is recorded, moved back by min(3, max(3, 10 - 1) - 3) = 3.
        assertEquals(7, prefs().getInt("KEY_LAST_INTERSTITIAL_SHOWN", 0));
        // The shown interstitial is used up, and no new one is loaded before the next lookup.
        assertFalse(activity.adManager.hasLoadedInterstitialAd);

        // The key is removed so that a second showing would write it again; it stays missing, so
        // the interstitial showed only once.
        prefs().edit().remove("KEY_LAST_INTERSTITIAL_SHOWN").commit();
        lookUp(activity, "home");
        assertFalse(prefs().contains("KEY_LAST_INTERSTITIAL_SHOWN"));
    }

    @Test
    public void rewardedAdGivesTwoAdFreeHours() {
        // Rewarded ads are offered after 100 starts, while an interstitial was shown recently.
        previousRun(150).putInt("KEY_LAST_INTERSTITIAL_SHOWN", 150).putBoolean("KEY_SHOWN_INSTALL_APP_REQUEST", true).commit();
        DictionaryActivity activity = start();
        loadAds();
        assertEquals(List.of("Ad"), AppTestSupport.visibleTexts(bottomAd(activity)));

        // The latest dialog at this start is the rewarded offer; the install request was marked as
        // shown so it cannot take the offer's place.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // 120 minutes is the two hours that the reward grants.
        assertTrue(((TextView) offer.findViewById(R.id.tv_message_1)).getText().toString().contains("120"));
        // The expiry must fall within 7200000 ms (2 h) of some moment between this line and the
        // check below.
        long before = System.currentTimeMillis();
        AppTestSupport.clickDialogButton(R.id.button_positive);

        long freeTill = prefs().getLong("KEY_AD_FREE_TIME", 0);
        assertTrue(freeTill >= before + 7200000L && freeTill <= System.currentTimeMillis() + 7200000L);
        assertEquals(List.of(), AppTestSupport.visibleTexts(bottomAd(activity)));

        // Within the two hours a new start shows no banner; the offer to extend comes again.
        DictionaryActivity again = start();
        loadAds();
        assertEquals(List.of(), AppTestSupport.visibleTexts(bottomAd(again)));
        // At this start the offer's text has "120 more", because the current ad-free time is still
        // running.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_1)).getText().toString().contains("120 more"));
    }

    // ---- Issue 3: the drawer ----

    @Test
    public void drawerOpensSelectsChecksAndClosesAndHidesUnavailableRows() {
        previousRun(2).commit();
        DictionaryActivity activity = start();
        loadAds();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The test holds this reference so it can follow the container through opening and closing
        // the drawer.
        View adBox = activity.adContainer;
        assertEquals(View.VISIBLE, adBox.getVisibility());

        openDrawer(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The ad is kept out of sight while the drawer is open.
        assertEquals(View.INVISIBLE, adBox.getVisibility());
        assertTrue(row(activity, R.string.home).isChecked());
        // No vendor autostart screen on this device, so its row is not shown.
        assertNull(row(activity, R.string.autostart_settings));

        // Picking a row closes the drawer, shows the ad again and switches the tab shown in
        // tab_content.
        row(activity, R.string.history).performClick();
        AppTestSupport.settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, adBox.getVisibility());
        // Child 2 of tab_content is the tab that the history row shows.
        assertEquals(2, ((android.widget.ViewAnimator) activity.findViewById(R.id.tab_content)).getDisplayedChild());
        openDrawer(activity);
        // The checked row follows the last pick; home is no longer checked.
        assertTrue(row(activity, R.string.history).isChecked());
        assertFalse(row(activity, R.string.home).isChecked());
    }

    // ---- Job 18: drawer and menu items ----

    @Test
    public void drawerAndMenuItemsFireTheirScreens() {
        // A vendor device with an autostart screen; the 15th start brings the install request.
        ShadowBuild.setManufacturer("Xiaomi");
        previousRun(14).commit();
        DictionaryActivity activity = start();
        // Intents queued by the start are discarded, so next() then returns only those started by
        // the steps below.
        drainStarted(activity);

        // The 15th start shows the install request for another app.
        assertEquals(html(activity, R.string.request_another_app_install_body), dialogText(R.id.tv_message));
        AppTestSupport.clickDialogButton(R.id.button_positive);
        assertEquals("market://details?id=com.smart.puzzle", next(activity).getDataString());

        menuItem(activity, R.id.mi_rate);
        assertEquals(html(activity, R.string.rating_request), dialogText(R.id.tv_message));
        AppTestSupport.clickDialogButton(R.id.button_positive);
        // The rating link opens the store page of this app's own package.
        assertEquals("market://details?id=com.eltefen.it", next(activity).getDataString());
        // After the rating link is followed, the rating request is turned off.
        assertFalse(prefs().getBoolean("KEY_RATING_ENABLED", true));

        menuItem(activity, R.id.mi_share);
        // The share item starts a chooser; the send intent is inside the chooser's EXTRA_INTENT.
        Intent share = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The sharing message is filled with the app's package name.
        assertEquals(String.format(activity.getString(R.string.sharing_message), "com.eltefen.it"),
                share.getStringExtra(Intent.EXTRA_TEXT));

        menuItem(activity, R.id.mi_faq);
        Intent faq = next(activity);
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ page is the asset for the app's language code, it.
        assertEquals("file:///android_asset/faq/it.htm", faq.getStringExtra("URL"));

        drawerItem(activity, R.string.email_me);
        assertEquals(html(activity, R.string.email_message), dialogText(R.id.tv_message));
        AppTestSupport.clickDialogButton(R.id.button_positive);
        // The mail intent is also wrapped in a chooser.
        Intent mail = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.email_address_1), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        drawerItem(activity, R.string.about);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_bottom));
        AppTestSupport.clickDialogButton(R.id.button_positive);

        drawerItem(activity, R.string.copyright);
        assertTrue(dialogText(R.id.tv_message).contains("ACME-LABS"));
        AppTestSupport.clickDialogButton(R.id.button_positive);

        drawerItem(activity, R.string.disclaimer);
        assertEquals(html(activity, R.string.disclaimer_text), dialogText(R.id.tv_message));
        AppTestSupport.clickDialogButton(R.id.button_positive);

        drawerItem(activity, R.string.tts_settings);
        assertEquals("com.android.settings.TTS_SETTINGS", next(activity).getAction());

        drawerItem(activity, R.string.autostart_settings);
        // This row only appears with the manufacturer set above; it opens that vendor's own
        // settings package.
        assertEquals("com.miui.securitycenter", next(activity).getComponent().getPackageName());

        drawerItem(activity, R.string.app_details_settings);
        Intent details = next(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.eltefen.it", details.getDataString());
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        // This is the same default preferences file that AppTestSupport.returningUser writes.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * What a previous run leaves: first-run dialog done (floating icon declined), automatic theme
     * screen and autostart prompt shown, startCount starts, a banner was the last ad format.
     */
    private static SharedPreferences.Editor previousRun(int startCount) {
        // The editor comes back uncommitted, so each test can add its own keys before a single
        // commit.
        return AppTestSupport.returningUser()
                .putBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", true).putInt("KEY_APP_START_COUNTER", startCount)
                .putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", false).putBoolean("KEY_WAS_LAST_SHOWN_AD_NATIVE", false);
    }

    private static DictionaryActivity start() {
        // Each call builds a new activity over the same preferences, which is how a test makes a
        // second start.
        return AppTestSupport.startApp(AppTestSupport.launchIntent(null)).get();
    }

    /** Lets the ad requests answer (they take a second of the looper's clock). */
    private static void loadAds() {
        // Moving the clock 2 s passes the ad requests' one-second delay; settle() then lets their
        // results reach the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.settle();
    }

    /** The ad container at the bottom of activity_main, under the tabs. */
    private static ViewGroup bottomAd(DictionaryActivity activity) {
        // This depends on the layout of activity_main: the ad container is the sibling at index 1
        // of tab_content's parent.
        ViewGroup column = (ViewGroup) activity.findViewById(R.id.tab_content).getParent();
        return (ViewGroup) column.getChildAt(1);
    }

    private static ExpandableListView wordList(DictionaryActivity activity) {
        return activity.findViewById(R.id.expandable_list_view);
    }

    /** Types the word into the search field and presses the keyboard's search key. */
    private static void lookUp(DictionaryActivity activity, String word) {
        TextView field = activity.findViewById(R.id.input_text_view);
        field.setText(word);
        // The search key goes through the editor-action path, just as it does from the keyboard.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // More than one group is required, because with the ad in the list group 0 is only the ad.
        AppTestSupport.waitFor(() -> wordList(activity).getExpandableListAdapter().getGroupCount() > 1);
        AppTestSupport.settle();
    }

    /** Taps the toolbar's navigation (hamburger) button. */
    private static void openDrawer(DictionaryActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton in the toolbar is clicked; the navigation button is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AppTestSupport.settle();
    }

    /** The drawer's row with the title, or null when no such row is shown. */
    private static CheckedTextView row(DictionaryActivity activity, int titleRes) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        return findRow(navigationView, activity.getString(titleRes));
    }

    private static CheckedTextView findRow(View view, String title) {
        // contentEquals is used because the row's text may be a styled CharSequence rather than a
        // String.
        if (view instanceof CheckedTextView && title.contentEquals(((CheckedTextView) view).getText())) {
            return (CheckedTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckedTextView found = findRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void drawerItem(DictionaryActivity activity, int titleRes) {
        openDrawer(activity);
        // Throws a NullPointerException if the row is not shown.
        row(activity, titleRes).performClick();
        AppTestSupport.settle();
    }

    private static Menu optionsMenu(DictionaryActivity activity) {
        // The menu is rebuilt first, so items hidden by a purchase made in the meantime are gone.
        activity.invalidateOptionsMenu();
        AppTestSupport.settle();
        return shadowOf(activity).getOptionsMenu();
    }

    private static void menuItem(DictionaryActivity activity, int id) {
        // The item goes straight to the activity's handler, with no view click; a missing id
        // passes null.
        activity.onOptionsItemSelected(optionsMenu(activity).findItem(id));
        AppTestSupport.settle();
    }

    private static String dialogText(int id) {
        // Only the latest dialog is read; a dialog shown earlier and still open is not seen.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static String html(DictionaryActivity activity, int res) {
        // The text is compared with the string's HTML converted to plain text, as the dialog shows
        // it.
        return Html.fromHtml(activity.getString(res), Html.FROM_HTML_MODE_LEGACY).toString();
    }

    private static Intent next(DictionaryActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void drainStarted(DictionaryActivity activity) {
        // Each call removes one started intent, until none are left.
        while (next(activity) != null) {
            // the start's own requests (TTS data check)
        }
    }
}
