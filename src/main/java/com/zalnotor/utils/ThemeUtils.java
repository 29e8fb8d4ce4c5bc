/*
 * Maps a theme index between 14 and 29 to the app's colors, styles and widget tinting.
 * getBackgroundIndex supplies the index: it reads a stored preference and clamps it into that
 * range, or returns 22 when forced-dark night mode applies. Subtracting 14 turns the index into a
 * position in the parallel arrays of names, background colors and picker order. getThemes builds
 * the sorted picker list, the lookup methods return resource IDs or colors, and the set methods
 * push them into edit fields, the toolbar, the navigation drawer and the window status bar. Night
 * mode makes every light check false, and isNightMode never reports it on devices whose
 * manufacturer name contains "realme".
 */
package com.zalnotor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.zalnotor.items.Theme;
import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.eltefen.it.R;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every member is static and the class is abstract, so callers use it without creating an
 * instance.
 */
public abstract class ThemeUtils {
    /**
     * Picker sort key for each array position: THEME_ORDER[p] belongs to index p + 14, and
     * getThemes sorts ascending on it. The sixteen values are 0 to 15 with no repeats, so each
     * theme gets a distinct slot. For example, position 13 (index 27, "White Lilac") has 0 and
     * comes first, position 8 ("Amoled Black") has 1 and comes second, and position 2 ("Old
     * Dark2") has 15 and comes last. It must keep the same length as the other two arrays.
     */
    public static final int[] THEME_ORDER = {
            2,
            3,
            15,
            4,
            5,
            12,
            11,
            10,
            1,
            9,
            8,
            14,
            13,
            0,
            6,
            7
    };
    /**
     * Background color for each position, parallel to BACKGROUND_NAMES and THEME_ORDER. Position p
     * serves theme index p + 14, so entry 0 is index 14 and entry 15 is index 29.
     */
    public static final int[] BACKGROUND_RESOURCES = {R.color.dp1_bg_color, R.color.lp1_bg_color, R.color.dp2_bg_color, R.color.lp2_bg_color,
            R.color.dark1_bg_color, R.color.light1_bg_color, R.color.dark2_bg_color, R.color.light2_bg_color, R.color.dark3_bg_color, R.color.light3_bg_color,
            R.color.light4_bg_color, R.color.light5_bg_color, R.color.light6_bg_color, R.color.light7_bg_color, R.color.light8_bg_color, R.color.light9_bg_color};
    /**
     * Display names in the same position order. getThemes reads them by position, and the array's
     * length of 16 sets the loop bound there.
     */
    public static final String[] BACKGROUND_NAMES = {"Dark", "Light", "Old Dark2", "Old Light2", "Blue Charcoal", "Clear Day", "Cod Gray", "Quarter Pearl", "Amoled Black", "Blue Light", "Cascade",
            "Catalina Blue", "Allports", "White Lilac", "Guardsman Red", "Jazzberry Jam"};

    /**
     * Resolves the effective index, which may be the forced night index 22, and maps it to a
     * background color. For example, a stored 27 outside night mode gives position 13,
     * light7_bg_color.
     */
    public static int getBackgroundRes(Context context, SharedPreferences sharedPreferences) {
        int index = getBackgroundIndex(context, sharedPreferences);
        // Subtracting 14 turns the index into an array position, and the min/max pair clamps it to
        // 0..15. An out-of-range index therefore returns the first or last color instead of
        // throwing.
        return BACKGROUND_RESOURCES[Math.min(Math.max(0, index - 14), BACKGROUND_RESOURCES.length - 1)];
    }

    /**
     * Same mapping as the other overload, but for an index the caller supplies. For example, 10
     * clamps to position 0 (dp1_bg_color) and 40 clamps to position 15 (light9_bg_color).
     */
    public static int getBackgroundRes(int index) {
        return BACKGROUND_RESOURCES[Math.min(Math.max(0, index - 14), BACKGROUND_RESOURCES.length - 1)];
    }

    /**
     * Builds the Theme items for a picker. It reads the stored index directly rather than through
     * getBackgroundIndex, so the entry flagged as selected is always the stored choice, even when
     * forced night mode would apply index 22.
     */
    public static List getThemes(Context context) {
        List themeList = new ArrayList();
        try {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Same clamp and default as getBackgroundIndex: a missing key gives 27, a stored 5
            // becomes 14 and a stored 35 becomes 29.
            int selectedIndex = Math.max(14, Math.min(defaultSharedPreferences.getInt("KEY_BACKGROUND_INDEX_20", 27), 29));
            // Walks positions from last to first; the insertion order has no effect because the
            // list is sorted by THEME_ORDER afterwards.
            for (int position = BACKGROUND_NAMES.length - 1; position >= 0; position--) {
                // Exactly one position matches, because the clamped value always lies in 14..29.
                boolean selected = position + 14 == selectedIndex;
                int index = position + 14;
                boolean classic = false;
                // Indices 14 to 17, the first four names, are flagged classic. This is the same
                // set isClassicTheme tests.
                if (index == 14 || index == 16 || index == 15 || index == 17) {
                    classic = true;
                }
                // Each Theme gets its index, background and status-bar color resource IDs, its
                // sort key, its name and the two flags. All three arrays are read at the same
                // position, so they must stay equally long.
                themeList.add(new Theme(position + 14, ThemeUtils.getBackgroundResID(position + 14), ThemeUtils.getStatusBarColorResID(position + 14),
                        THEME_ORDER[position], BACKGROUND_NAMES[position], selected, classic));

            }
            Collections.sort(themeList, new Comparator<Theme>() {
                @Override
                public int compare(Theme theme, Theme theme2) {
                    // Ascending by order; the subtraction cannot overflow because the keys are
                    // 0..15.
                    return theme.getOrder() - theme2.getOrder();
                }
            });
        } catch (Exception e) {
            // On an exception the list is returned as far as it was built, which may be unsorted
            // or empty.
            Utils.show(e);
        }
        return themeList;
    }

    /**
     * Same clamped lookup as getBackgroundRes(int); getThemes uses this one.
     */
    public static int getBackgroundResID(int index) {
        return BACKGROUND_RESOURCES[Math.min(Math.max(0, index - 14), BACKGROUND_RESOURCES.length - 1)];
    }

    /**
     * One status-bar color per index from 14 to 29; any other index gives the transparent color.
     * getThemes stores this ID in each Theme.
     */
    public static int getStatusBarColorResID(int index) {
        int colorRes;
        switch (index) {
            case 14:
                colorRes = R.color.dp1_statusbar_color;
                break;
            case 15:
                colorRes = R.color.lp1_statusbar_color;
                break;
            case 16:
                colorRes = R.color.dp2_statusbar_color;
                break;
            case 17:
                colorRes = R.color.lp2_statusbar_color;
                break;
            case 18:
                colorRes = R.color.dark1_statusbar_color;
                break;
            case 19:
                colorRes = R.color.light1_statusbar_color;
                break;
            case 20:
                colorRes = R.color.dark2_statusbar_color;
                break;
            case 21:
                colorRes = R.color.light2_statusbar_color;
                break;
            case 22:
                colorRes = R.color.dark3_statusbar_color;
                break;
            case 23:
                colorRes = R.color.light3_statusbar_color;
                break;
            case 24:
                colorRes = R.color.light4_statusbar_color;
                break;
            case 25:
                colorRes = R.color.light5_statusbar_color;
                break;
            case 26:
                colorRes = R.color.light6_statusbar_color;
                break;
            case 27:
                colorRes = R.color.light7_statusbar_color;
                break;
            case 28:
                colorRes = R.color.light8_statusbar_color;
                break;
            case 29:
                colorRes = R.color.light9_statusbar_color;
                break;
            default:
                colorRes = R.color.transparent;
                break;
        }
        return colorRes;
    }

    /**
     * Style resource for an index. It starts at AppLight7Theme, which is what index 27 and every
     * index outside 14..29 return, because no branch assigns a style for them.
     */
    public static int getThemeResource(int index) {
        int themeRes = R.style.AppLight7Theme;
        try {
            if (index == 14) {
                themeRes = R.style.AppDp1Theme;
            } else if (index == 15) {
                themeRes = R.style.AppLp1Theme;
            } else if (index == 16) {
                themeRes = R.style.AppDp2Theme;
            } else if (index == 17) {
                themeRes = R.style.AppLp2Theme;
            } else if (index == 18) {
                themeRes = R.style.AppDark1Theme;
            } else if (index == 19) {
                themeRes = R.style.AppLight1Theme;
            } else if (index == 20) {
                themeRes = R.style.AppDark2Theme;
            } else if (index == 21) {
                themeRes = R.style.AppLight2Theme;
            } else if (index == 22) {
                themeRes = R.style.AppDark3Theme;
            } else if (index == 23) {
                themeRes = R.style.AppLight3Theme;
            } else if (index == 24) {
                themeRes = R.style.AppLight4Theme;
            } else if (index == 25) {
                themeRes = R.style.AppLight5Theme;
            } else if (index == 26) {
                themeRes = R.style.AppLight6Theme;
            } else if (index != 27) {
                if (index == 28) {
                    themeRes = R.style.AppLight8Theme;
                } else if (index == 29) {
                    themeRes = R.style.AppLight9Theme;
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return themeRes;
    }

    /**
     * True only outside night mode and only for the light indices 15, 17, 19, 21 and 23 to 29.
     * Every dark index and every index outside 14..29 gives false, and night mode gives false for
     * all indices.
     */
    public static boolean isLightTheme(Context context, int index) {
        return !isNightMode(context) && (index == 15 || index == 17 || index == 19 || index == 21 || index == 23 || index == 24 ||
                index == 25 || index == 26 || index == 27 || index == 28 || index == 29);
    }

    /**
     * Returns a resolved color value, not a resource ID. Indices outside 14..29 and failed lookups
     * return the initial -1.
     */
    public static int getTintColor(Context context, int index) {
        int tintColor = -1;
        try {
            switch (index) {
                case 14:
                    tintColor = Utils.getCColor(context, R.color.dp1_tint_color);
                    break;
                case 15:
                    tintColor = Utils.getCColor(context, R.color.lp1_tint_color);
                    break;
                case 16:
                    tintColor = Utils.getCColor(context, R.color.dp2_tint_color);
                    break;
                case 17:
                    tintColor = Utils.getCColor(context, R.color.lp2_tint_color);
                    break;
                case 18:
                    tintColor = Utils.getCColor(context, R.color.dark1_tint_color);
                    break;
                case 19:
                    tintColor = Utils.getCColor(context, R.color.light1_tint_color);
                    break;
                case 20:
                    tintColor = Utils.getCColor(context, R.color.dark2_tint_color);
                    break;
                case 21:
                    tintColor = Utils.getCColor(context, R.color.light2_tint_color);
                    break;
                case 22:
                    tintColor = Utils.getCColor(context, R.color.dark3_tint_color);
                    break;
                case 23:
                    tintColor = Utils.getCColor(context, R.color.light3_tint_color);
                    break;
                case 24:
                    tintColor = Utils.getCColor(context, R.color.light4_tint_color);
                    break;
                case 25:
                    tintColor = Utils.getCColor(context, R.color.light5_tint_color);
                    break;
                case 26:
                    tintColor = Utils.getCColor(context, R.color.light6_tint_color);
                    break;
                case 27:
                    tintColor = Utils.getCColor(context, R.color.light7_tint_color);
                    break;
                case 28:
                    tintColor = Utils.getCColor(context, R.color.light8_tint_color);
                    break;
                case 29:
                    tintColor = Utils.getCColor(context, R.color.light9_tint_color);
                    break;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return tintColor;
    }

    /**
     * Resolves the effective index from preferences, including the forced night index, and
     * delegates to the int overload.
     */
    public static void setEditTextProperties(Context context, TextView textView, SharedPreferences sharedPreferences) {
        setEditTextProperties(context, textView, getBackgroundIndex(context, sharedPreferences));
    }

    /**
     * Styles an edit field for the index: a rounded-corner background tinted per theme, text and
     * hint colors, and, for ClearableAutoCompleteTextView, a tinted clear icon while enabled or no
     * icon while disabled. Indices outside 14..29 match neither branch and leave the view
     * unchanged.
     */
    public static void setEditTextProperties(Context context, TextView textView, int index) {
        Drawable clearButton = null;
        try {
            // Dark group: indices 14, 16, 18, 20 and 22.
            if (index == 14 || index == 16 || index == 18 || index == 20 || index == 22) {
                int textViewBackground;
                if (index == 18) {
                    textViewBackground = R.color.dark1_toggle_button;
                } else if (index == 20) {
                    textViewBackground = R.color.dark2_toggle_button;
                } else if (index == 14) {
                    textViewBackground = R.color.dp1_toggle_button;
                } else {
                    // Only 16 and 22 reach this line; 16 takes dp2_actv_home and 22 takes
                    // dark3_toggle_button.
                    textViewBackground = (index == 16) ? R.color.dp2_actv_home : R.color.dark3_toggle_button;
                }
                // The background is applied once for the whole dark group; the branches below set
                // only colors and the clear icon.
                textView.setBackground(ImageUtils.getTintDrawable(context, R.drawable.edittext_rounded_corners, textViewBackground));
                if (index == 14) {
                    // -2236963 is 0xFFDDDDDD, a light gray hint.
                    textView.setTextColor(Color.WHITE);
                    textView.setHintTextColor(-2236963);
                    if (textView instanceof ClearableAutoCompleteTextView) {
                        if (textView.isEnabled()) {
                            // The dp1 field has white text, but its clear icon is tinted black.
                            clearButton = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, R.color.black);
                        } else {
                            // A disabled field gets a null icon, which removes any clear button
                            // set earlier.
                            clearButton = null;
                        }
                        ((ClearableAutoCompleteTextView) textView).setImgClearButton(clearButton);
                    }
                } else if (index == 16) {
                    // -8421505 is 0xFF7F7F7F, a mid gray hint.
                    textView.setTextColor(Color.BLACK);
                    textView.setHintTextColor(-8421505);
                    if (textView instanceof ClearableAutoCompleteTextView) {
                        if (textView.isEnabled()) {
                            clearButton = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, R.color.black);
                        } else {
                            clearButton = null;
                        }
                        ((ClearableAutoCompleteTextView) textView).setImgClearButton(clearButton);
                    }
                } else {
                    // Indices 18, 20 and 22 share the dark-background text and hint colors, and
                    // their clear icon is tinted with that hint color.
                    textView.setTextColor(Utils.getCColor(context, R.color.edit_text_color_dark_bg));
                    textView.setHintTextColor(Utils.getCColor(context, R.color.edit_hints_color_dark_bg));
                    if (textView instanceof ClearableAutoCompleteTextView) {
                        if (textView.isEnabled()) {
                            clearButton = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, R.color.edit_hints_color_dark_bg);
                        } else {
                            clearButton = null;
                        }
                        ((ClearableAutoCompleteTextView) textView).setImgClearButton(clearButton);
                    }
                }
            } else if (index == 15 || index == 17 || index == 19 || index == 21 || index == 23 || index == 24 || index == 25 ||
                    index == 26 || index == 27 || index == 28 || index == 29) {
                // Light group: indices 15, 17, 19, 21 and 23 to 29. The final else in this chain
                // serves only 29, since the enclosing test admits no other index.
                int textViewBackground;
                if (index == 15) {
                    textViewBackground = R.color.lp1_actv_home;
                } else if (index == 17) {
                    textViewBackground = R.color.lp2_toggle_button;
                } else if (index == 19) {
                    textViewBackground = R.color.light1_toggle_button;
                } else if (index == 21) {
                    textViewBackground = R.color.light2_toggle_button;
                } else if (index == 23) {
                    textViewBackground = R.color.light3_toggle_button;
                } else if (index == 24) {
                    textViewBackground = R.color.light4_toggle_button;
                } else if (index == 25) {
                    textViewBackground = R.color.light5_toggle_button;
                } else if (index == 26) {
                    textViewBackground = R.color.light6_actv_home;
                } else if (index == 27) {
                    textViewBackground = R.color.light7_toggle_button;
                } else if (index == 28) {
                    textViewBackground = R.color.light8_toggle_button;
                } else {
                    textViewBackground = R.color.light9_toggle_button;
                }
                // Applied for every light index; 17 and 27 then set the background again below.
                textView.setBackground(ImageUtils.getTintDrawable(context, R.drawable.edittext_rounded_corners, textViewBackground));
                if (index == 15) {
                    textView.setTextColor(Color.BLACK);
                    textView.setHintTextColor(-8421505);
                    if (textView instanceof ClearableAutoCompleteTextView) {
                        if (textView.isEnabled()) {
                            clearButton = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, R.color.black);
                        } else {
                            clearButton = null;
                        }
                        ((ClearableAutoCompleteTextView) textView).setImgClearButton(clearButton);
                    }
                } else if (index == 17) {
                    // Index 17 replaces the background just set with one tinted
                    // lp2_title_icon_and_text, so that is the tint that stays on the view.
                    textView.setBackground(ImageUtils.getTintDrawable(context, R.drawable.edittext_rounded_corners, R.color.lp2_title_icon_and_text));
                    textView.setTextColor(Color.BLACK);
                    textView.setHintTextColor(-8421505);
                    if (textView instanceof ClearableAutoCompleteTextView) {
                        if (textView.isEnabled()) {
                            clearButton = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, R.color.black);
                        } else {
                            clearButton = null;
                        }
                        ((ClearableAutoCompleteTextView) textView).setImgClearButton(clearButton);
                    }
                } else if (index == 27) {
                    // Index 27 keeps its light7_toggle_button background and uses its own light7
                    // text and hint colors.
                    textView.setBackground(ImageUtils.getTintDrawable(context, R.drawable.edittext_rounded_corners, textViewBackground));
                    textView.setTextColor(Utils.getCColor(context, R.color.light7_edit_text_bg));
                    textView.setHintTextColor(Utils.getCColor(context, R.color.light7_edit_hints_bg));
                    if (textView instanceof ClearableAutoCompleteTextView) {
                        if (textView.isEnabled()) {
                            // The clear icon tint follows night mode: the dark-background hint
                            // color at night and the light-background one otherwise. From here on,
                            // index holds a color resource ID rather than a theme index.
                            if (isNightMode(context)) {
                                index = R.color.edit_hints_color_dark_bg;
                            } else {
                                index = R.color.edit_hints_color_light_bg;
                            }
                            // If the view is disabled, clearButton keeps its initial null and the
                            // icon is removed.
                            clearButton = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, index);
                        }
                        ((ClearableAutoCompleteTextView) textView).setImgClearButton(clearButton);
                    }
                } else {
                    // The remaining light indices (19, 21, 23 to 26, 28 and 29) share the
                    // light-background text and hint colors; a disabled view gets the initial null
                    // icon.
                    textView.setTextColor(Utils.getCColor(context, R.color.edit_text_color_light_bg));
                    textView.setHintTextColor(Utils.getCColor(context, R.color.edit_hints_color_light_bg));
                    if (textView instanceof ClearableAutoCompleteTextView) {
                        if (textView.isEnabled()) {
                            clearButton = ImageUtils.getTintDrawable(context, R.drawable.clear_search_black, R.color.edit_hints_color_light_bg);
                        }
                        ((ClearableAutoCompleteTextView) textView).setImgClearButton(clearButton);
                    }
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Applies per-index toolbar, drawer and status bar styling. For each index from 14 to 29 it
     * passes the overload below a toolbar background, a dark or light popup theme, the menu icon,
     * a drawer background, an item highlight color and an item text selector, then records the
     * matching status-bar color. Classic indices 14 to 17 use their status-bar color as the
     * toolbar background, while 18 to 29 use a bg_title drawable.
     */
    public static void setNavigationViewTitleAndDrawerTitleColor(Context context, Toolbar toolbar, ActionBar actionBar, NavigationView navigationView, Window window, int index, int titleColor) {
        // Stays toolbar_default for any index outside 14..29, so those indices also get the
        // default status-bar color.
        int statusBarColorRes = R.color.toolbar_default;
        try {
            if (index == 14) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.color.dp1_statusbar_color, R.style.AppDarkThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.dark_drawer_bg, R.color.dp1_bg_meaning_color, R.drawable.navigation_item_text_selector_dark);
                statusBarColorRes = R.color.dp1_statusbar_color;
            } else if (index == 15) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.color.lp1_statusbar_color, R.style.AppLightThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.light_drawer_bg, R.color.lp1_statusbar_color, R.drawable.navigation_item_text_selector_light);
                statusBarColorRes = R.color.lp1_statusbar_color;
            } else if (index == 16) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.color.dp2_statusbar_color, R.style.AppDarkThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.dark_drawer_bg, R.color.dp2_bg_meaning_color, R.drawable.navigation_item_text_selector_dark);
                statusBarColorRes = R.color.dp2_statusbar_color;
            } else if (index == 17) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.color.lp2_statusbar_color, R.style.AppLightThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.light_drawer_bg, R.color.lp2_statusbar_color, R.drawable.navigation_item_text_selector_light);
                statusBarColorRes = R.color.lp2_statusbar_color;
            } else if (index == 18) {
                // From index 18 on, the toolbar background is a drawable resource rather than a
                // color; setBackgroundResource accepts either kind.
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_dark1, R.style.AppDarkThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.dark_drawer_bg, R.color.dark1_bg_meaning_color, R.drawable.navigation_item_text_selector_dark);
                statusBarColorRes = R.color.dark1_statusbar_color;
            } else if (index == 19) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light1, R.style.AppLightThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.light_drawer_bg, R.color.light1_bg_meaning_color, R.drawable.navigation_item_text_selector_light);
                statusBarColorRes = R.color.light1_statusbar_color;
            } else if (index == 20) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_dark2, R.style.AppDarkThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.dark_drawer_bg, R.color.dark2_bg_meaning_color, R.drawable.navigation_item_text_selector_dark);
                statusBarColorRes = R.color.dark2_statusbar_color;
            } else if (index == 21) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light2, R.style.AppLightThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.light_drawer_bg, R.color.light2_bg_meaning_color, R.drawable.navigation_item_text_selector_light);
                statusBarColorRes = R.color.light2_statusbar_color;
            } else if (index == 22) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_dark3, R.style.AppDarkThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.dark_drawer_bg, R.color.dark3_bg_meaning_color, R.drawable.navigation_item_text_selector_dark);
                statusBarColorRes = R.color.dark3_statusbar_color;
            } else if (index == 23) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light3, R.style.AppLightThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.light_drawer_bg, R.color.light3_bg_meaning_color, R.drawable.navigation_item_text_selector_light);
                statusBarColorRes = R.color.light3_statusbar_color;
            } else if (index == 24) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light4, R.style.AppLightThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.light_drawer_bg, R.color.light4_bg_meaning_color, R.drawable.navigation_item_text_selector_light);
                statusBarColorRes = R.color.light4_statusbar_color;
            } else if (index == 25) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light5, R.style.AppLightThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.light_drawer_bg, R.color.light5_bg_meaning_color, R.drawable.navigation_item_text_selector_light);
                statusBarColorRes = R.color.light5_statusbar_color;
            } else if (index == 26) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light6, R.style.AppLightThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.light_drawer_bg, R.color.light6_bg_meaning_color, R.drawable.navigation_item_text_selector_light);
                statusBarColorRes = R.color.light6_statusbar_color;
            } else if (index == 27) {
                // Indices 27, 28 and 29 use their tint color as the item highlight, whereas 15 and
                // 17 use their status-bar color and the rest use a bg_meaning color.
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light7, R.style.AppLightThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.light_drawer_bg, R.color.light7_tint_color, R.drawable.navigation_item_text_selector_light);
                statusBarColorRes = R.color.light7_statusbar_color;
            } else if (index == 28) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light8, R.style.AppLightThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.light_drawer_bg, R.color.light8_tint_color, R.drawable.navigation_item_text_selector_light);
                statusBarColorRes = R.color.light8_statusbar_color;
            } else if (index == 29) {
                setNavigationViewTitleAndDrawerTitleColor(context, toolbar, R.drawable.bg_title_light9, R.style.AppLightThemePopup, actionBar,
                        R.drawable.menu, titleColor, navigationView, R.color.light_drawer_bg, R.color.light9_tint_color, R.drawable.navigation_item_text_selector_light);
                statusBarColorRes = R.color.light9_statusbar_color;
            } else {
                // For an unknown index only the header and toolbar backgrounds are set; the popup
                // theme, title color, home indicator and drawer colors keep their previous values.
                navigationView.getHeaderView(0).setBackgroundResource(R.drawable.side_nav_bar);
                toolbar.setBackgroundColor(Utils.getCColor(context, R.color.toolbar_default));
            }
            // Runs after the toolbar and drawer have been styled, for every index including
            // unknown ones.
            setStatusBarColor(context, window, statusBarColorRes);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Performs the styling. titleColor colors the title text and also tints the overflow icon and
     * the home indicator, so all three match. A single ColorStateList from itemTextColorRes tints
     * both item text and item icons. If a step throws, the earlier steps stay applied and the
     * error goes to Utils.show.
     */
    public static void setNavigationViewTitleAndDrawerTitleColor(Context context, Toolbar toolbar, int backgroundRes, int popupTheme, ActionBar actionBar, int homeIndicatorRes, int titleColor, NavigationView navigationView, int drawerBgColorRes, int itemBgColorRes, int itemTextColorRes) {
        try {
            toolbar.setBackgroundResource(backgroundRes);
            toolbar.setPopupTheme(popupTheme);
            toolbar.setTitleTextColor(titleColor);
            ImageUtils.setTintColor(toolbar.getOverflowIcon(), titleColor);
            // Enables the home button as an up affordance so the tinted menu drawable set below
            // shows in place of the default up arrow.
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable colorDrawable = ContextCompat.getDrawable(context, homeIndicatorRes);
            ImageUtils.setTintColor(colorDrawable, titleColor);
            actionBar.setHomeAsUpIndicator(colorDrawable);
            navigationView.setBackgroundColor(Utils.getCColor(context, drawerBgColorRes));
            ColorStateList colorStateList = Utils.getColorStateList(context, itemTextColorRes);
            navigationView.setItemTextColor(colorStateList);
            navigationView.setItemIconTintList(colorStateList);
            int cColor = Utils.getCColor(context, itemBgColorRes);
            // itemBgColorRes is passed as both of the last two arguments, so checked and pressed
            // items share one highlight color.
            navigationView.setItemBackground(ImageUtils.getStateListDrawableCheckedAndPressedColor(context, R.drawable.navigation_item_bg, 0, cColor, cColor));
            View headerView = navigationView.getHeaderView(0);
            // NavigationView.getHeaderView returns null when there is no header at position 0, so
            // the header is colored only when one exists.
            if (headerView != null) {
                headerView.setBackgroundColor(Utils.getCColor(context, drawerBgColorRes));
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * True for indices 14 to 17. Because the index comes from getBackgroundIndex, forced night
     * mode (index 22) gives false even when a classic theme is stored.
     */
    public static boolean isClassicTheme(Context context, SharedPreferences sharedPreferences) {
        boolean classic = false;
        try {
            int backgroundIndex = getBackgroundIndex(context, sharedPreferences);
            if (backgroundIndex == 14 || backgroundIndex == 16 || backgroundIndex == 15 || backgroundIndex == 17) {
                classic = true;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return classic;
    }

    /**
     * Effective theme index for the whole class. When KEY_FORCE_DARK_NIGHT_MODE is true (the
     * default when unset) and night mode is on, it returns 22 whatever is stored. Otherwise it
     * returns the stored KEY_BACKGROUND_INDEX_20 clamped to 14..29, or 27 when the key is missing;
     * for example, a stored 12 in day mode gives 14. If reading preferences throws, the initial 27
     * is returned.
     */
    public static int getBackgroundIndex(Context context, SharedPreferences sharedPreferences) {
        int index = 27;
        try {
            if (sharedPreferences.getBoolean("KEY_FORCE_DARK_NIGHT_MODE", true) && isNightMode(context)) {
                index = 22;
            } else {
                index = Math.max(14, Math.min(sharedPreferences.getInt("KEY_BACKGROUND_INDEX_20", 27), 29));
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return index;
    }

    /**
     * Case-insensitive substring test on Build.MANUFACTURER; isNightMode uses it to skip night
     * detection on those devices.
     */
    public static boolean isRealMe() {
        return Build.MANUFACTURER.toLowerCase().contains("realme");
    }

    /**
     * Reports false on those devices. Otherwise it returns true when AppCompat's default night
     * mode is 2 (MODE_NIGHT_YES) and false when it is 1 (MODE_NIGHT_NO). On an exception it
     * returns false.
     */
    public static boolean isNightMode(Context context) {
        boolean nightMode = false;
        try {
            if (isRealMe()) {
                return nightMode;
            }
            int defaultNightMode = AppCompatDelegate.getDefaultNightMode();
            if (defaultNightMode != 2) {
                if (defaultNightMode == 1) {
                    return nightMode;
                }
                // Follow the system configuration for any other mode
                if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
                    return nightMode;
                }
            }
            // Reached when the mode is 2 or the configuration reports night.
            nightMode = true;
        } catch (Exception e) {
            Utils.show(e);
        }
        return nightMode;
    }

    /**
     * Uses the default shared preferences and then the effective index, so forced night mode and
     * night mode both make the result false.
     */
    public static boolean isLightTheme(Context context) {
        return isLightTheme(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static boolean isLightTheme(Context context, SharedPreferences sharedPreferences) {
        return isLightTheme(context, getBackgroundIndex(context, sharedPreferences));
    }

    /**
     * Sets the status bar color and picks the icon contrast from that color's brightness.
     */
    public static void setStatusBarColor(Context context, Window window, int colorRes) {
        try {
            int cColor = Utils.getCColor(context, colorRes);
            // Brightness is a weighted sum with red 0.299, green 0.587 and blue 0.114, giving a
            // value from 0 to 255; anything above 127 counts as light. For example, white gives
            // 255 (light), pure red gives 76.2 (dark), gray 128 gives 128 (light) and gray 127
            // gives 127 (dark).
            if ((Color.red(cColor) * 299.0f + Color.green(cColor) * 587.0f + Color.blue(cColor) * 114.0f) / 1000.0f > 127.0f) {
                // Starts from the current flags and ORs in the light-status-bar flag, so other
                // visibility flags are kept.
                int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark icons; it exists only
                    // from API 23, so older devices keep light icons.
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            } else {
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for
                // setStatusBarColor to take effect. FLAG_TRANSLUCENT_STATUS
                // would override the color. The dark branch does not clear a previously set
                // light-status-bar flag.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Applied on both branches, after the flags have been updated.
            window.setStatusBarColor(cColor);
        } catch (Exception e) {
            Utils.show(e);
        }
    }
}
