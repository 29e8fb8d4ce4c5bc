package com.zalnotor.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of the static typefaces of Typeface (such as MONOSPACE) so that every view inflated
 * afterwards with that typeface uses the app font. It must be called before the views are
 * inflated. It never throws: DictionaryActivity calls it before super.onCreate in the same try
 * block, so a throw would skip super.onCreate. If the field cannot be replaced, the font simply
 * stays as it was.
 */
public abstract class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, Typeface newTypeface) {
        try {
            // A null typeface leaves the current field value in place instead of setting it to
            // null.
            if (newTypeface != null) {
                Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
                // The field may not be accessible. Any throw from lookup or access is caught
                // below, so the caller never sees it.
                staticField.setAccessible(true);
                // The target is null because the field is static.
                staticField.set(null, newTypeface);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }
}
