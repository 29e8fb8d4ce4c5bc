/*
 * Hosts the whole dictionary UI in one activity. onCreate reads preferences, fonts, colours and
 * script handling from the language suffix of the package name, wires the drawer, toolbar and
 * billing, then posts a permission check; the end of that check starts database setup on a
 * background task. When setup finishes it builds the six tab pages, runs first-run popups, turns
 * any shared text into a search and sets isExitingOk, which gates back navigation and the theme
 * screen. Tab pages are driven by lazily created root managers that receive preference changes and
 * broadcasts from here. Ads, purchases, file or Drive backups and version checks hang off menu and
 * drawer actions.
 */
package com.eltefen.it;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalnotor.adapters.ShareCopyAdapter;
import com.zalnotor.adapters.WDELAdapter;
import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.db.DatabaseHelper;
import com.zalnotor.languagehandlers.ArabicFarsiUrduGlyphUtils;
import com.zalnotor.languagehandlers.ArabicHandler;
import com.zalnotor.languagehandlers.BanglaHandler;
import com.zalnotor.languagehandlers.GujratiHandler;
import com.zalnotor.languagehandlers.HebrewHandler;
import com.zalnotor.languagehandlers.HindiHandler;
import com.zalnotor.languagehandlers.MarathiHandler;
import com.zalnotor.languagehandlers.StringHandler;
import com.zalnotor.languagehandlers.TamilHandler;
import com.zalnotor.listeners.ActivityResultListener;
import com.zalnotor.utils.AdManager;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.FontsOverride;
import com.zalnotor.utils.GoogleMobileAdsConsentManager;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.TTSUtils;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.TabRootManager;
import com.custom.tab.AbstractTabActivity;
import com.custom.tab.AbstractTabRootManager;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DictionaryActivity extends AbstractTabActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Runtime permissions asked for on API 33 and later. Below that level the general permission
     * list is always empty, so checkAndRequestGeneralPermissions goes straight to database setup.
     */
    public static final String[] SDK_33_PERMISSIONS = {"android.permission.POST_NOTIFICATIONS"};
    /**
     * App start counts at which manageAutoPopups offers the rating dialog, as long as
     * KEY_RATING_ENABLED is still true. A count of 20 matches the first entry; a count of 21
     * matches none and shows no rating prompt.
     */
    public static final int[] RATING_PROMPT_INDEXES = {20, 40};
    /**
     * Toolbar titles per tab, where the array position is the tab index used by onTabTapped, both
     * menus and tabRootManagers. Its six entries fix the valid tab range as 0 to 5, and addTabs
     * builds one page per entry.
     */
    public static final int[] TITLE_IDS = {R.string.home, R.string.favorites, R.string.history, R.string.games, R.string.settings
            , R.string.add_or_edit_words};

    /**
     * Two-way lookup filled by DatabaseAccessor.initTypeMapping together with PS_VALUES and
     * PS_IDS. getForwordMappingValue reads this map by id and getReverseMappingValue reads PSToIDS
     * by string. If IDSToPS is still empty after setup, onPostExecute rebuilds the database
     * through resetDatabase.
     */
    public final SparseArray IDSToPS = new SparseArray();
    public final Map PSToIDS = new HashMap();
    public final List PS_VALUES = new ArrayList();
    public final List PS_IDS = new ArrayList();
    /**
     * Request count per permission, stored as a decimal string and read back through
     * Utils.getIntValue. A permission is requested at most twice per activity instance; after that
     * the check routines stop asking and carry on.
     */
    public final Map PERMISSION_REQCOUNT = new HashMap();
    /**
     * One ViewAnimator page per tab, added in order by addTabs so that list position, child index
     * in tabContentConatiner and tab number all agree. closeAll clears it.
     */
    public final List tabContents = new ArrayList();
    /**
     * Tab root managers keyed by tab index, created the first time a tab is shown. Preference
     * changes and broadcasts reach only managers that already exist, which is why callers switch
     * to tab 0 before broadcasting a search.
     */
    public final SparseArray tabRootManagers = new SparseArray();
    public int keyboardHeight;
    /**
     * Display and behaviour flags loaded from preferences in onCreate. Most of their setters
     * change only the field, so such a change lasts until the next creation; the exceptions are
     * setters that also commit, such as setWordAdded.
     */
    public boolean showAntonyms, showExample, showDef, isHistoryChanged, enableLinks, isCompactDesign,
            showUnderline, isWordAdded, isDontPopupKeyboardRequestPending, isAdPlaceInList,
            isOtherTabInitialized, isCharsetSimilarToEnglish, useDefaultFontForOtherLanguage,
            isOtherLanguageSupportedByDevice, isOCREnabled;
    public boolean showAddedWordInWordSuggestion;
    public int screenWidth;
    public int screenHeight;
    public SharedPreferences sharedPreferences;
    public ViewAnimator mainViewAnimator, tabContentConatiner;
    public View tabHeaderContainer;
    public TTSUtils ttsUtils;
    public LinearLayout adContainer;
    public AdManager adManager;
    /**
     * Visibility the ad container had when the drawer opened, restored when the drawer closes.
     * Setting it to GONE keeps ads hidden after the next close once ads are switched off.
     */
    public int adContainerVisibility;
    public String languageCode;
    public StringHandler stringHandler;
    public Typeface toTypeface, robotoCondensedLightTypeface, robotoRegularTypeface, robotoLightTypeface;
    public int gravity;
    public boolean showPhoneticsSymbol, isHeavyVersion;
    // Read by the thread that waits to open the theme screen, so each write is seen there at once.
    public volatile boolean isExitingOk;
    /**
     * Text sizes in pixels, computed by initEngFontSize and initOtherFontSize from dimension
     * resources and stored scale factors.
     */
    public float engFontSize, otherFontSize;
    public boolean isFloatingIconEnabled;
    public int appStartCount;
    public boolean showBuiltinKeyboardPopup;
    public int selectedKeyboardIndex;
    public int maxDropdownHeight;
    /**
     * Index of the visible tab. It stays -1 until onTabTapped first runs, and finish() uses it to
     * look up the back handler of the current tab.
     */
    public int currentSelectedTab = -1;
    public int maximimNumberOfHistoryEntries;
    public View mainView, ocrButton;
    public LayoutInflater layoutInflater;
    /**
     * Theme index from ThemeUtils. setColors, initColors, the background drawable and the
     * light-theme checks all key off this value.
     */
    public int backgroundIndex;
    public int backgroundType;
    public int mainTextColor, secondaryTextColor, linkTextColor, correnctTextColor, wrongTextColor;
    public int colorButtonImageNormal, colorButtonImagePressed, colorHomeOtherIcon, colorTitleIconAndText, colorTitleIconBg;
    public boolean isShowingSettings = false;
    public int numberOfWordsInSuggestion;
    public boolean isAdActive = false;
    public boolean isDrawerVisible;
    public DrawerLayout drawer = null;
    public NavigationView navigationView = null;
    public String packageName;
    public TextView progressMessageView;
    public Intent imageCaptureIntent;
    public WDELAdapter wdelAdapter;
    public BillingClient billingClient;
    public boolean keepScreenOn;
    public boolean isBuiltInKeyboardAvailble;
    public GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Set by onStop and cleared by onStart, so the database is reopened only on a restart that
     * follows a stop. The first start does not reopen it here; initilizeDatabase opens it instead.
     */
    public boolean isStoppedCalled;
    public final Executor mExecutor = Executors.newSingleThreadExecutor();
    public Drive mDriveService;
    /**
     * Chooses the branch handleSignInResult takes after authorization: true uploads a backup to
     * Drive, false lists stored backups for restoring. The drawer handler sets it before each
     * authorization request.
     */
    public boolean driveBackupMode = false;
    public ActivityResultLauncher generalActivityResultLauncher;
    public DatabaseAccessor databaseAccessor;
    /**
     * The single listener that generalActivityResultLauncher forwards results to. Each
     * launchGeneralActivityResult or launchCameraActivityResult call replaces it, so only the most
     * recent request reaches its own handler.
     */
    public ActivityResultListener activityResultListener;
    /**
     * Registered in a field initialiser, so registration happens while the activity is constructed
     * and before it starts, as the Activity Result API requires. It receives the consent screen
     * result started by driveBackupOrRestore.
     */
    public final ActivityResultLauncher authorizationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                // On success the returned intent is turned back into an AuthorizationResult for
                // handleSignInResult. A cancel or a failure only shows a message and starts no
                // Drive work.
                if (result.getResultCode() == RESULT_OK) {
                    Utils.show("Authorization was successful");
                    try {
                        handleSignInResult(Identity.getAuthorizationClient(DictionaryActivity.this).getAuthorizationResultFromIntent(result.getData()));
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                } else {
                    Utils.show("Authorization failed or was canceled");
                }
            }
    );

    /**
     * Order matters in this method. Preferences, colours and the font override are set before
     * super.onCreate and before the main layout is inflated. The drawer and toolbar are wired
     * before setContentView, and the permission check is posted so that it runs after onCreate
     * returns. The body is one outer try block, so a failure at any step skips every later step
     * and is only reported through Utils.show.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            isExitingOk = false;
            isHistoryChanged = false;
            isOtherTabInitialized = false;
            isDontPopupKeyboardRequestPending = false;
            isStoppedCalled = false;
            packageName = getPackageName();
            // The edition and language come from the package name. The last segment is the
            // language code, for example "com.eltefen.it" gives "it". Many checks below match
            // the package name by suffix.
            isHeavyVersion = packageName.contains(".hdictionary.");
            languageCode = packageName.substring(packageName.lastIndexOf(".") + 1);
            isOtherLanguageSupportedByDevice = Utils.isLanguageSupportedByDevice(languageCode);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            ttsUtils = new TTSUtils(this, languageCode, sharedPreferences);
            // Defaults used when no value is stored yet: five suggestions, screen kept on, and the
            // floating-icon default taken from Constants.
            numberOfWordsInSuggestion = sharedPreferences.getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", 5);
            keepScreenOn = sharedPreferences.getBoolean("KEY_KEEP_SCREEN_ON", true);
            isFloatingIconEnabled = sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
            // The start counter is incremented and committed on every creation. A stored 19
            // becomes 20 here, which matches RATING_PROMPT_INDEXES in manageAutoPopups; any count
            // above 1 also makes finish() eligible to show the one-time ad notice.
            appStartCount = sharedPreferences.getInt("KEY_APP_START_COUNTER", 0) + 1;
            sharedPreferences.edit().putInt("KEY_APP_START_COUNTER", appStartCount).commit();
            showPhoneticsSymbol = sharedPreferences.getBoolean("KEY_PHONETICS_SYMBOL_ON_OFF", false);
            showAntonyms = sharedPreferences.getBoolean("KEY_ANTONYM_ON_OFF", true);
            showExample = sharedPreferences.getBoolean("KEY_EXAMPLE_ON_OFF", true);
            showBuiltinKeyboardPopup = sharedPreferences.getBoolean("KEY_SHOW_BUILTIN_KEYBOARD", true);
            selectedKeyboardIndex = sharedPreferences.getInt("KEY_SELECTED_KEYBOARD_INDEX", 2);
            showDef = sharedPreferences.getBoolean("KEY_DEF_ON_OFF", true);
            isWordAdded = sharedPreferences.getBoolean("KEY_IS_WORD_ADDED", false);
            // Added words appear in suggestions by default only after the user has added one. When
            // this key was never written, the stored isWordAdded flag is used as the fallback
            // value.
            showAddedWordInWordSuggestion = sharedPreferences.getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", isWordAdded);
            enableLinks = sharedPreferences.getBoolean("KEY_ENABLE_LINKS", true);
            showUnderline = sharedPreferences.getBoolean("KEY_SHOW_UNDERLINE", false);
            isCompactDesign = Utils.isCompact(this, sharedPreferences);
            // Banner placement. With no stored choice the banner stays in the bottom layout. A
            // stored false for the bottom key puts the banner inside the word list through
            // wdelAdapter, and a stored true keeps it at the bottom.
            if (sharedPreferences.contains("KEY_BANNER_AD_AT_BOTTOM")) {
                isAdPlaceInList = !sharedPreferences.getBoolean("KEY_BANNER_AD_AT_BOTTOM", false);
            } else {
                isAdPlaceInList = false;
            }
            // When the device supports the language, its system font is the default choice. This
            // flag later decides between Typeface.DEFAULT and the bundled typeface.ttf, and
            // whether a string handler is chosen at all.
            useDefaultFontForOtherLanguage = sharedPreferences.getBoolean("KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE", isOtherLanguageSupportedByDevice);
            backgroundType = sharedPreferences.getInt("KEY_BACKGROUND_TYPE", 0);
            backgroundIndex = ThemeUtils.getBackgroundIndex(this, sharedPreferences);
            // Text colours come from setColors and icon colours from initColors, both keyed by the
            // same background index. A new theme index therefore has to be added to both methods.
            setColors(backgroundIndex);
            initColors();
            isOCREnabled = sharedPreferences.getBoolean("KEY_ENABLE_OCR", true);
            robotoCondensedLightTypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
            robotoRegularTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
            robotoLightTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
            // Font choice is stored as an int with default 3. Value 1 keeps the system default, 0
            // loads century_gothic.ttf, 3 uses Roboto Light, 4 uses Roboto Regular, and any other
            // value, such as 2, uses Roboto Condensed Light. FontsOverride swaps the MONOSPACE
            // typeface before the main layout is inflated below.
            int appFont = sharedPreferences.getInt("KEY_APP_FONT", 3);
            if (appFont == 1) {
                FontsOverride.setDefaultFont(this, "MONOSPACE", Typeface.DEFAULT);
            } else if (appFont == 0) {
                FontsOverride.setDefaultFont(this, "MONOSPACE", Typeface.createFromAsset(getAssets(), "century_gothic.ttf"));
            } else if (appFont == 3) {
                FontsOverride.setDefaultFont(this, "MONOSPACE", robotoLightTypeface);
            } else if (appFont == 4) {
                FontsOverride.setDefaultFont(this, "MONOSPACE", robotoRegularTypeface);
            } else {
                FontsOverride.setDefaultFont(this, "MONOSPACE", robotoCondensedLightTypeface);
            }
            super.onCreate(savedInstanceState);
            mainView = getLayoutInflater().inflate(R.layout.activity_main, null);
            // One shared launcher serves settings screens, the camera and the document pickers.
            // Each result goes to whatever activityResultListener holds at the moment it arrives,
            // and exceptions thrown by that listener are caught here.
            generalActivityResultLauncher = Utils.getActivityResultLauncher(this, new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        if (activityResultListener != null) {
                            activityResultListener.onActivityResult(result.getResultCode(), result.getData());
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            try {
                final Toolbar toolbar = mainView.findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                drawer = mainView.findViewById(R.id.drawer_layout);
                // The toggle links the toolbar's home button to the drawer. The keyboard is hidden
                // as soon as the drawer starts settling. Open and close events also hide or
                // restore the ad container through setAdContainerVisibility.
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                        R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                    @Override
                    public void onDrawerStateChanged(int newState) {
                        if (newState == DrawerLayout.STATE_SETTLING) {
                            Utils.hideKeyboard(DictionaryActivity.this);
                        }
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        isDrawerVisible = true;
                        setAdContainerVisibility();
                        super.onDrawerOpened(drawerView);
                    }

                    @Override
                    public void onDrawerClosed(View view) {
                        isDrawerVisible = false;
                        setAdContainerVisibility();
                        super.onDrawerClosed(view);
                    }
                };
                drawer.addDrawerListener(toggle);
                toggle.syncState();
                navigationView = mainView.findViewById(R.id.nav_view);
                navigationView.setNavigationItemSelectedListener(this);
                try {
                    ThemeUtils.setNavigationViewTitleAndDrawerTitleColor(this, toolbar, getSupportActionBar(),
                            navigationView, getWindow(), backgroundIndex, colorTitleIconAndText);
                } catch (Exception e) {
                    Utils.show(e);
                }
                try {
                    // Reads the toolbar's private mTitleTextView by reflection so that a long
                    // title scrolls as a marquee. Focus, selection and single-line mode are all
                    // needed for the marquee to run, and it repeats twice. If the field is absent,
                    // the exception is caught and the title stays static.
                    Field field = toolbar.getClass().getDeclaredField("mTitleTextView");
                    field.setAccessible(true);
                    TextView mTitleTextView = (TextView) field.get(toolbar);
                    mTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    mTitleTextView.setFocusable(true);
                    mTitleTextView.setFocusableInTouchMode(true);
                    mTitleTextView.requestFocus();
                    mTitleTextView.setSingleLine(true);
                    mTitleTextView.setSelected(true);
                    mTitleTextView.setMarqueeRepeatLimit(2);
                } catch (Exception e) {
                    Utils.show(e);
                }
                // Drawer entries are hidden rather than removed when they cannot apply: no
                // autostart component is known, this package has no Drive support, or ad removal
                // is already bought.
                if (Utils.getComponentName() == null) {
                    navigationView.getMenu().findItem(R.id.nav_autostart_settings).setVisible(false);
                }
                boolean doesGDriveSupported = Constants.isGDriveSupported(packageName);
                if (!doesGDriveSupported) {
                    navigationView.getMenu().findItem(R.id.nav_backup_in_google_drive).setVisible(false);
                    navigationView.getMenu().findItem(R.id.nav_restore_from_google_drive).setVisible(false);
                }
                boolean isPurchased = Utils.isPurchased(getSharedPreferences());
                if (isPurchased) {
                    navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(false);
                }
            } catch (Exception e) {
                Utils.show(e);
            }
            try {
                setTheme(ThemeUtils.getThemeResource(backgroundIndex));
            } catch (Exception e) {
                Utils.show(e);
            }
            setContentView(mainView);
            try {
                // Initial screen size in pixels, taken from the display metrics.
                // onConfigurationChanged refreshes both values from the display later.
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            } catch (Exception e) {
                Utils.show(e);
            }
            // The built-in keyboard area is counted as four key rows. A 50-pixel key_height gives
            // 200 pixels, which maxDropdownHeight subtracts below.
            keyboardHeight = getResources().getDimensionPixelSize(R.dimen.key_height) * 4;
            maximimNumberOfHistoryEntries = sharedPreferences.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", 10000);
            // toTypeface is still null on a fresh creation, so this block always runs once. With
            // the device font, only the typeface is set and stringHandler stays null, so
            // getFormattedString and formatInput return text unchanged. Otherwise the listed
            // script suffixes get the bundled typeface.ttf, and some of them also get a shaping
            // handler.
            if (toTypeface == null) {
                if (useDefaultFontForOtherLanguage) {
                    toTypeface = Typeface.DEFAULT;
                } else {
                    if (packageName.endsWith(".ar") || packageName.endsWith(".ps") || packageName.endsWith(".fa")
                            || packageName.endsWith(".he") || packageName.endsWith(".bn") || packageName.endsWith(".gu")
                            || packageName.endsWith(".ta") || packageName.endsWith(".te") || packageName.endsWith(".kn")
                            || packageName.endsWith(".ur") || packageName.endsWith(".ka") || packageName.endsWith(".th")
                            || packageName.endsWith(".ne") || packageName.endsWith(".pa") || packageName.endsWith(".km")
                            || packageName.endsWith(".lo") || packageName.endsWith(".my") || packageName.endsWith(".ml")
                            || packageName.endsWith(".hy") || packageName.endsWith(".mr") || packageName.endsWith(".hi")) {
                        toTypeface = Typeface.createFromAsset(getAssets(), "typeface.ttf");
                    } else {
                        toTypeface = Typeface.DEFAULT;
                    }
                    // Handler chosen by suffix: .ar and .ps share ArabicHandler, .ur and .fa share
                    // ArabicFarsiUrduGlyphUtils, and .he, .bn, .hi, .mr, .gu and .ta each have
                    // their own. Any other suffix leaves stringHandler null, even when
                    // typeface.ttf is used.
                    if (packageName.endsWith(".ar")) {
                        stringHandler = new ArabicHandler();
                    } else if (packageName.endsWith(".ps")) {
                        stringHandler = new ArabicHandler();
                    } else if (packageName.endsWith(".he")) {
                        stringHandler = new HebrewHandler();
                    } else if (packageName.endsWith(".bn")) {
                        stringHandler = new BanglaHandler();
                    } else if (packageName.endsWith(".hi")) {
                        stringHandler = new HindiHandler();
                    } else if (packageName.endsWith(".mr")) {
                        stringHandler = new MarathiHandler();
                    } else if (packageName.endsWith(".ur")) {
                        stringHandler = new ArabicFarsiUrduGlyphUtils();
                    } else if (packageName.endsWith(".gu")) {
                        stringHandler = new GujratiHandler();
                    } else if (packageName.endsWith(".ta")) {
                        stringHandler = new TamilHandler();
                    } else if (packageName.endsWith(".fa")) {
                        stringHandler = new ArabicFarsiUrduGlyphUtils();
                    }
                }
            }
            // Right-to-left scripts align text to the right and every other language aligns left;
            // both are centred vertically. getGravity hands this value to the views.
            if (packageName.endsWith(".ar") || packageName.endsWith(".ps") || packageName.endsWith(".fa")
                    || packageName.endsWith(".he") || packageName.endsWith(".ur")) {
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            } else {
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            }
            // Marks languages whose package suffix appears in Constants.ENGLISH_LIKE_CHAR_SET. The
            // loop stops at the first match.
            for (int i = 0; i < Constants.ENGLISH_LIKE_CHAR_SET.length; i++) {
                if (packageName.endsWith(Constants.ENGLISH_LIKE_CHAR_SET[i])) {
                    isCharsetSimilarToEnglish = true;
                    break;
                }
            }
            if (Build.VERSION.SDK_INT <= 50) {
                for (int i = 0; i < Constants.BUILT_IN_KEYBOARD.length; i++) {
                    if (packageName.endsWith(Constants.BUILT_IN_KEYBOARD[i])) {
                        isBuiltInKeyboardAvailble = true;
                        break;
                    }
                }
            }
            // Both font sizes depend on packageName and on getSharedPreferences(), so they are
            // computed only after both are set.
            initOtherFontSize();
            initEngFontSize();
            mainViewAnimator = findViewById(R.id.main_view_flipper);
            progressMessageView = findViewById(R.id.progress_message_view);
            layoutInflater = LayoutInflater.from(DictionaryActivity.this);
            tabHeaderContainer = findViewById(R.id.tab_header_container);
            tabContentConatiner = findViewById(R.id.tab_content);
            try {
                // Height left for dropdowns: screen height minus 1.75 header heights, the keyboard
                // area and a small native-ad template height. For example, 2000 − (1.75 × 100 +
                // 200 + 150) = 1475 pixels.
                maxDropdownHeight = screenHeight - (int) (1.75f * tabHeaderContainer.getHeight() +
                        keyboardHeight + getResources().getDimension(com.google.android.ads.nativetemplates.R.dimen.gnt_height_sm));
            } catch (Exception e) {
                Utils.show(e);
            }
            try {
                // Background type 0 uses the theme's drawable. Type 1 uses bg.png, saved by
                // setBackgroundImage in the database directory; if that file is missing, no
                // background is set.
                if (backgroundType == 0) {
                    mainViewAnimator.setBackgroundResource(ThemeUtils.getBackgroundRes(backgroundIndex));
                } else if (backgroundType == 1) {
                    File bgImgFile = getDatabasePath("bg.png");
                    if (bgImgFile != null && bgImgFile.exists()) {
                        setMainViewAnimatorBg(BitmapFactory.decodeFile(bgImgFile.getAbsolutePath()));
                    }
                }
            } catch (Exception e) {
                Utils.show(e);
            }
            if (keepScreenOn) {
                keepScreenOn(keepScreenOn);
            }
            // Ads and the version check start here only once the theme popup has been shown.
            // Before that, handleAds runs only when KEY_HANDLE_ADS changes, through
            // onSharedPreferenceChanged.
            if (sharedPreferences.getBoolean("KEY_THEME_POPUP_SHOWN", false)) {
                handleAds();
            }
            // Posted rather than called directly, so the permission flow starts after onCreate
            // returns. The end of that flow is what starts database setup.
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    checkAndRequestGeneralPermissions();
                }
            });
            try {
                // Both billing listeners below handle a purchase list the same way. Each purchase
                // goes to handlePurchase, and an empty list clears the stored purchase flag, which
                // onSharedPreferenceChanged then reacts to. A canceled purchase flow also clears
                // the flag, and any other error only shows a toast.
                final SharedPreferences tmpPrefs = sharedPreferences;
                // Pending one-time purchases are enabled on the client. handlePurchase treats the
                // PENDING state as not yet bought.
                billingClient = BillingClient.newBuilder(DictionaryActivity.this)
                        .setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, List list) {
                                try {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        if (list != null) {
                                            if (list.size() > 0) {
                                                for (Object o : list) {
                                                    Purchase purchase = (Purchase) o;
                                                    handlePurchase(purchase, tmpPrefs);
                                                }
                                            } else {
                                                if (tmpPrefs.getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false)) {
                                                    tmpPrefs.edit().putBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false).commit();
                                                }
                                                Utils.show("NO PURCHASES");
                                            }
                                        }
                                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                        if (tmpPrefs.getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false)) {
                                            tmpPrefs.edit().putBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false).commit();
                                        }
                                        Utils.show("CANCELED");
                                    } else {
                                        Toast.makeText(DictionaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Utils.showAlertMessage(DictionaryActivity.this, Utils.getException(e));
                                }
                            }
                        }).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
                // After a successful connection, the owned in-app purchases are queried once. This
                // brings the stored flag in line with what the store reports at each start.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            try {
                                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                                        if (list != null) {
                                            try {
                                                if (list.size() > 0) {
                                                    for (Object o : list) {
                                                        Purchase purchase = (Purchase) o;
                                                        handlePurchase(purchase, tmpPrefs);
                                                    }
                                                } else {
                                                    if (tmpPrefs.getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false)) {
                                                        tmpPrefs.edit().putBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false).commit();
                                                    }
                                                    Utils.show("NO PURCHASES");
                                                }
                                            } catch (Exception e) {
                                                Utils.show(e);
                                            }
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Utils.show(e);
                            }
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            } catch (Exception e) {
                Utils.show(e);
            }
            Utils.startWorkManager(this, sharedPreferences);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Driven by the drawer toggle. On open it saves the current visibility and makes the ad
     * container invisible; on close it restores the saved value. It does nothing until showAds has
     * found the ad container.
     */
    public final void setAdContainerVisibility() {
        try {
            if (adContainer != null) {
                if (isDrawerVisible) {
                    adContainerVisibility = adContainer.getVisibility();
                    adContainer.setVisibility(View.INVISIBLE);
                } else {
                    adContainer.setVisibility(adContainerVisibility);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Ads run only when the device is online and ad removal has not been bought. The version check
     * runs in both cases, with the online state deciding whether it may fetch.
     */
    public final void handleAds() {
        try {
            boolean isOnline = Utils.isDeviceOnline(DictionaryActivity.this);
            boolean isPurchased = Utils.isPurchased(sharedPreferences);
            isAdActive = isOnline && !isPurchased;
            if (isAdActive) {
                manageAds();
            }
            checkVersion(isOnline);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Picks five icon colour resources for the current theme index. Any index not listed, such as
     * 0, falls back to the default set. The resources are then resolved once into the colour
     * fields used by menus and buttons.
     */
    public final void initColors() {
        try {
            int backgrounButtonImageNormal = R.color.default_button_image_normal;
            int backgrounButtonImagePressed = R.color.default_button_image_pressed;
            int backgrounTitleIconAndText = R.color.default_title_icon_and_text;
            int backgrounHomeOtherIcon = R.color.default_home_other_icon;
            int backgrounTitleIconBg = R.color.default_title_icon_bg;
            if (backgroundIndex == 14) {
                backgrounButtonImageNormal = R.color.dp1_button_image_normal;
                backgrounButtonImagePressed = R.color.dp1_button_image_pressed;
                backgrounTitleIconAndText = R.color.dp1_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.dp1_home_other_icon;
                backgrounTitleIconBg = R.color.dp1_title_icon_bg;
            } else if (backgroundIndex == 16) {
                backgrounButtonImageNormal = R.color.dp2_button_image_normal;
                backgrounButtonImagePressed = R.color.dp2_button_image_pressed;
                backgrounTitleIconAndText = R.color.dp2_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.dp2_home_other_icon;
                backgrounTitleIconBg = R.color.dp2_title_icon_bg;
            } else if (backgroundIndex == 18) {
                backgrounButtonImageNormal = R.color.dark1_button_image_normal;
                backgrounButtonImagePressed = R.color.dark1_button_image_pressed;
                backgrounTitleIconAndText = R.color.dark1_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.dark1_home_other_icon;
                backgrounTitleIconBg = R.color.dark1_title_icon_bg;
            } else if (backgroundIndex == 20) {
                backgrounButtonImageNormal = R.color.dark2_button_image_normal;
                backgrounButtonImagePressed = R.color.dark2_button_image_pressed;
                backgrounTitleIconAndText = R.color.dark2_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.dark2_home_other_icon;
                backgrounTitleIconBg = R.color.dark2_title_icon_bg;
            } else if (backgroundIndex == 22) {
                backgrounButtonImageNormal = R.color.dark3_button_image_normal;
                backgrounButtonImagePressed = R.color.dark3_button_image_pressed;
                backgrounTitleIconAndText = R.color.dark3_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.dark3_home_other_icon;
                backgrounTitleIconBg = R.color.dark3_title_icon_bg;
            } else if (backgroundIndex == 15) {
                backgrounButtonImageNormal = R.color.lp1_button_image_normal;
                backgrounButtonImagePressed = R.color.lp1_button_image_pressed;
                backgrounTitleIconAndText = R.color.lp1_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.lp1_home_other_icon;
                backgrounTitleIconBg = R.color.lp1_title_icon_bg;
            } else if (backgroundIndex == 17) {
                backgrounButtonImageNormal = R.color.lp2_button_image_normal;
                backgrounButtonImagePressed = R.color.lp2_button_image_pressed;
                backgrounTitleIconAndText = R.color.lp2_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.lp2_home_other_icon;
                backgrounTitleIconBg = R.color.lp2_title_icon_bg;
            } else if (backgroundIndex == 19) {
                backgrounButtonImageNormal = R.color.light1_button_image_normal;
                backgrounButtonImagePressed = R.color.light1_button_image_pressed;
                backgrounTitleIconAndText = R.color.light1_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.light1_home_other_icon;
                backgrounTitleIconBg = R.color.light1_title_icon_bg;
            } else if (backgroundIndex == 21) {
                backgrounButtonImageNormal = R.color.light2_button_image_normal;
                backgrounButtonImagePressed = R.color.light2_button_image_pressed;
                backgrounTitleIconAndText = R.color.light2_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.light2_home_other_icon;
                backgrounTitleIconBg = R.color.light2_title_icon_bg;
            } else if (backgroundIndex == 23) {
                backgrounButtonImageNormal = R.color.light3_button_image_normal;
                backgrounButtonImagePressed = R.color.light3_button_image_pressed;
                backgrounTitleIconAndText = R.color.light3_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.light3_home_other_icon;
                backgrounTitleIconBg = R.color.light3_title_icon_bg;
            } else if (backgroundIndex == 24) {
                backgrounButtonImageNormal = R.color.light4_button_image_normal;
                backgrounButtonImagePressed = R.color.light4_button_image_pressed;
                backgrounTitleIconAndText = R.color.light4_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.light4_home_other_icon;
                backgrounTitleIconBg = R.color.light4_title_icon_bg;
            } else if (backgroundIndex == 25) {
                backgrounButtonImageNormal = R.color.light5_button_image_normal;
                backgrounButtonImagePressed = R.color.light5_button_image_pressed;
                backgrounTitleIconAndText = R.color.light5_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.light5_home_other_icon;
                backgrounTitleIconBg = R.color.light5_title_icon_bg;
            } else if (backgroundIndex == 26) {
                backgrounButtonImageNormal = R.color.light6_button_image_normal;
                backgrounButtonImagePressed = R.color.light6_button_image_pressed;
                backgrounTitleIconAndText = R.color.light6_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.light6_home_other_icon;
                backgrounTitleIconBg = R.color.light6_title_icon_bg;
            } else if (backgroundIndex == 27) {
                backgrounButtonImageNormal = R.color.light7_button_image_normal;
                backgrounButtonImagePressed = R.color.light7_button_image_pressed;
                backgrounTitleIconAndText = R.color.light7_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.light7_home_other_icon;
                backgrounTitleIconBg = R.color.light7_title_icon_bg;
            } else if (backgroundIndex == 28) {
                backgrounButtonImageNormal = R.color.light8_button_image_normal;
                backgrounButtonImagePressed = R.color.light8_button_image_pressed;
                backgrounTitleIconAndText = R.color.light8_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.light8_home_other_icon;
                backgrounTitleIconBg = R.color.light8_title_icon_bg;
            } else if (backgroundIndex == 29) {
                backgrounButtonImageNormal = R.color.light9_button_image_normal;
                backgrounButtonImagePressed = R.color.light9_button_image_pressed;
                backgrounTitleIconAndText = R.color.light9_title_icon_and_text;
                backgrounHomeOtherIcon = R.color.light9_home_other_icon;
                backgrounTitleIconBg = R.color.light9_title_icon_bg;
            }
            colorButtonImageNormal = Utils.getCColor(this, backgrounButtonImageNormal);
            colorButtonImagePressed = Utils.getCColor(this, backgrounButtonImagePressed);
            colorTitleIconAndText = Utils.getCColor(this, backgrounTitleIconAndText);
            colorHomeOtherIcon = Utils.getCColor(this, backgrounHomeOtherIcon);
            colorTitleIconBg = Utils.getCColor(this, backgrounTitleIconBg);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Creates the AdManager only once; later calls do nothing while it exists, so the two showAds
     * calls in manageAds never load ads twice. When a banner loads, it goes into a list container
     * handed to wdelAdapter or into the layout's bottom container, on a light or dark grey
     * backdrop, and the drawer state is then reapplied.
     */
    public final void showAds() {
        try {
            if (adManager == null) {
                adManager = new AdManager(this, new AdManager.OnAdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        try {
                            if (adManager.isBannerAdLoaded()) {
                                boolean isCompact = isCompact();
                                int backgroundColor = isLightTheme() ? 0xFFE0E0E0 : Color.DKGRAY;
                                // The banner goes into the list only when list placement was
                                // chosen and a list adapter has registered through setWdelAdapter.
                                // Otherwise it uses the activity's own ad_parent_Layout.
                                boolean isAdViewBeAddedWithList = isAdPlaceInList && wdelAdapter != null;
                                View container = null;
                                if (isAdViewBeAddedWithList) {
                                    container = getLayoutInflater().inflate(isCompact ? R.layout.ad_container_list_c : R.layout.ad_container_list, null);
                                    container = container.findViewById(R.id.ad_parent_Layout);
                                } else {
                                    container = DictionaryActivity.this.findViewById(R.id.ad_parent_Layout);
                                }
                                adContainer = container.findViewById(R.id.layout_ad);
                                adContainer.setBackgroundColor(backgroundColor);
                                container.setVisibility(View.VISIBLE);
                                adManager.showAds(adContainer);
                                setAdContainerVisibility();
                                if (isAdViewBeAddedWithList) {
                                    wdelAdapter.setAdParentView(container);
                                }
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }

                    @Override
                    public void onRewardedInterstialAdLoaded() {
                    }

                    @Override
                    public void onRewardedInterstialAdFailed() {
                    }
                }, sharedPreferences, appStartCount);
                adManager.loadAds();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Returns false until manageAds has created the consent manager. Until consent gathering asks
     * for a menu rebuild, onCreateOptionsMenu therefore removes the privacy item.
     */
    public final boolean isPrivacyOptionsRequired() {
        boolean result = false;
        try {
            if (googleMobileAdsConsentManager != null) {
                result = googleMobileAdsConsentManager.isPrivacyOptionsRequired();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return result;
    }

    public void showPrivacyOptionsForm() {
        try {
            if (googleMobileAdsConsentManager != null) {
                googleMobileAdsConsentManager.showPrivacyOptionsForm(DictionaryActivity.this,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                if (formError != null) {
                                    Toast.makeText(DictionaryActivity.this, formError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Consent is checked twice. The immediate check lets consent from an earlier session load ads
     * at once, and the callback check runs when gathering completes. When privacy options are
     * required, the options menu is rebuilt so that the privacy item stays.
     */
    public final void manageAds() {
        try {
            googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
            googleMobileAdsConsentManager.gatherConsent(DictionaryActivity.this, new GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener() {
                @Override
                public void consentGatheringComplete(FormError error) {
                    try {
                        if (error != null) {
                            Utils.show(String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                        }
                        if (googleMobileAdsConsentManager.canRequestAds()) {
                            showAds();
                        }
                        if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                            invalidateOptionsMenu();
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            if (googleMobileAdsConsentManager.canRequestAds()) {
                showAds();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Loops through onRequestPermissionsResult with code 10002 until
     * getListGeneralPermissionsNeeded returns nothing, then opens the database. With notifications
     * denied every time, the first pass moves the count from 0 to 1 and asks, the second moves it
     * from 1 to 2 and asks again, and the third finds 2 and proceeds. Cancel in the explanation
     * dialog reruns the check, which also uses up a count.
     */
    public final void checkAndRequestGeneralPermissions() {
        try {
            List permissionsNeeded = getListGeneralPermissionsNeeded();
            if (!permissionsNeeded.isEmpty()) {
                final List permissionExplanations = getPermissionExplanations(permissionsNeeded);
                if (permissionExplanations.isEmpty()) {
                    ActivityCompat.requestPermissions(DictionaryActivity.this, (String[]) permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 10002);
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < permissionExplanations.size(); i++) {
                        builder.append((String) permissionExplanations.get(i)).append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        builder.append(getString(R.string.we_never_collect_your_data));
                    }
                    Utils.showAlertMessage(DictionaryActivity.this, builder.toString(), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(DictionaryActivity.this, (String[]) permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 10002);
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkAndRequestGeneralPermissions();
                        }
                    });
                }
            } else {
                initilizeDatabase();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * OCR starts only through the camera permission flow with request code 10003. Once permission
     * is settled, checkAndRequestCameraPermission opens OCRDepActivity.
     */
    public void startOCRActivity() {
        checkAndRequestCameraPermission(10003);
    }

    /**
     * Shared camera flow for two request codes: 10003 opens OCRDepActivity, and 10004 launches the
     * stored imageCaptureIntent through the general launcher. Each permission answer re-enters
     * this method. Once the camera has been asked twice, the needed list is empty, so the else
     * branch runs and, if permission is still denied, points the user to app settings instead of
     * asking again.
     */
    public final void checkAndRequestCameraPermission(int requestID) {
        try {
            List permissionsNeeded = getListCameraPermissionsNeeded();
            if (!permissionsNeeded.isEmpty()) {
                final List permissionExplanations = getPermissionExplanations(permissionsNeeded);
                if (permissionExplanations.isEmpty()) {
                    ActivityCompat.requestPermissions(DictionaryActivity.this, (String[]) permissionsNeeded.toArray(new String[permissionsNeeded.size()]), requestID);
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < permissionExplanations.size(); i++) {
                        builder.append((String) permissionExplanations.get(i)).append(System.getProperty("line.separator")).append(System.getProperty("line.separator"));
                    }
                    builder.append(getString(R.string.we_never_collect_your_data));
                    Utils.showAlertMessage(DictionaryActivity.this, builder.toString(), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(DictionaryActivity.this, (String[]) permissionsNeeded.toArray(new String[permissionsNeeded.size()]), requestID);
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkAndRequestCameraPermission(requestID);
                        }
                    });
                }
            } else {
                if (requestID == 10003) {
                    if (Utils.isPermissionNotGranted(DictionaryActivity.this, Manifest.permission.CAMERA)) {
                        showPermissionAlert(getString(R.string.camera_permission_is_not_given));
                    } else {
                        Intent activityIntent = new Intent(DictionaryActivity.this, OCRDepActivity.class);
                        activityIntent.setAction(Intent.ACTION_SEND);
                        startActivity(activityIntent);
                    }
                } else if (requestID == 10004) {
                    if (Utils.isPermissionNotGranted(DictionaryActivity.this, Manifest.permission.CAMERA)) {
                        showPermissionAlert(getString(R.string.camera_permission_is_not_given));
                    } else {
                        generalActivityResultLauncher.launch(imageCaptureIntent);
                    }
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * True only for a permission that is not granted and for which the system advises showing a
     * rationale first.
     */
    public final boolean isExplanationRequired(String permission) {
        boolean result = false;
        try {
            if (ContextCompat.checkSelfPermission(DictionaryActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(DictionaryActivity.this, permission)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return result;
    }

    /**
     * Walks SDK_33_PERMISSIONS on API 33 and later. Each denied permission that has been requested
     * fewer than two times is added and counted at once. The method returns as soon as an added
     * permission needs a rationale, so the explanation is shown for that permission alone.
     */
    public final List getListGeneralPermissionsNeeded() {
        List permissions = new ArrayList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (int i = 0; i < SDK_33_PERMISSIONS.length; i++) {
                String permission = SDK_33_PERMISSIONS[i];
                int reqcount = Utils.getIntValue((String) PERMISSION_REQCOUNT.get(permission));
                Utils.show(permission + "=" + reqcount);
                if ((reqcount < 2) && (Utils.isPermissionNotGranted(DictionaryActivity.this, permission))) {
                    PERMISSION_REQCOUNT.put(permission, Integer.toString(reqcount + 1));
                    permissions.add(permission);
                    if ((ActivityCompat.shouldShowRequestPermissionRationale(DictionaryActivity.this, permission))) {
                        return permissions;
                    }
                }
            }
        }
        return permissions;
    }

    /**
     * Same counting rule for the camera alone. The list holds CAMERA only while it is denied and
     * has been requested fewer than two times in this activity instance.
     */
    public final List getListCameraPermissionsNeeded() {
        List permissions = new ArrayList();
        String permission = Manifest.permission.CAMERA;
        int reqcount = Utils.getIntValue((String) PERMISSION_REQCOUNT.get(permission));
        Utils.show(permission + "=" + reqcount);
        if ((reqcount < 2) && (Utils.isPermissionNotGranted(DictionaryActivity.this, permission))) {
            PERMISSION_REQCOUNT.put(permission, Integer.toString(reqcount + 1));
            permissions.add(permission);
        }
        return permissions;
    }

    /**
     * Maps needed permissions to explanation strings for camera and notifications. It stops at the
     * first permission that needs one, so it returns at most one explanation.
     */
    public final List getPermissionExplanations(List permissionsNeeded) {
        List permissionExplanations = new ArrayList();
        try {
            for (int i = 0; i < permissionsNeeded.size(); i++) {
                String perm = (String) permissionsNeeded.get(i);
                if (isExplanationRequired(perm)) {
                    String permExplanation = null;
                    if (Manifest.permission.CAMERA.equals(perm)) {
                        permExplanation = getString(R.string.accessing_camera);
                    } else if ("android.permission.POST_NOTIFICATIONS".equals(perm)) {
                        permExplanation = getString(R.string.accessing_post_notification);
                    }
                    if (permExplanation != null && !permissionExplanations.contains(permExplanation)) {
                        permissionExplanations.add(permExplanation);
                        return permissionExplanations;
                    }
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return permissionExplanations;
    }

    /**
     * The grant results are not read here. Each code reruns its check, which re-reads grant state
     * and counts, so 10002 eventually opens the database and 10003 or 10004 eventually act or
     * point to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case 10002: {
                    checkAndRequestGeneralPermissions();
                    break;
                }
                case 10003: {
                    checkAndRequestCameraPermission(requestCode);
                    break;
                }
                case 10004: {
                    checkAndRequestCameraPermission(requestCode);
                    break;
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public int getNumberOfWordsInSuggestion() {
        return numberOfWordsInSuggestion;
    }

    public void setNumberOfWordsInSuggestion(int numberOfWordsInSuggestion) {
        this.numberOfWordsInSuggestion = numberOfWordsInSuggestion;
    }

    /**
     * Screen width and height are re-read from the default display after rotation or resizing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Reopens the database only after a stop, because onStop closes it. The very first start
     * relies on initilizeDatabase to open it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isStoppedCalled) {
            isStoppedCalled = false;
            try {
                if (databaseAccessor == null) {
                    databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                }
            } catch (Exception e) {
                Utils.show(e);
            }
        }
    }

    /**
     * Closes the database whenever the activity leaves the screen and records the stop so onStart
     * reopens it. getDatabaseAccessor also reopens it on demand if something needs it earlier.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            isStoppedCalled = true;
            if (databaseAccessor != null) {
                databaseAccessor.closeDB();
                databaseAccessor = null;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public int getMaxDrowdownHeight() {
        return maxDropdownHeight;
    }

    public void hideOCR() {
        showHideOCR(false);
    }

    public void showOCR() {
        showHideOCR(true);
    }

    /**
     * Stores the flag, then calls showHideOCR(true) so the button matches it. With false, the
     * first condition fails and the button is hidden.
     */
    public void setOCREnabled(boolean enabled) {
        this.isOCREnabled = enabled;
        showHideOCR(true);
    }

    /**
     * The button is visible only when OCR is enabled, the device's text recognizer is operational
     * and the caller allows it. setOcrButton must have been called first; otherwise the exception
     * is caught and reported.
     */
    public final void showHideOCR(boolean canBeShown) {
        try {
            if (isOCREnabled && Utils.isTextRecognizerOperational(this) && canBeShown) {
                ocrButton.setVisibility(View.VISIBLE);
            } else {
                ocrButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public boolean isOCREnabled() {
        return isOCREnabled;
    }

    public void setOcrButton(View ocrButton) {
        this.ocrButton = ocrButton;
    }

    public int getMaximimNumberOfHistoryEntries() {
        return maximimNumberOfHistoryEntries;
    }

    /**
     * Keeps the field and the stored preference in step. onCreate reads the stored value again on
     * the next creation.
     */
    public void setMaximimNumberOfHistoryEntries(int maximimNumberOfHistoryEntries) {
        try {
            this.maximimNumberOfHistoryEntries = maximimNumberOfHistoryEntries;
            sharedPreferences.edit().putInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", this.maximimNumberOfHistoryEntries).commit();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public int getBackgroundIndex() {
        return backgroundIndex;
    }

    /**
     * Saves the bitmap as bg.png in the database directory and records background type 1 so that
     * onCreate reloads it, then applies it at once. PNG is lossless, so the quality argument 100
     * has no effect.
     */
    public void setBackgroundImage(Bitmap bitmap) {
        try {
            File bgImgFile = getDatabasePath("bg.png");
            File parent = bgImgFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(bgImgFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            sharedPreferences.edit().putInt("KEY_BACKGROUND_TYPE", 1).commit();
            setMainViewAnimatorBg(bitmap);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public final void setMainViewAnimatorBg(Bitmap bitmap) {
        try {
            mainViewAnimator.setBackground(new BitmapDrawable(getResources(), bitmap));
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public boolean isCharsetSimilarToEnglish() {
        return isCharsetSimilarToEnglish;
    }

    public boolean isUseDefaultFontForOtherLanguage() {
        return useDefaultFontForOtherLanguage;
    }

    /**
     * Shown at most once. Its OK button calls finish() again, and because KEY_AD_CONFESSION_SHOWN
     * is already committed, that second call takes the normal back path.
     */
    public final void showAdConfession() {
        try {
            Utils.showAlertMessage(this, getString(R.string.ad_confession), getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Back is routed to the overridden finish(), which acts as tab-aware back navigation rather
     * than always closing. For the back key the method returns false whatever the base class
     * returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = false;
        }
        return result;
    }

    /**
     * Does nothing until isExitingOk is set at the end of database setup, so back presses during
     * loading are ignored. After that, it tries in order: the one-time ad notice for unpaid users
     * after the first start, closing an open drawer, letting the current tab handle back, and
     * returning to the home tab. Only from home, with nothing left to pop, does it exit through
     * forceFinish.
     */
    @Override
    public void finish() {
        try {
            if (isExitingOk) {
                if (sharedPreferences != null && !sharedPreferences.getBoolean("KEY_AD_CONFESSION_SHOWN", false)
                        && appStartCount > 1 && !Utils.isPurchased(sharedPreferences)) {
                    sharedPreferences.edit().putBoolean("KEY_AD_CONFESSION_SHOWN", true).commit();
                    showAdConfession();
                } else {
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        AbstractTabRootManager manager = (AbstractTabRootManager) tabRootManagers.get(currentSelectedTab);
                        if (manager != null) {
                            if (!manager.onBackPressed()) {
                                if (currentSelectedTab == 0) {
                                    forceFinish();
                                } else {
                                    onTabTapped(0);
                                    navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                                }
                            }
                        } else {
                            forceFinish();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * The only place here that reaches the platform finish. Resources are released first, and a
     * failure during release still lets the activity finish.
     */
    public void forceFinish() {
        try {
            closeAll();
        } catch (Exception e) {
            Utils.show(e);
        }
        super.finish();
    }

    public int getCurrentTab() {
        return currentSelectedTab;
    }

    /**
     * Ignores indexes outside the range of TITLE_IDS, so out-of-range requests leave the current
     * tab unchanged.
     */
    public void setCurrentTab(int tabno) {
        if (tabno >= 0 && tabno < TITLE_IDS.length) {
            onTabTapped(tabno);
        }
    }

    public void hideTabWidget() {
        try {
            tabHeaderContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void showTabWidget() {
        try {
            tabHeaderContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Resolved through the Application, so every database-directory file, such as bg.png,
     * added.txt and backup.txt, comes from the same place.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    public int getMainContainerWidth() {
        return mainViewAnimator.getWidth();
    }

    public int getMainContainerHeight() {
        return mainViewAnimator.getHeight();
    }

    /**
     * Records the tab, makes sure its root manager exists and is resumed, shows the page and sets
     * the toolbar title. Pages come from addTabs; before that, getChildAt returns null and no
     * manager is created.
     */
    public final void onTabTapped(int tabno) {
        try {
            if (tabno < TITLE_IDS.length) {
                currentSelectedTab = tabno;
                View view = tabContentConatiner.getChildAt(tabno);
                if (view != null && (view instanceof ViewAnimator)) {
                    showTabContent(tabno, (ViewAnimator) view);
                }
                tabContentConatiner.setDisplayedChild(tabno);
                setTitle(TITLE_IDS[tabno]);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Creates the tab's TabRootManager on first display and calls onResume on every display, so
     * the tab's refresh work runs each time it is selected.
     */
    public final void showTabContent(int tabno, ViewAnimator parentView) {
        try {
            AbstractTabRootManager manager = (AbstractTabRootManager) tabRootManagers.get(tabno);
            if (manager == null) {
                manager = new TabRootManager(DictionaryActivity.this, layoutInflater, parentView, tabno);
                tabRootManagers.put(tabno, manager);
            }
            manager.onResume();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Adds one full-size ViewAnimator page per title, in order, then shows tab 0, which creates
     * the home manager.
     */
    public final void addTabs(final int[] titleIds) {
        try {
            for (int i = 0; i < titleIds.length; i++) {
                ViewAnimator parentContent = new ViewAnimator(this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                tabContents.add(parentContent);
                tabContentConatiner.addView(parentContent, layoutParams);
            }
            if (TITLE_IDS.length > 0) {
                onTabTapped(0);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * The floating service runs only while this activity is in the background. Pausing starts it
     * if it is not already running. This happens only with the floating icon enabled and the
     * overlay check reporting nothing to request.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
            if (isFloatingIconEnabled && !Utils.shouldStartOverlayPermissionActivity(this)) {
                if (!Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
                    startService(new Intent(this, FloatingViewAndClipboardService.class));
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * The mirror of onPause. The floating service is stopped before super.onResume, under the same
     * two conditions.
     */
    @Override
    public void onResume() {
        try {
            if (isFloatingIconEnabled && !Utils.shouldStartOverlayPermissionActivity(this)) {
                if (Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
                    stopService(new Intent(this, FloatingViewAndClipboardService.class));
                }
            }
            super.onResume();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * closeAll may already have run through forceFinish. Its null checks make the repeated call
     * skip the database and preference steps.
     */
    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    /**
     * Releases what the activity holds: the database, the preference listener, the speech engine,
     * the tab managers, the keep-screen-on flag and the ads. It can be reached from both
     * forceFinish and onDestroy. sharedPreferences is null afterwards, so nothing that reads it
     * should run after this call.
     */
    public final synchronized void closeAll() {
        try {
            if (databaseAccessor != null) {
                databaseAccessor.closeDB();
                databaseAccessor = null;
            }
            if (sharedPreferences != null) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                sharedPreferences = null;
            }
            ttsUtils.shutdown();
            tabContents.clear();
            for (int i = 0; i < tabRootManagers.size(); i++) {
                ((AbstractTabRootManager) tabRootManagers.valueAt(i)).onDestroy();
            }
            tabRootManagers.clear();
            if (keepScreenOn) {
                keepScreenOn(false);
            }
            if (adManager != null) {
                adManager.destroy();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Decides how to open the database from the existing file's version. The current version opens
     * as is. Version 17 or newer is first backed up to a file and then set up again. Anything
     * older is deleted and rebuilt without import. For example, a file at version 18, when
     * DATABASE_VERSION is higher, takes the backup path.
     */
    public final void initilizeDatabase() {
        try {
            ((DictionaryApp) getApplication()).managePreviousDatabaseFile();
            int currentDatabaseVersion = DatabaseHelper.getExistingDatabaseFileVersion(this);
            if (currentDatabaseVersion == DatabaseHelper.DATABASE_VERSION) {
                initilizeDatabase(currentDatabaseVersion, false);
            } else if (currentDatabaseVersion >= 17) {
                initilizeDatabase(currentDatabaseVersion, true);
            } else {
                DatabaseHelper.deleteDatabaseFile(this, currentDatabaseVersion);
                initilizeDatabase(currentDatabaseVersion, false);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Database setup on MyAsyncTask. onPreExecute shows the progress text only when the file
     * version differs, doInBackground opens or rebuilds the database, and onPostExecute builds the
     * tabs and runs first-run work. The message field carries text to onProgressUpdate, which
     * shows it as a long toast.
     */
    public final void initilizeDatabase(final int existingDatabaseFileVersion, final boolean importUserData) {
        new MyAsyncTask() {
            String message = null;

            @Override
            public void onPreExecute() {
                try {
                    if (existingDatabaseFileVersion == DatabaseHelper.DATABASE_VERSION) {
                        progressMessageView.setVisibility(View.GONE);
                    } else {
                        progressMessageView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void onProgressUpdate(String... progressMessages) {
                try {
                    if (message != null) {
                        Utils.showToast(DictionaryActivity.this, message, Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void doInBackground() {
                try {
                    if (importUserData) {
                        message = getString(R.string.backing_up);
                        publishProgress();
                        DatabaseHelper.backupInFile(DictionaryActivity.this, existingDatabaseFileVersion);
                    }
                    // If opening fails, SD-card storage is switched off on the application object
                    // and the open is retried once. If that also fails, the method returns early
                    // and skips table creation and imports.
                    DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                    databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                } catch (Exception e) {
                    try {
                        ((DictionaryApp) getApplication()).setOnSdCard(false);
                        DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                        databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                    } catch (Exception ce) {
                        Utils.show(ce);
                        return;
                    }
                }
                try {
                    // After opening, tables are created and the type mappings are loaded into the
                    // four shared collections. Any added.txt or backup.txt in the database
                    // directory is then imported, each announced with the backing-up toast.
                    databaseAccessor.createTablesAndPorcess();
                    databaseAccessor.initTypeMapping(IDSToPS, PSToIDS, PS_VALUES, PS_IDS);
                    File favFile = getDatabasePath("added.txt");
                    if (favFile.exists()) {
                        message = getString(R.string.backing_up);
                        publishProgress();
                        databaseAccessor.loadWordFromFile(DictionaryActivity.this, favFile);
                    }
                    File backupFile = getDatabasePath("backup.txt");
                    if (backupFile.exists()) {
                        message = getString(R.string.backing_up);
                        publishProgress();
                        databaseAccessor.restoreFile(DictionaryActivity.this, backupFile);
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void onPostExecute() {
                try {
                    // Child 1 replaces the loading view, and then the tabs are built.
                    mainViewAnimator.setDisplayedChild(1);
                    addTabs(TITLE_IDS);
                    // A pending popup-activity request recorded less than 1500 ms ago has its
                    // pending flag cleared; older requests are left as they are.
                    if ((System.currentTimeMillis() - sharedPreferences.getLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", 0) < 1500)
                            && sharedPreferences.getBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", false)) {
                        sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", false).commit();
                    }
                    // On the first run the initial settings dialog is shown, and its save button
                    // later calls manageAutoPopups. Later runs go straight to manageAutoPopups.
                    if (!isIntilialMessageShown()) {
                        showInitialMessage();
                    } else {
                        manageAutoPopups();
                    }
                    showSharedText(getIntent());
                    Utils.manageIconOnNotificationBar(DictionaryActivity.this);
                    ttsUtils.checkTTSEngine();
                    showHideOCR(true);
                    showOverlayPermissionPopupIfRequired();
                } catch (Exception e) {
                    // A missing activity for any of the intents above is ignored silently; other
                    // failures are reported.
                    if (!(e instanceof ActivityNotFoundException)) {
                        Utils.show(e);
                    }
                }
                // isExitingOk is set here after the tabs exist, even if an earlier step failed,
                // which unlocks back navigation and the theme screen. An empty mapping table means
                // no type data was loaded, and resetDatabase then rebuilds the database from
                // scratch.
                isExitingOk = true;
                if (IDSToPS.size() == 0) {
                    resetDatabase();
                }
            }
        }.start();
    }

    /**
     * The initial dialog counts as shown once KEY_LAST_SHOWN_POPUP_MESSAGE_ID equals 5, which is
     * the value its save button writes.
     */
    public final boolean isIntilialMessageShown() {
        return sharedPreferences.getInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 0) == 5;
    }

    /**
     * Turns a launch or new intent into a search on the home tab. A send from the default
     * notification polls the clipboard. Other sends use EXTRA_TEXT and cancel notification 132
     * when the extras carry that id. Non-send intents post a step that polls the clipboard for the
     * clipboard-popup action on API 29 and later; otherwise that step asks the tabs to resync the
     * keyboard.
     */
    public final void showSharedText(final Intent launchedIntent) {
        try {
            final Bundle extras = launchedIntent.getExtras();
            final String action = launchedIntent.getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                if (extras.getBoolean("KEY_IS_DEAULT_NOTIFICATION", false)) {
                    if (sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true)) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        String scannedCopiedText = null;
                        // Polls until text is found or 20 attempts pass, 100 ms apart, so up to
                        // about two seconds on the calling thread. Exceptions, including
                        // interruption, are swallowed and the loop continues.
                        for (int i = 20; ((i > 0) && (scannedCopiedText == null)); i--) {
                            try {
                                Thread.sleep(100);
                                scannedCopiedText = Utils.getClipboardText(clipboard, DictionaryActivity.this, sharedPreferences, true);
                            } catch (Exception e) {
                            }
                        }
                        // Switching to tab 0 first makes sure the home manager exists, since
                        // broadcasts reach only managers already created. The database is reopened
                        // here if onStop closed it.
                        if (getCurrentTab() != 0) {
                            setCurrentTab(0);
                        }
                        if (databaseAccessor == null) {
                            databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                        }
                        sendBroadcastMessage("BROADCAST_SEARCH_KEY", scannedCopiedText);
                    }
                } else {
                    if (extras.containsKey("KEY_WORD_OF_THE_DAY_NOTIFICATION_ID") && (extras.getInt("KEY_WORD_OF_THE_DAY_NOTIFICATION_ID")) == 132) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(132);
                    }
                    if (extras.containsKey(Intent.EXTRA_TEXT)) {
                        String passedText = Utils.getModifiedText(extras.getString(Intent.EXTRA_TEXT), false);
                        if (getCurrentTab() != 0) {
                            setCurrentTab(0);
                        }
                        if (databaseAccessor == null) {
                            databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                        }
                        sendBroadcastMessage("BROADCAST_SEARCH_KEY", passedText);
                    }
                }
            } else {
                mainView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String scannedCopiedText = null;
                            // Reading inside a posted step lets the activity come to the front
                            // first; from API 29 the platform lets only the focused app read the
                            // clipboard.
                            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.P) && "com.eltefen.it.action.clipboard_popup".equals(action)) {
                                if (sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true)) {
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    for (int i = 20; ((i > 0) && (scannedCopiedText == null)); i--) {
                                        try {
                                            Thread.sleep(100);
                                            scannedCopiedText = Utils.getClipboardText(clipboard, DictionaryActivity.this, sharedPreferences, true);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                            if (scannedCopiedText != null) {
                                if (getCurrentTab() != 0) {
                                    setCurrentTab(0);
                                }
                                sendBroadcastMessage("BROADCAST_SEARCH_KEY", scannedCopiedText);
                            } else {
                                // With no clipboard text, the tabs are told to resync the keyboard
                                // instead of searching.
                                sendBroadcastMessage("SYNC_KEYBOARD", null);
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Queries the store for the remove_ads in-app product, indexes the returned details by product
     * id, and starts the purchase for that id. A failed query or a missing product shows a generic
     * error toast.
     */
    public final void purchase() {
        try {
            ImmutableList productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("remove_ads")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            // Built fresh on each call; only the entry for remove_ads is read from it.
            final Map productDetailsPriceMap = new HashMap();
            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List productDetailsList) {
                            try {
                                Utils.show("CODE:" + billingResult.getResponseCode() + ";productDetailsList!=null" + (productDetailsList != null));
                                if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (productDetailsList != null)) {
                                    for (Object tmpT : productDetailsList) {
                                        ProductDetails tmpDetails = (ProductDetails) tmpT;
                                        String key = tmpDetails.getProductId();
                                        productDetailsPriceMap.put(key, tmpDetails);
                                    }
                                    ProductDetails productDetails = (ProductDetails) productDetailsPriceMap.get("remove_ads");
                                    if (productDetails != null) {
                                        requestPurchase(productDetails);
                                    } else {
                                        Toast.makeText(DictionaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(DictionaryActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Utils.showAlertMessage(DictionaryActivity.this, Utils.getException(e));
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Utils.showAlertMessage(this, Utils.getException(e));
        }
    }

    public final int getPurchaseState(Purchase purchase) {
        return purchase.getPurchaseState();
    }

    /**
     * Takes the product id from the purchase's product list, or from productId in its JSON when
     * the list is empty, and uses its Base64 text as a boolean preference key. PURCHASED sets the
     * key and acknowledges the purchase if needed; PENDING and every other state clear it. Writes
     * happen only when the stored value differs, so listeners on that key fire only on real
     * changes.
     */
    public final void handlePurchase(final Purchase purchase, SharedPreferences tmpPrefs) {
        try {
            String tmpPro;
            if ((purchase.getProducts() != null) && (purchase.getProducts().size() > 0)) {
                tmpPro = (String) purchase.getProducts().get(0);
            } else {
                JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                tmpPro = jsonObject.optString("productId");
            }
            String encodedID = Base64.encodeToString(tmpPro.getBytes(), Base64.DEFAULT);
            Utils.show("original_json:" + purchase.getOriginalJson());
            Utils.show("ptime:" + purchase.getPurchaseTime());
            Utils.show("pstate:" + purchase.getPurchaseState());
            Utils.show("purchase:" + tmpPro);
            for (Object tmpT : purchase.getProducts()) {
                Utils.show("product:" + (String) tmpT);
            }
            Utils.show("encoded:" + encodedID);
            int state = getPurchaseState(purchase);
            if (state == Purchase.PurchaseState.PURCHASED) {
                if (!sharedPreferences.getBoolean(encodedID, false)) {
                    sharedPreferences.edit().putBoolean(encodedID, true).commit();
                }
                Utils.show(purchase.getOriginalJson());
                // Play Billing refunds purchases that stay unacknowledged, so unacknowledged ones
                // are acknowledged here. The result is only logged, and the flag set above stays
                // set either way.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        Utils.show("Acknowledge a purchase: " + purchase + " success (" + billingResult.getResponseCode() + "). "
                                                + billingResult.getDebugMessage());
                                    } else {
                                        Utils.show("Acknowledge a purchase: " + purchase + " failed (" + billingResult.getResponseCode() + "). "
                                                + billingResult.getDebugMessage());
                                    }
                                }
                            });
                }
            } else if (state == Purchase.PurchaseState.PENDING) {
                // A pending payment shows a toast and keeps ads active until a later update
                // reports PURCHASED.
                Toast.makeText(DictionaryActivity.this, getString(R.string.purchase_pending), Toast.LENGTH_LONG).show();
                if (sharedPreferences.getBoolean(encodedID, false)) {
                    sharedPreferences.edit().putBoolean(encodedID, false).commit();
                }
                Utils.show("Got a purchase: " + purchase + ", but purchase state is pending. Skipping...");
            } else {
                if (sharedPreferences.getBoolean(encodedID, false)) {
                    sharedPreferences.edit().putBoolean(encodedID, false).commit();
                }
                Utils.show("Got a purchase: " + purchase + ", but purchase state is " + purchase.getPurchaseState()
                        + ". Skipping...");
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Runs its work on the UI thread because it is called from the product-details callback and
     * shows a dialog. The billing flow opens only after the user accepts the notice about ads.
     */
    public void requestPurchase(final ProductDetails productDetails) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.ad_showing_after_payment), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ImmutableList productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build()
                                        );
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(
                                                productDetailsParamsList
                                        )
                                        .build();
                                BillingResult billingResult = billingClient.launchBillingFlow(DictionaryActivity.this, billingFlowParams);
                                int responseCode = billingResult.getResponseCode();
                            } catch (Exception e) {
                                Utils.show(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    Utils.showAlertMessage(DictionaryActivity.this, Utils.getException(e));
                }
            }
        });
    }

    /**
     * Changes are handled on the UI thread, since some writes come from background tasks such as
     * the version check. KEY_FINISH_MAIN_APP and LAST_COPY_SCANNER_START_TIME close the activity.
     * The purchase and ad-free keys switch ads off, and the font, OCR, floating-icon and ad keys
     * refresh their fields. Every key except the finish key is then forwarded to all created tab
     * managers.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        final String fKey = key;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("KEY_FINISH_MAIN_APP".equals(fKey)) {
                        forceFinish();
                    } else {
                        // When the purchase key is true, the ads are hidden and the saved drawer
                        // visibility becomes GONE, so closing the drawer cannot show them again;
                        // the menus also lose the remove-ads entry. When it is false, ads are
                        // marked active again if the device is online, without being reloaded
                        // here.
                        if (Constants.INAPP_PRODUCT_ID_ENCODED.equals(fKey)) {
                            if (Utils.isPurchased(sharedPreferences)) {
                                isAdActive = false;
                                Utils.hideAd(adContainer);
                                adContainerVisibility = View.GONE;
                                invalidateOptionsMenu();
                                navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(false);
                            } else {
                                isAdActive = Utils.isDeviceOnline(DictionaryActivity.this);
                            }
                        } else if ("KEY_AD_FREE_TIME".equals(fKey)) {
                            isAdActive = false;
                            Utils.hideAd(adContainer);
                            adContainerVisibility = View.GONE;
                        } else if ("KEY_FONT_FACTOR_ENGLISH".equals(fKey)) {
                            initEngFontSize();
                        } else if ("KEY_FONT_FACTOR_BENGALI".equals(fKey)) {
                            initOtherFontSize();
                        } else if ("KEY_ENABLE_OCR".equals(fKey)) {
                            isOCREnabled = sharedPreferences.getBoolean("KEY_ENABLE_OCR", true);
                        } else if ("LAST_COPY_SCANNER_START_TIME".equals(fKey)) {
                            forceFinish();
                        } else if ("KEY_SHOW_ICON_ON_OTHER_APPS".equals(fKey)) {
                            isFloatingIconEnabled = sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
                        } else if ("KEY_HANDLE_ADS".equals(fKey)) {
                            handleAds();
                        }
                        for (int i = 0; i < tabRootManagers.size(); i++) {
                            ((AbstractTabRootManager) tabRootManagers.valueAt(i)).onSharedPreferenceChanged(sharedPreferences, fKey);
                        }
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        });
    }

    /**
     * Sends a message to every tab manager created so far. Tabs that have never been shown do not
     * receive it.
     */
    @Override
    public void sendBroadcastMessage(String message, String msg) {
        try {
            for (int i = 0; i < tabRootManagers.size(); i++) {
                ((AbstractTabRootManager) tabRootManagers.valueAt(i)).broadcastMessageReceived(message, msg);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * A new intent to the running activity goes through the same shared-text handling as the
     * launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showSharedText(intent);
    }

    public void openTTSSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Targets a maker-specific autostart settings screen for five device makers, matched by
     * lower-cased maker name.
     */
    public void openAutoStartSettings() {
        try {
            Intent intent = new Intent();
            String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
            if ("xiaomi".equals(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equals(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equals(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("letv".equals(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("honor".equals(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }

            // When no activity resolves the intent, the app's details screen in system settings
            // opens instead.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
            } else {
                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Sets the five text colours for a background index. Index 0 shares the colours of 18, and
     * several indexes reuse link or secondary colours from another set. The correct and wrong
     * colours are the same for every index, and an unknown index falls back to black text.
     */
    public void setColors(int backgrounIndex) {
        switch (backgrounIndex) {
            case 14:
                linkTextColor = Utils.getCColor(this, R.color.dark1_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.dp1_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.dark1_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 15:
                linkTextColor = Utils.getCColor(this, R.color.light1_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light1_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light1_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 16:
                linkTextColor = Utils.getCColor(this, R.color.dark2_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.dark2_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.dark2_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 17:
                linkTextColor = Utils.getCColor(this, R.color.light2_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light2_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light2_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 0:
            case 18:
                linkTextColor = Utils.getCColor(this, R.color.dark1_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.dark1_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.dark1_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 19:
                linkTextColor = Utils.getCColor(this, R.color.light1_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light1_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light1_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 20:
                linkTextColor = Utils.getCColor(this, R.color.dark2_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.dark2_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.dark2_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 21:
                linkTextColor = Utils.getCColor(this, R.color.light2_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light2_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light2_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 22:
                linkTextColor = Utils.getCColor(this, R.color.dark3_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.dark3_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.dark3_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 23:
                linkTextColor = Utils.getCColor(this, R.color.light3_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light3_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light3_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 24:
                linkTextColor = Utils.getCColor(this, R.color.light4_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light4_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light4_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 25:
                linkTextColor = Utils.getCColor(this, R.color.light5_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light5_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light5_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 26:
                linkTextColor = Utils.getCColor(this, R.color.light6_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light6_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light6_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 27:
                linkTextColor = Utils.getCColor(this, R.color.light7_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light7_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light7_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 28:
                linkTextColor = Utils.getCColor(this, R.color.light8_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light8_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light8_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            case 29:
                linkTextColor = Utils.getCColor(this, R.color.light9_linkTextColor);
                mainTextColor = Utils.getCColor(this, R.color.light9_mainTextColor);
                secondaryTextColor = Utils.getCColor(this, R.color.light9_secondaryTextColor);
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
            default:
                linkTextColor = Color.BLACK;
                mainTextColor = Color.BLACK;
                secondaryTextColor = Color.BLACK;
                correnctTextColor = Utils.getCColor(this, R.color.correnctTextColor);
                wrongTextColor = Utils.getCColor(this, R.color.wrongTextColor);
                break;
        }
    }

    public TTSUtils getTtsUtils() {
        return ttsUtils;
    }

    /**
     * Shows at most one automatic popup per call, in priority order. First comes the rating
     * request when the start count is 20 or 40, then the one-time theme screen, then the one-time
     * autostart prompt while word-of-the-day is on. From the 15th start, the one-time request to
     * install another app follows while online. Each one-time flag is committed before its popup,
     * so a popup never repeats.
     */
    public final void manageAutoPopups() {
        try {
            boolean done = false;
            for (int i = 0; i < RATING_PROMPT_INDEXES.length; i++) {
                if (RATING_PROMPT_INDEXES[i] == appStartCount && sharedPreferences.getBoolean("KEY_RATING_ENABLED", true)) {
                    showRatingOptions();
                    done = true;
                    break;
                }
            }
            if (!done && !sharedPreferences.getBoolean("KEY_THEME_POPUP_SHOWN", false)) {
                // Database setup calls this method before it sets isExitingOk, so the thread path
                // is usual. That thread polls every 10 ms until setup completes and then opens the
                // theme screen on the UI thread.
                if (isExitingOk) {
                    sharedPreferences.edit().putBoolean("KEY_THEME_POPUP_SHOWN", true).commit();
                    showThemeSettings(true, true);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (!isExitingOk) {
                                    Thread.sleep(10);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            sharedPreferences.edit().putBoolean("KEY_THEME_POPUP_SHOWN", true).commit();
                                            showThemeSettings(true, true);
                                        } catch (Exception e) {
                                            Utils.show(e);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Utils.show(e);
                            }
                        }
                    }).start();
                }
                done = true;
            }
            if (!done) {
                if (sharedPreferences.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true) && !sharedPreferences.getBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", false)) {
                    sharedPreferences.edit().putBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", true).commit();
                    manageAutostartPermission();
                    done = true;
                }
            }
            if (!done && appStartCount >= 15) {
                if (!sharedPreferences.getBoolean("KEY_SHOWN_INSTALL_APP_REQUEST", false) && Utils.isDeviceOnline(this)) {
                    sharedPreferences.edit().putBoolean("KEY_SHOWN_INSTALL_APP_REQUEST", true).commit();
                    // The request is marked as shown even when the other app is already installed,
                    // so the check happens only once.
                    if (!Utils.isPackageInstalled(getApplicationContext(), "com.smart.puzzle")) {
                        showOtherAppInstallRequest();
                    }
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Yes and already-rated both turn the rating prompt off for good. No leaves it on for the next
     * matching start count.
     */
    public void showRatingOptions() {
        Utils.showAlertMessage(this, getString(R.string.rating_request), getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DictionaryActivity.this.getSharedPreferences().edit().putBoolean("KEY_RATING_ENABLED", false).commit();
                DictionaryActivity.this.openMarket(packageName);
            }
        }, getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //nothing to do
            }
        }, getString(R.string.already_rated), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DictionaryActivity.this.getSharedPreferences().edit().putBoolean("KEY_RATING_ENABLED", false).commit();
            }
        });
    }

    public void showOtherAppInstallRequest() {
        Utils.showAlertMessage(this, getString(R.string.request_another_app_install_body), getString(R.string.install_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DictionaryActivity.this.openMarket("com.smart.puzzle");
            }
        }, getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //nothing to do
            }
        });
    }

    /**
     * Opens the store page for the given package. If no app handles it, the exception is only
     * reported.
     */
    public final void openMarket(String packageName) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(marketIntent);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Waits 500 ms after returning from the overlay settings, then checks the permission again. If
     * it is still missing, Allow reopens the settings through
     * showOverlayPermissionPopupIfRequired. Cancel turns the floating icon off, and also turns the
     * copy scanner off when the notification-bar icon is off too.
     */
    public final void onDrawOnOtherAppsActivityResult(final int resultCode, final Intent data) {
        try {
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Utils.shouldStartOverlayPermissionActivity(DictionaryActivity.this)) {
                            Utils.showAlertMessage(DictionaryActivity.this, getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                                    R.string.request_draw_on_other_app_oreo : R.string.request_draw_on_other_app), getString(R.string.allow), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showOverlayPermissionPopupIfRequired();
                                }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        sharedPreferences.edit().putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", false).commit();
                                        if (!sharedPreferences.getBoolean("SHOW_ICON_ON_NOTIF_BAR", true)) {
                                            sharedPreferences.edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            }, 500);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Result of the create-document picker: the chosen URI receives the backup, and a cancel does
     * nothing.
     */
    public final void onCreateDocumentActivityResult(final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri fileUri = data.getData();
                backupFile(fileUri);
            } catch (Exception e) {
                Utils.show(e);
            }
        }
    }

    /**
     * Result of the open-document picker: the chosen URI is restored, and a cancel does nothing.
     */
    public final void onOpenDocumentActivityResult(final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                Uri fileUri = data.getData();
                restore(fileUri);
            } catch (Exception e) {
                Utils.show(e);
            }
        }
    }

    public Typeface getToTypeface() {
        return toTypeface;
    }

    public Typeface getRobotoCondensedLightTypeface() {
        return robotoCondensedLightTypeface;
    }

    public float getEnglishFontSize() {
        return engFontSize;
    }

    public float getOtherFontSize() {
        return otherFontSize;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Passes text through the language's string handler for display, or returns it unchanged when
     * onCreate chose no handler.
     */
    public String getFormattedString(String text) {
        return stringHandler != null ? stringHandler.formatToDisplay(text) : text;
    }

    public String formatInput(String text) {
        return stringHandler != null ? stringHandler.formatInput(text) : text;
    }

    /**
     * The other-language size starts from text_size_2, or from text_size_3 for .bn, .ur, .hi, .ar
     * and .ps, and is multiplied by the stored factor. For example, 42 pixels times a factor of
     * 1.5 gives 63. onSharedPreferenceChanged recomputes it when KEY_FONT_FACTOR_BENGALI changes.
     */
    public final void initOtherFontSize() {
        try {
            otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
            if (packageName.endsWith(".bn")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".ur")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".hi")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".ar")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".ps")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            }
            otherFontSize *= getSharedPreferences().getFloat("KEY_FONT_FACTOR_BENGALI", 1.0f);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * The English size is text_size_2 times its own stored factor. It is recomputed when
     * KEY_FONT_FACTOR_ENGLISH changes.
     */
    public final void initEngFontSize() {
        try {
            engFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
            engFontSize *= getSharedPreferences().getFloat("KEY_FONT_FACTOR_ENGLISH", 1.0f);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Reopens the database on demand after onStop has closed it. If creation fails, the failure is
     * reported and null is returned.
     */
    public DatabaseAccessor getDatabaseAccessor() {
        try {
            if (databaseAccessor == null) {
                databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return databaseAccessor;
    }

    /**
     * Offers a shortcut to this app's details screen in system settings, where a permission that
     * was denied twice can still be granted.
     */
    public void showPermissionAlert(String message) {
        try {
            Utils.showAlertMessage(this, message, getString(R.string.settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * First-run settings dialog. Choosing yes for the floating icon opens the overlay permission
     * screen, and the choice falls back to no if the permission is still missing. The notification
     * options start checked only when notification permission is granted, and they cannot be
     * checked without it. Saving writes the shown marker 5 and passes the choices to
     * saveInitaiSettings.
     */
    public final void showInitialMessage() {
        try {
            View view = Utils.getView(DictionaryActivity.this, R.layout.layout_info_message);
            boolean isLightBg = ThemeUtils.isLightTheme(DictionaryActivity.this, backgroundIndex);
            view.findViewById(R.id.layout_main).setBackgroundColor(Utils.getCColor(this, isLightBg ? R.color.alert_background_light : R.color.alert_background_dark));
            final int textColor = Utils.getCColor(this, isLightBg ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);
            final Dialog dialog = Utils.getTransparentDialog(this, view);
            Button btn = view.findViewById(R.id.button_positive);
            final CheckBox checkBoxShowIconOnNotificatioBar = view.findViewById(R.id.check_box_show_icon_on_notification_bar);
            final TextView textShowIconOnOtherApps = view.findViewById(R.id.text_view_show_icon_on_other_apps);
            final CheckBox checkBoxNotifyWordOfTheDay = view.findViewById(R.id.check_box_notify_word_of_the_day);
            final RadioGroup radioGroup = view.findViewById(R.id.radio_group);
            final RadioButton rbYes = view.findViewById(R.id.rb_yes);
            final RadioButton rbNo = view.findViewById(R.id.rb_no);
            checkBoxShowIconOnNotificatioBar.setTextColor(textColor);
            textShowIconOnOtherApps.setTextColor(textColor);
            checkBoxNotifyWordOfTheDay.setTextColor(textColor);
            ((TextView) view.findViewById(R.id.tv_message_1)).setTextColor(Color.RED);
            ((TextView) view.findViewById(R.id.tv_message_2)).setTextColor(textColor);
            ((TextView) view.findViewById(R.id.tv_message_3)).setTextColor(textColor);
            rbYes.setTextColor(textColor);
            rbNo.setTextColor(textColor);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    try {
                        if (checkedId == R.id.rb_yes) {
                            if (Utils.shouldStartOverlayPermissionActivity(DictionaryActivity.this)) {
                                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
                                launchGeneralActivityResult(intent, new ActivityResultListener() {
                                    @Override
                                    public void onActivityResult(int resultCode, Intent data) {
                                        try {
                                            if (Utils.shouldStartOverlayPermissionActivity(DictionaryActivity.this)) {
                                                rbNo.setChecked(true);
                                            }
                                        } catch (Exception e) {
                                            Utils.show(e);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            int tintColor = getTintColor();
            Utils.setTintColor(checkBoxShowIconOnNotificatioBar, tintColor);
            Utils.setTintColor(checkBoxNotifyWordOfTheDay, tintColor);
            Utils.setTintColor(rbYes, tintColor);
            Utils.setTintColor(rbNo, tintColor);
            // The floating-icon question appears only when Constants enable the icon by default.
            // When it is hidden, the save button needs no yes or no answer.
            boolean canCopyScannerBeOnFloating = Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS;
            textShowIconOnOtherApps.setVisibility(canCopyScannerBeOnFloating ? View.VISIBLE : View.GONE);
            radioGroup.setVisibility(canCopyScannerBeOnFloating ? View.VISIBLE : View.GONE);
            // Notification permission is read once for the initial check states. The checkbox
            // listeners check it again on every tick.
            boolean isNotificationGranted = Utils.isNotificationGranted(this);
            checkBoxShowIconOnNotificatioBar.setVisibility(View.VISIBLE);
            checkBoxShowIconOnNotificatioBar.setChecked(isNotificationGranted && getSharedPreferences().getBoolean("SHOW_ICON_ON_NOTIF_BAR", true));
            checkBoxShowIconOnNotificatioBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && !Utils.isNotificationGranted(DictionaryActivity.this)) {
                        checkBoxShowIconOnNotificatioBar.setChecked(false);
                        showPermissionAlert(getString(R.string.notification_permission_is_not_given));
                    }
                }
            });
            checkBoxNotifyWordOfTheDay.setChecked(isNotificationGranted && getSharedPreferences().getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true));
            checkBoxNotifyWordOfTheDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && !Utils.isNotificationGranted(DictionaryActivity.this)) {
                        checkBoxNotifyWordOfTheDay.setChecked(false);
                        showPermissionAlert(getString(R.string.notification_permission_is_not_given));
                    }
                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // When neither the notification icon nor the floating icon is chosen on
                        // API 26 and later, the user must confirm that copy-to-search will not
                        // work. Confirming also disables the copy scanner before saving.
                        if ((rbYes.isChecked() || rbNo.isChecked()) || (radioGroup.getVisibility() != View.VISIBLE)) {
                            sharedPreferences.edit().putInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 5).commit();
                            final boolean isNotificationBar = checkBoxShowIconOnNotificatioBar.isChecked();
                            final boolean isWOTD = checkBoxNotifyWordOfTheDay.isChecked();
                            final boolean isFloating = rbYes.isChecked();
                            if (!isNotificationBar && !isFloating && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.copy_to_search_will_not_work), getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                try {
                                                    dialogInterface.dismiss();
                                                    dialog.dismiss();
                                                    getSharedPreferences().edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
                                                    saveInitaiSettings(isNotificationBar, isWOTD, isFloating);
                                                } catch (Exception e) {
                                                    Utils.show(e);
                                                }
                                            }
                                        }
                                        , getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                            } else {
                                dialog.dismiss();
                                saveInitaiSettings(isNotificationBar, isWOTD, isFloating);
                            }
                        } else {
                            Utils.showToast(DictionaryActivity.this, getString(R.string.please_choose_yes_no), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            dialog.show();
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.hideKeyboard(DictionaryActivity.this);
                }
            }, 1000);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Offers autostart settings only for the five makers whose screen openAutoStartSettings knows.
     * Any error here is ignored.
     */
    public void manageAutostartPermission() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer) || "oppo".equalsIgnoreCase(manufacturer) ||
                    "vivo".equalsIgnoreCase(manufacturer) || "Letv".equalsIgnoreCase(manufacturer)
                    || "Honor".equalsIgnoreCase(manufacturer)) {
                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.allow_autostart), getString(R.string.allow), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openAutoStartSettings();
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing to do
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the first-run choices and resets the word-of-the-day clock to now. It snoozes
     * notifications for 15 minutes (900,000 ms) and word-of-the-day for 60 minutes (3,600,000 ms),
     * refreshes the notification icon, and continues with the next automatic popup.
     */
    public final void saveInitaiSettings(boolean isNotificationBar, boolean isWOTD, boolean canBeOnFloating) {
        try {
            getSharedPreferences().edit().putBoolean("SHOW_ICON_ON_NOTIF_BAR", isNotificationBar).putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", canBeOnFloating).putBoolean("KEY_SHOW_WORD_OF_THE_DAY", isWOTD).putLong("KEY_LAST_WORD_OF_THE_DAY_TIME", System.currentTimeMillis()).commit();
            sharedPreferences.edit().putLong("KEY_NOTIFICATION_REMOVED_UNTIL", System.currentTimeMillis() + 15 * 60 * 1000)
                    .putLong("KEY_WOD_REMOVED_UNTIL", System.currentTimeMillis() + 60 * 60 * 1000).commit();
            Utils.manageIconOnNotificationBar(this);
            manageAutoPopups();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Opens the overlay permission screen only when the initial dialog was saved, the floating
     * icon is on and the permission is still missing, and returns whether it did.
     * onDrawOnOtherAppsActivityResult checks the result again and may call this method again.
     */
    public boolean showOverlayPermissionPopupIfRequired() {
        boolean result = false;
        try {
            if ((sharedPreferences.getInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 0) == 5)
                    && (Utils.isFloatingIconEnabled(getSharedPreferences())) && (Utils.shouldStartOverlayPermissionActivity(DictionaryActivity.this))) {
                result = true;
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
                launchGeneralActivityResult(intent, new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        try {
                            Utils.show("onDrawOnOtherAppsActivityResult");
                            onDrawOnOtherAppsActivityResult(resultCode, data);
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return result;
    }

    /**
     * About dialog tinted for the current light or dark theme. Its only button dismisses it.
     */
    public final void showAbout() {
        try {
            View view = Utils.getView(DictionaryActivity.this, R.layout.about);
            final Dialog dialog = Utils.getTransparentDialog(this, view);
            final boolean isLightBg = isLightTheme();
            view.findViewById(R.id.layout_main).setBackground(ImageUtils.getTintDrawable(this, R.drawable.bg_rounded_corners_light, isLightBg ? R.color.alert_background_light :
                    R.color.alert_background_dark));
            final int textColor = Utils.getCColor(this, isLightBg ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);
            ((TextView) view.findViewById(R.id.tv_message)).setTextColor(textColor);
            ((TextView) view.findViewById(R.id.tv_message_bottom)).setTextColor(textColor);
            Button btn = view.findViewById(R.id.button_positive);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public final void showMessage(String message) {
        Utils.showAlertMessage(DictionaryActivity.this, message);
    }

    public List getAllPS_VALUES() {
        return PS_VALUES;
    }

    /**
     * These lookups are valid only after initTypeMapping has filled the collections during
     * database setup or reset.
     */
    public String getForwordMappingValue(int id) {
        return (String) IDSToPS.get(id);
    }

    public int getReverseMappingValue(String ps) {
        return (Integer) PSToIDS.get(ps);
    }

    public boolean isHistoryChanged() {
        return isHistoryChanged;
    }

    public void setHistoryChanged(boolean isHistoryChanged) {
        this.isHistoryChanged = isHistoryChanged;
    }

    public boolean isEnableLinks() {
        return enableLinks;
    }

    public boolean isUnderlineVisible() {
        return showUnderline;
    }

    public void setShowUnderline(boolean showUnderline) {
        this.showUnderline = showUnderline;
    }

    public void setEnableLinks(boolean enableLinks) {
        this.enableLinks = enableLinks;
    }

    /**
     * Deletes and rebuilds the database on a background task while the busy view is shown, and
     * reloads the mappings into the same collections. It then marks history as changed and tells
     * the tabs to refresh study-plan data. It also sets isExitingOk, so a reset unlocks navigation
     * as well.
     */
    public void resetDatabase() {
        new MyAsyncTask() {

            @Override
            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                    progressMessageView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void doInBackground() {
                try {
                    if (databaseAccessor != null) {
                        databaseAccessor.closeDB();
                        databaseAccessor = null;
                    }
                    DatabaseHelper.deleteDatabaseFile(DictionaryActivity.this);
                    DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                    databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                    databaseAccessor.createTablesAndPorcess();
                    databaseAccessor.initTypeMapping(IDSToPS, PSToIDS, PS_VALUES, PS_IDS);
                    setHistoryChanged(true);
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void onPostExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(1);
                    sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                    isExitingOk = true;
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

        }.start();
    }

    public boolean isBuiltInKeyboardAvailble() {
        return isBuiltInKeyboardAvailble;
    }

    /**
     * The menu is rebuilt on each invalidateOptionsMenu call, so items are removed against the
     * current state. FAQ is removed when the assets hold no page for this language, privacy
     * options until consent requires them, and ad removal once it is bought.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.menu_main, menu);
            if (!Arrays.asList(getAssets().list("faq")).contains(languageCode + ".htm")) {
                menu.removeItem(R.id.mi_faq);
            }

            if (!isPrivacyOptionsRequired()) {
                menu.removeItem(R.id.mi_ad_privacy_settings);
            }

            menu.findItem(R.id.mi_home).setIcon(ImageUtils.getCirBgDrawableColor(this, R.drawable.ic_menu_home, colorTitleIconAndText, colorTitleIconBg));
            menu.findItem(R.id.mi_favorites).setIcon(ImageUtils.getCirBgDrawableColor(this, R.drawable.ic_menu_favorite, colorTitleIconAndText, colorTitleIconBg));
            menu.findItem(R.id.mi_history).setIcon(ImageUtils.getCirBgDrawableColor(this, R.drawable.ic_menu_history, colorTitleIconAndText, colorTitleIconBg));
            menu.findItem(R.id.mi_mcq).setIcon(ImageUtils.getCirBgDrawableColor(this, R.drawable.ic_menu_mcq, colorTitleIconAndText, colorTitleIconBg));
            if (Utils.isPurchased(sharedPreferences)) {
                menu.removeItem(R.id.mi_remove_ads);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return true;
    }

    /**
     * Unlike the menu path, this also sets the flag that the keyboard should not pop up. Callers
     * read and clear it through isDontPopupKeyboardRequestPending and
     * celarDontPopupKeyboardRequest.
     */
    public void showHome() {
        try {
            isDontPopupKeyboardRequestPending = true;
            onTabTapped(0);
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public boolean isDontPopupKeyboardRequestPending() {
        return isDontPopupKeyboardRequestPending;
    }

    public void celarDontPopupKeyboardRequest() {
        isDontPopupKeyboardRequestPending = false;
    }

    /**
     * Toolbar items map to tabs 0 to 4 and check the matching drawer item, so both menus agree.
     * Unhandled items return false so the system can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.mi_home) {
                onTabTapped(0);
                navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
                return true;
            } else if (id == R.id.mi_favorites) {
                onTabTapped(1);
                navigationView.getMenu().findItem(R.id.nav_favorite).setChecked(true);
                return true;
            } else if (id == R.id.mi_history) {
                onTabTapped(2);
                navigationView.getMenu().findItem(R.id.nav_history).setChecked(true);
                return true;
            } else if (id == R.id.mi_mcq) {
                onTabTapped(3);
                navigationView.getMenu().findItem(R.id.nav_mcq).setChecked(true);
                return true;
            } else if (id == R.id.mi_settings) {
                onTabTapped(4);
                navigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);
                return true;
            } else if (id == R.id.mi_ad_privacy_settings) {
                showPrivacyOptionsForm();
                return true;
            } else if (id == R.id.mi_remove_ads) {
                purchase();
                return true;
            } else if (id == R.id.mi_rate) {
                showRatingOptions();
                return true;
            } else if (id == R.id.mi_share) {
                showSharingOption();
                return true;
            } else if (id == R.id.mi_faq) {
                showFaq();
                return true;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return false;
    }

    public void setShowingSettings(boolean isShowingSettings) {
        this.isShowingSettings = isShowingSettings;
    }

    /**
     * Shares the sharing_message text, formatted with this package name, through the system
     * chooser.
     */
    public void showSharingOption() {
        try {
            String shareBody = String.format(getString(R.string.sharing_message), packageName);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share"));
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public final void shareText(final String text) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * The copy time is committed before the clip is set, so it is already stored when anything
     * watching the clipboard reacts.
     */
    public final void copyText(final String text) {
        sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * List positions 0 to 2 share and 3 to 5 copy. Each triple is both texts joined by a colon,
     * the other-language text alone, and the English text alone, and this order has to match the
     * rows of ShareCopyAdapter.
     */
    public void showShareOrCopyOption(final String englishText, final String otherText) {
        final ShareCopyAdapter adapter = new ShareCopyAdapter(this, englishText, otherText);
        AlertDialog shareCopyDialog = new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    switch (which) {
                        case 0:
                            shareText(englishText + ":" + otherText);
                            break;
                        case 1:
                            shareText(otherText);
                            break;
                        case 2:
                            shareText(englishText);
                            break;
                        case 3:
                            copyText(englishText + ":" + otherText);
                            break;
                        case 4:
                            copyText(otherText);
                            break;
                        case 5:
                            copyText(englishText);
                            break;
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        }).create();
        shareCopyDialog.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        shareCopyDialog.show();
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Opens the bundled FAQ page for the language code in WebViewActivity. The menu hides this
     * item when that asset is missing.
     */
    public void showFaq() {
        try {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("URL", "file:///android_asset/faq/" + languageCode + ".htm");
            startActivity(intent);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Used before Drive actions when the device is offline. Yes opens the wireless settings, and
     * No does nothing.
     */
    public void showOfflineAlert() {
        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.go_online_request), getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing to do
                    }
                });
    }

    public boolean isShowAntonyms() {
        return showAntonyms;
    }

    public void setShowAntonyms(boolean showAntonyms) {
        this.showAntonyms = showAntonyms;
    }

    public boolean isShowExample() {
        return showExample;
    }

    public void setShowExample(boolean showExample) {
        this.showExample = showExample;
    }

    public boolean isShowDef() {
        return showDef;
    }

    public void setShowDef(boolean showDef) {
        this.showDef = showDef;
    }

    public boolean isWordAdded() {
        return isWordAdded;
    }

    /**
     * Persists the flag, then re-reads whether added words show in suggestions, using the new flag
     * as the default when the user never chose.
     */
    public void setWordAdded(boolean isWordAdded) {
        try {
            this.isWordAdded = isWordAdded;
            sharedPreferences.edit().putBoolean("KEY_IS_WORD_ADDED", isWordAdded).commit();
            showAddedWordInWordSuggestion = sharedPreferences.getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", isWordAdded);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public boolean isShowAddedWordInWordSuggestion() {
        return showAddedWordInWordSuggestion;
    }

    public void setShowAddedWordInWordSuggestion(boolean showAddedWordInWordSuggestion) {
        this.showAddedWordInWordSuggestion = showAddedWordInWordSuggestion;
    }

    public boolean isShowPhoneticsSymbol() {
        return showPhoneticsSymbol;
    }

    public int getMainTextColor() {
        return mainTextColor;
    }

    public int getWrongTextColor() {
        return wrongTextColor;
    }

    public int getCorrenctTextColor() {
        return correnctTextColor;
    }

    public boolean isShowBuiltinKeyboardPopup() {
        return showBuiltinKeyboardPopup;
    }

    public void setShowBuiltinKeyboardPopup(boolean showBuiltinKeyboardPopup) {
        try {
            this.showBuiltinKeyboardPopup = showBuiltinKeyboardPopup;
            sharedPreferences.edit().putBoolean("KEY_SHOW_BUILTIN_KEYBOARD", showBuiltinKeyboardPopup).commit();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public int getSelectedKeyboardIndex() {
        return selectedKeyboardIndex;
    }

    /**
     * Persisted immediately, so the choice survives a restart; onCreate reads it with default
     * index 2.
     */
    public void setSelectedKeyboardIndex(int selectedKeyboardIndex) {
        try {
            this.selectedKeyboardIndex = selectedKeyboardIndex;
            sharedPreferences.edit().putInt("KEY_SELECTED_KEYBOARD_INDEX", selectedKeyboardIndex).commit();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Asks for a new document whose name is built from the language name, with spaces turned into
     * underscores, plus a timestamp down to the second. The picker's result goes to
     * onCreateDocumentActivityResult.
     */
    public final void browseFolderToBackup() {
        try {
            launchGeneralActivityResult(BackupRestoreServiceHelper.chooseANewFile(String.format(Locale.ENGLISH, "dictionary_backup_%s.%s.txt",
                    getString(R.string.language_name).replace(" ", "_"), new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss", Locale.ENGLISH).format(new Date()))), new ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    try {
                        Utils.show("onCreateDocumentActivityResult");
                        DictionaryActivity.this.onCreateDocumentActivityResult(resultCode, data);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Installs the listener, then launches. A second launch before the first returns replaces the
     * listener, so the first result then reaches the newer handler.
     */
    public void launchGeneralActivityResult(Intent activityIntent, ActivityResultListener listener) {
        try {
            this.activityResultListener = listener;
            generalActivityResultLauncher.launch(activityIntent);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Keeps the capture intent and the listener, then runs the camera permission flow with code
     * 10004, which launches the intent once permission is granted.
     */
    public void launchCameraActivityResult(Intent activityIntent, ActivityResultListener listener) {
        try {
            this.activityResultListener = listener;
            this.imageCaptureIntent = activityIntent;
            checkAndRequestCameraPermission(10004);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public final void browseFileToRestore() {
        try {
            launchGeneralActivityResult(BackupRestoreServiceHelper.cchooseAnExistingFile(), new ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    try {
                        Utils.show("onOpenDocumentActivityResult");
                        DictionaryActivity.this.onOpenDocumentActivityResult(resultCode, data);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Reads the backup bytes first; a null URI or no bytes shows the invalid-file message.
     * Otherwise the busy view stays up while BackupRestoreServiceHelper writes the file, and both
     * outcomes return to the content view.
     */
    public final void backupFile(Uri uri) {
        try {
            byte[] fileContents = null;
            fileContents = getDatabaseAccessor().getBackupBytes();

            if (uri != null && fileContents != null) {
                mainViewAnimator.setDisplayedChild(0);
                BackupRestoreServiceHelper.saveInFile(this, getContentResolver(), uri, fileContents, new BackupRestoreServiceHelper.OnSuccessFailureListener() {
                    @Override
                    public void onSuccess(Object o) {
                        mainViewAnimator.setDisplayedChild(1);
                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.backed_up));
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        Utils.show(Utils.getException(exception));
                        mainViewAnimator.setDisplayedChild(1);
                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
                    }
                });
            } else {
                mainViewAnimator.setDisplayedChild(1);
                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Reads the chosen file and restores it only when the result is a byte array. After a restore,
     * history is marked as changed and the tabs refresh study-plan data. Any error during restore
     * is reported to the user as an invalid file.
     */
    public final void restore(Uri uri) {
        if (uri != null) {
            mainViewAnimator.setDisplayedChild(0);
            BackupRestoreServiceHelper.readFile(DictionaryActivity.this, getContentResolver(), uri, new BackupRestoreServiceHelper.OnSuccessFailureListener() {
                @Override
                public void onSuccess(Object o) {
                    try {
                        if (o instanceof byte[]) {
                            getDatabaseAccessor().restore(DictionaryActivity.this, (byte[]) o);
                            setHistoryChanged(true);
                            sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                            mainViewAnimator.setDisplayedChild(1);
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.restored));
                        } else {
                            mainViewAnimator.setDisplayedChild(1);
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                        mainViewAnimator.setDisplayedChild(1);
                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    Utils.show(Utils.getException(exception));
                    mainViewAnimator.setDisplayedChild(1);
                    Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
                }
            });
        } else {
            mainViewAnimator.setDisplayedChild(1);
            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
        }
    }

    public final void showEmailMeDialog() {
        try {
            Utils.showAlertMessage(this, getString(R.string.email_message), getString(R.string.email), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sendEmail();
                        }
                    }, getString(R.string.faq), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showFaq();
                        }
                    }
                    , getString(R.string.close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-fills the recipient, the app name as subject and device details as body. Any failure,
     * including having no mail app, is ignored.
     */
    public final void sendEmail() {
        try {
            String[] TO = {getString(R.string.email_address_1)};
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            emailIntent.putExtra(Intent.EXTRA_TEXT, Utils.getDeviceInfo(this));
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (Exception ex) {
        }
    }

    /**
     * Drawer items also cover tab 5, which the toolbar menu lacks. The Drive items need a
     * connection and set driveBackupMode before authorization. The drawer closes after any item,
     * and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.nav_home) {
                onTabTapped(0);
            } else if (id == R.id.nav_favorite) {
                onTabTapped(1);
            } else if (id == R.id.nav_history) {
                onTabTapped(2);
            } else if (id == R.id.nav_mcq) {
                onTabTapped(3);
            } else if (id == R.id.nav_settings) {
                onTabTapped(4);
            } else if (id == R.id.nav_add_or_edit_words) {
                onTabTapped(5);
            } else if (id == R.id.nav_tts_settings) {
                openTTSSettings();
            } else if (id == R.id.nav_theme) {
                showThemeSettings(true, false);
            } else if (id == R.id.nav_remove_ads) {
                purchase();
            } else if (id == R.id.nav_backup_in_file_system) {
                browseFolderToBackup();
            } else if (id == R.id.nav_backup_in_google_drive) {
                if (Utils.isDeviceOnline(this)) {
                    driveBackupMode = true;
                    driveBackupOrRestore();
                } else {
                    showOfflineAlert();
                }
            } else if (id == R.id.nav_restore_from_file_system) {
                browseFileToRestore();
            } else if (id == R.id.nav_restore_from_google_drive) {
                if (Utils.isDeviceOnline(this)) {
                    driveBackupMode = false;
                    driveBackupOrRestore();
                } else {
                    showOfflineAlert();
                }
            } else if (id == R.id.nav_autostart_settings) {
                Utils.autoStartSettings(this);
            } else if (id == R.id.nav_details_settings) {
                Utils.openAppDetaisSettings(this);
            } else if (id == R.id.nav_email_me) {
                showEmailMeDialog();
            } else if (id == R.id.nav_copyright) {
                showMessage(String.format(Locale.ENGLISH, getString(R.string.copyright_text), "ACME-LABS", "ACME-LABS"));
            } else if (id == R.id.nav_about) {
                showAbout();
            } else if (id == R.id.nav_disclaimer) {
                showMessage(getString(R.string.disclaimer_text));
            }
            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens the theme screen only after setup has finished. A user request while busy gets a
     * toast, and an automatic request is dropped silently.
     */
    public void showThemeSettings(final boolean isDancelableDialog, final boolean isShowAutomatic) {
        try {
            if (isExitingOk) {
                Intent intent = new Intent(this, ThemesActivity.class);
                intent.putExtra("IS_AUTOMATIC", isShowAutomatic);
                startActivity(intent);
            } else if (!isShowAutomatic) {
                Utils.showToast(this, getString(R.string.the_app_is_busy), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Requests Drive file access. If the user must still consent, the pending intent goes through
     * authorizationLauncher; otherwise the result is used directly. Both paths end in
     * handleSignInResult.
     */
    public final void driveBackupOrRestore() {
        try {
            AuthorizationRequest authorizationRequest = AuthorizationRequest.builder()
                    .setRequestedScopes(Collections.singletonList(new Scope("https://www.googleapis.com/auth/drive.file")))
                    .build();

            Identity.getAuthorizationClient(this)
                    .authorize(authorizationRequest)
                    .addOnSuccessListener(result -> {
                        try {
                            if (result.hasResolution()) {
                                try {
                                    PendingIntent pendingIntent = result.getPendingIntent();
                                    authorizationLauncher.launch(new IntentSenderRequest.Builder(pendingIntent.getIntentSender()).build());
                                } catch (Exception e) {
                                    Utils.show(e);
                                }
                            } else {
                                handleSignInResult(result);
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    })
                    .addOnFailureListener(e -> Utils.show(e));
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
    }

    /**
     * Builds a Drive client from the granted access token, with no expiry set; the drive.root.url
     * system property can replace the root URL. In backup mode it uploads the backup bytes;
     * otherwise it lists files and hands them to showDriveFileList. The busy view covers both
     * requests, and the content view returns on success or failure.
     */
    public final void handleSignInResult(AuthorizationResult result) {
        try {
            AccessToken accessToken = new AccessToken(result.getAccessToken(), null);
            GoogleCredentials credentials = GoogleCredentials.create(accessToken);
            mDriveService = new Drive.Builder(
                    new NetHttpTransport(),
                    new GsonFactory(),
                    new HttpCredentialsAdapter(credentials))
                    .setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL))
                    .setApplicationName("Drive API Migration")
                    .build();

            if (driveBackupMode) {
                // Drive backups get a .zip name while file-system backups get .txt. The restore
                // list later accepts only zip or gzip types.
                String fileName = String.format(Locale.ENGLISH, "dictionary_backup_%s.%s.zip", getString(R.string.language_name).replace(" ", "_"), new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss", Locale.ENGLISH).format(new Date()));
                byte[] fileContents = getDatabaseAccessor().getBackupBytes();
                mainViewAnimator.setDisplayedChild(0);
                progressMessageView.setText(getString(R.string.backing_up_in_google_drive));
                progressMessageView.setVisibility(View.VISIBLE);
                BackupRestoreServiceHelper.createFile(this, mDriveService, fileName, fileContents,
                        new BackupRestoreServiceHelper.OnSuccessFailureListener() {
                            @Override
                            public void onSuccess(Object o) {
                                mainViewAnimator.setDisplayedChild(1);
                                progressMessageView.setText("");

                                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.backed_up));
                            }

                            @Override
                            public void onFailure(Exception exception) {
                                mainViewAnimator.setDisplayedChild(1);
                                Utils.show(Utils.getException(exception));

                                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                            }
                        });
            } else {
                mainViewAnimator.setDisplayedChild(0);
                progressMessageView.setText(getString(R.string.restoring_from_in_google_drive));
                progressMessageView.setVisibility(View.VISIBLE);
                BackupRestoreServiceHelper.queryFiles(mDriveService, new BackupRestoreServiceHelper.OnSuccessFailureListener() {
                    @Override
                    public void onSuccess(Object o) {
                        progressMessageView.setText("");
                        mainViewAnimator.setDisplayedChild(1);
                        if (o instanceof FileList) {
                            showDriveFileList((FileList) o);
                        } else {
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        mainViewAnimator.setDisplayedChild(1);
                        Utils.show(Utils.getException(exception));
                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                    }
                });
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Keeps only zip or gzip files and stores their names and ids in two lists at the same
     * positions, so the dialog's item index picks the matching id. Choosing one downloads and
     * restores it. If nothing matches, the no-backup message is shown.
     */
    public final void showDriveFileList(FileList fileList) {
        try {
            List items = fileList.getFiles();
            List fileNames = new ArrayList();
            List fileIDs = new ArrayList();
            for (Object ob : items) {
                com.google.api.services.drive.model.File file = (com.google.api.services.drive.model.File) ob;
                if ("application/zip".equalsIgnoreCase(file.getMimeType()) || "application/x-gzip".equalsIgnoreCase(file.getMimeType())) {
                    fileNames.add(file.getName());
                    fileIDs.add(file.getId());
                }
            }
            final String fileNameItems[] = (String[]) fileNames.toArray(new String[fileNames.size()]);
            if (fileNameItems.length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DictionaryActivity.this);
                builder.setTitle(getString(R.string.choose_backup_file));
                builder.setItems(fileNameItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        try {
                            String fileId = (String) fileIDs.get(item);
                            mainViewAnimator.setDisplayedChild(0);
                            BackupRestoreServiceHelper.readFile(DictionaryActivity.this, mDriveService, fileId, new BackupRestoreServiceHelper.OnSuccessFailureListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    try {
                                        mainViewAnimator.setDisplayedChild(1);
                                        if (o instanceof byte[]) {
                                            getDatabaseAccessor().restore(DictionaryActivity.this, (byte[]) o);
                                            setHistoryChanged(true);
                                            sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.restored));
                                        } else {
                                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                                        }
                                    } catch (Exception e) {
                                        mainViewAnimator.setDisplayedChild(1);
                                        Utils.show(Utils.getException(e));
                                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                                    }
                                }

                                @Override
                                public void onFailure(Exception ex) {
                                    mainViewAnimator.setDisplayedChild(1);
                                    Utils.show(Utils.getException(ex));
                                    Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                                }
                            });
                        } catch (Exception e) {
                            mainViewAnimator.setDisplayedChild(1);
                            Utils.show(e);
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.no_backup_file_found));
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the window. setKeepScreenOn only stores the field and
     * does not apply it.
     */
    public void keepScreenOn(boolean isKeepOn) {
        try {
            if (isKeepOn) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Applies the light or dark settings-row background to each listed id found under the target
     * view. Ids that are not found are skipped.
     */
    public void setBackgroundResources(final View targetView, final int[] ids) {
        try {
            int backgroundRes = isLightTheme() ? R.drawable.bg_settings_item_light : R.drawable.bg_settings_item_dark;
            for (int i = 0; i < ids.length; i++) {
                View view = targetView.findViewById(ids[i]);
                if (view != null) {
                    view.setBackgroundResource(backgroundRes);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void setBackgroundResourcesSmallPadding(final View targetView, final int[] ids) {
        try {
            int backgroundRes = isLightTheme() ? R.drawable.bg_settings_item_light_small_padding : R.drawable.bg_settings_item_dark_small_padding;
            for (int i = 0; i < ids.length; i++) {
                View view = targetView.findViewById(ids[i]);
                if (view != null) {
                    view.setBackgroundResource(backgroundRes);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public boolean isLightTheme() {
        return ThemeUtils.isLightTheme(DictionaryActivity.this, backgroundIndex);
    }

    public int getTintColor() {
        return ThemeUtils.getTintColor(DictionaryActivity.this, backgroundIndex);
    }

    public int getListItemBackgroudResID() {
        return isLightTheme() ? R.drawable.bg_list_item_light1 : R.drawable.bg_list_item_dark1;
    }

    /**
     * Recolours every text view, compound button and seek bar in the subtree, collected breadth
     * first. A white tint skips the whole pass.
     */
    public void setTextViewCompoundButtonsAndSeekBarTextAndTintColor(View parentView) {
        try {
            final int tintColor = getTintColor();
            if (tintColor != Color.WHITE) {
                List allViews = Utils.getAllChildrenBFS(parentView);
                for (int i = 0; i < allViews.size(); i++) {
                    View view = (View) allViews.get(i);
                    if (view != null) {
                        if (view instanceof TextView) {
                            ((TextView) view).setTextColor(mainTextColor);
                        }
                        if (view instanceof CompoundButton) {
                            Utils.setTintColor((CompoundButton) view, tintColor);
                        } else if (view instanceof SeekBar) {
                            final SeekBar seekBar = (SeekBar) view;
                            ColorStateList colorStateList = ColorStateList.valueOf(tintColor);
                            seekBar.setProgressTintList(colorStateList);
                            seekBar.setThumbTintList(colorStateList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Stores the layout density choice and restarts the app, since isCompactDesign is read from
     * preferences when the activity is created.
     */
    public void setDesign(boolean isCompact) {
        try {
            this.isCompactDesign = isCompact;
            sharedPreferences.edit().putBoolean("KEY_COMPACT_DESIGN", isCompact).commit();
            Utils.restartApp(this);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Converts dp to pixels, truncating the fraction. For example, 16 dp at density 2.75 gives 44.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    public boolean isCompact() {
        return isCompactDesign;
    }

    public boolean isAdActive() {
        return isAdActive;
    }

    public int getColorButtonImageNormal() {
        return colorButtonImageNormal;
    }

    public int getColorButtonImagePressed() {
        return colorButtonImagePressed;
    }

    public int getColorHomeOtherIcon() {
        return colorHomeOtherIcon;
    }

    /**
     * Interstitial ads are shown only for actions on the main screen, and only after showAds has
     * created the AdManager.
     */
    public void onActionPerformed(boolean isOnMainUI) {
        if (isOnMainUI) {
            if (adManager != null) {
                adManager.showInterstitalAd();
            }
        }
    }

    /**
     * Compares the installed version code with the stored minimum, default 1; a higher minimum
     * shows a dialog that opens the store page and exits. Otherwise the first check only records
     * the time. Later checks fetch a new minimum in the background when online and more than 30
     * days (2,592,000,000 ms) have passed, and a higher fetched value shows the same dialog.
     */
    public void checkVersion(boolean isDeviceOnline) {
        try {
            int VERSION_CODE = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            int mvcode = getSharedPreferences().getInt("KEY_MIN_CODE_VERSION", 1);
            if (mvcode > VERSION_CODE) {
                Utils.showAlertMessage(this, getString(R.string.please_use_latest_version), getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + getPackageName()));
                                    startActivity(i);
                                    forceFinish();
                                } catch (Exception e) {
                                    Utils.show(e);
                                }
                            }
                        });
            } else {
                final long currentMillis = System.currentTimeMillis();
                if (sharedPreferences.contains("KEY_VERSION_CHECKING_LAST_TIME")) {
                    if (isDeviceOnline && ((currentMillis - sharedPreferences.getLong("KEY_VERSION_CHECKING_LAST_TIME", 0)) > (30L * 24 * 60 * 60 * 1000))) {
                        new MyAsyncTask() {
                            int minVersion = 0;

                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void doInBackground() {
                                try {
                                    // The download is decompressed into JSON, and its mv field
                                    // becomes the stored minimum. It is committed together with
                                    // the check time, so a failed download leaves the old time and
                                    // is retried on the next call.
                                    String urlString = String.format(Locale.ENGLISH, System.getProperty("update.base.url", "https://updates.example/") + "sf7/%s.zip", getPackageName().replace('.', '_'));
                                    HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
                                    try {
                                        Utils.show("HTTPS OK!");
                                        byte[] result = ByteStreams.toByteArray(connection.getInputStream());
                                        JSONObject jObject = new JSONObject(new String(Utils.decompress(result), StandardCharsets.UTF_8));
                                        Utils.show(jObject.toString(3));
                                        minVersion = jObject.optInt("mv", 0);
                                        sharedPreferences.edit().putInt("KEY_MIN_CODE_VERSION", minVersion).putLong("KEY_VERSION_CHECKING_LAST_TIME", currentMillis).commit();
                                    } finally {
                                        connection.disconnect();
                                    }
                                } catch (Exception e) {
                                    Utils.show(Utils.getException(e));
                                }
                            }

                            @Override
                            public void onPostExecute() {
                                try {
                                    if (minVersion > VERSION_CODE) {
                                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.please_use_latest_version), getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            Intent i = new Intent(Intent.ACTION_VIEW,
                                                                    Uri.parse("market://details?id=" + getPackageName()));
                                                            startActivity(i);
                                                            forceFinish();
                                                        } catch (Exception e) {
                                                            Utils.show(e);
                                                        }
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    Utils.show(e);
                                }
                            }

                        }.start();
                    }
                } else {
                    sharedPreferences.edit().putLong("KEY_VERSION_CHECKING_LAST_TIME", currentMillis).commit();
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Set by the word list that hosts results. showAds uses it to place the banner inside the list
     * when list placement was chosen.
     */
    public void setWdelAdapter(WDELAdapter wdelAdapter) {
        this.wdelAdapter = wdelAdapter;
    }
}
