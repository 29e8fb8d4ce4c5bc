/*
 * Stand-in for androidx.preference.PreferenceManager (androidx.preference:preference): the default
 * SharedPreferences, the private file "<package>_preferences" that the framework's
 * android.preference.PreferenceManager uses too.
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    private PreferenceManager() {
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
