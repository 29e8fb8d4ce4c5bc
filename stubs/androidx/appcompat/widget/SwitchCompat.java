/*
 * Stand-in for androidx.appcompat.widget.SwitchCompat (androidx.appcompat:appcompat): the framework
 * android.widget.Switch, which has every method the app calls.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchCompat extends Switch {
    public SwitchCompat(Context context) {
        super(context);
    }

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
