/*
 * Stand-in for com.google.android.ads.nativetemplates.TemplateView (the native ad templates
 * module that apps copy in as source): the view a native ad is shown in. The native ad stand-in
 * has no assets, so setNativeAd shows a plain placeholder with the word "Ad"; setStyles applies
 * the main background colour.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.getMainBackgroundColor() != null) {
            setBackgroundColor(styles.getMainBackgroundColor());
        }
    }

    /**
     * The ad is ignored, whereas the real view fills its template with the ad's assets.
     */
    public void setNativeAd(NativeAd nativeAd) {
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        removeAllViews();
        addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
