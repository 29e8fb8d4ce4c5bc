/*
 * Stand-in for com.google.android.gms.auth.api.identity.Identity (Google Play services Auth):
 * hands out the authorization client (see AuthorizationClient).
 */
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public final class Identity {

    private Identity() {
    }

    public static AuthorizationClient getAuthorizationClient(Activity activity) {
        return new AuthorizationClient();
    }
}
