/*
 * Stand-in for com.google.android.ump.ConsentRequestParameters (Google User Messaging Platform
 * SDK): the parameters of a consent information update, with nothing to set.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
