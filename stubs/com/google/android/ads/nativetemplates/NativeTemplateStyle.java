/*
 * Stand-in for com.google.android.ads.nativetemplates.NativeTemplateStyle (the native ad templates
 * module that apps copy in as source). Only the main background colour is used; as the app calls
 * it, withMainBackgroundColor takes a colour int.
 */
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    private Integer mainBackgroundColor;

    Integer getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        /**
         * The real method takes a ColorDrawable, not an int.
         */
        public Builder withMainBackgroundColor(int mainBackgroundColor) {
            styles.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
