/*
 * Stand-in for androidx.core.view.GravityCompat (androidx.core:core): START is the framework's
 * Gravity.START.
 */
package androidx.core.view;

import android.view.Gravity;

public final class GravityCompat {
    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
