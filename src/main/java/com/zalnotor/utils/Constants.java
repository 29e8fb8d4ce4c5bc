package com.zalnotor.utils;

/**
 * Build-wide settings shared by every language edition. The language lists are matched against
 * the package name: ENGLISH_LIKE_CHAR_SET and BUILT_IN_KEYBOARD with packageName.endsWith, so
 * they hold dotted suffixes, while TO_FONT_IN_SEARCH_FIELD is matched with List.contains on the
 * language code (the last package segment), so it holds bare codes.
 */
public abstract class Constants {

    /**
     * Default of KEY_SHOW_ICON_ON_OTHER_APPS. It also decides whether the first-run dialog offers
     * the Yes/No choice for the floating icon, so it is on.
     */
    public static final boolean DEFAULT_SHOW_ICON_ON_OTHER_APPS = true;

    /**
     * Preference key of the "purchased" flag. handlePurchase writes the flag under
     * Base64.encodeToString("remove_ads".getBytes(), Base64.DEFAULT), and DEFAULT ends the output
     * with a line feed, so the key keeps that trailing "\n"; without it a purchase would never be
     * found again.
     */
    public static final String INAPP_PRODUCT_ID_ENCODED = "cmVtb3ZlX2Fkcw==\n";

    /**
     * Package suffixes of the languages written in the Latin script, which the [A-Za-z] test
     * cannot tell from English.
     */
    public static final String[] ENGLISH_LIKE_CHAR_SET = {
            ".af", ".az", ".ca", ".cs", ".cy", ".da", ".de", ".es", ".et", ".eu", ".fi", ".fr",
            ".ga", ".gl", ".hr", ".hu", ".id", ".is", ".it", ".lt", ".lv", ".ms", ".mt", ".nl",
            ".no", ".pl", ".pt", ".ro", ".sk", ".sl", ".sq", ".sv", ".sw", ".tl", ".tr", ".uz",
            ".vi"
    };

    /**
     * Package suffixes that use the on-screen keyboard of CustomKeyboard. Only the suffixes whose
     * keyboard maps the keys to its script are listed; the others type with the system keyboard.
     */
    public static final String[] BUILT_IN_KEYBOARD = {
            ".ar", ".bn", ".ur", ".ne", ".hi", ".my", ".pa", ".ta", ".th", ".kn"
    };

    /**
     * Language codes (no dot) whose search field uses the bundled typeface, the same languages
     * that load typeface.ttf. "bn" is listed, but the search field still forces the default
     * typeface for it.
     */
    public static final String[] TO_FONT_IN_SEARCH_FIELD = {
            "ar", "ps", "fa", "he", "bn", "gu", "ta", "te", "kn", "ur", "ka", "th", "ne", "pa",
            "km", "lo", "my", "ml", "hy", "mr", "hi"
    };

    /**
     * Ad unit ids, tried in order. These are placeholders; the real ids are not part of the
     * sources. The banner and native lists have the same length, since AdManager alternates them.
     */
    public static final String[] INTERSTITIAL_AD_UNIT_IDS = {
            "ca-app-pub-0000000000000000/0000000001"
    };

    /**
     * Each entry pairs with the banner id at the same index.
     */
    public static final String[] NATIVE_EXPANDABLE_AD_UNIT_IDS = {
            "ca-app-pub-0000000000000000/0000000002"
    };

    public static final String[] BANNER_AD_UNIT_IDS = {
            "ca-app-pub-0000000000000000/0000000003"
    };

    /**
     * Packages whose Google Drive access is set up. Backup and restore in Drive are offered only
     * for these.
     */
    private static final String[] GDRIVE_SUPPORTED_PACKAGES = {
            "com.eltefen.it"
    };

    /**
     * True when packageName is one of GDRIVE_SUPPORTED_PACKAGES. False hides the Drive backup and
     * restore items of the navigation menu.
     */
    public static boolean isGDriveSupported(String packageName) {
        // Exact match on the whole package name, unlike the suffix lists above. A null packageName
        // matches nothing and gives false.
        for (String supportedPackage : GDRIVE_SUPPORTED_PACKAGES) {
            if (supportedPackage.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
