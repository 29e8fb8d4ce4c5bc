/*
 * Stand-in for androidx.appcompat.widget.Toolbar (androidx.appcompat:appcompat): the framework
 * android.widget.Toolbar. Like the library class it declares its own field mTitleTextView (the view
 * that shows the title), which the app reaches by reflection to make the title scroll; it is kept
 * pointing at the title view that the framework Toolbar adds when a title is set.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class Toolbar extends android.widget.Toolbar {
    private TextView mTitleTextView;

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // An empty title nulls this; the library keeps the view, just detached.
        mTitleTextView = null;
        if (!TextUtils.isEmpty(title)) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), title)) {
                    mTitleTextView = (TextView) child;
                    break;
                }
            }
        }
    }
}
