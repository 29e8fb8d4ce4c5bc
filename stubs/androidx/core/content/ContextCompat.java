/*
 * Stand-in for androidx.core.content.ContextCompat (androidx.core:core): permission check, colour and
 * drawable lookup through the framework Context.
 */
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        // This framework call needs API 21 or later; the library version also covers older
        // versions.
        return context.getDrawable(id);
    }
}
