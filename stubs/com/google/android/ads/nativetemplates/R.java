/*
 * Stand-in for the R class of the native ad templates module (com.google.android.ads.nativetemplates).
 * The module is not here, so its resource names point at the app's own resources of the same
 * name (res/ of this app defines them).
 */
package com.google.android.ads.nativetemplates;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static final int gnt_height_sm = com.eltefen.it.R.dimen.gnt_height_sm;

        private dimen() {
        }
    }
}
