/*
 * Stand-in for androidx.appcompat.app.AppCompatDelegate (androidx.appcompat:appcompat): only the
 * app-wide default night mode, which stays MODE_NIGHT_UNSPECIFIED as nothing in the app sets it.
 */
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_UNSPECIFIED = -100;

    private static int sDefaultNightMode = MODE_NIGHT_UNSPECIFIED;

    public static int getDefaultNightMode() {
        return sDefaultNightMode;
    }
}
