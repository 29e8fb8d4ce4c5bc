/*
 * Stand-in for com.google.android.gms.auth.api.identity.AuthorizationResult (Google Play services
 * Auth): a granted authorization with its access token. The stand-in client never needs a
 * resolution, so there is no pending intent.
 */
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public final class AuthorizationResult {
    private final String accessToken;

    AuthorizationResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean hasResolution() {
        return false;
    }

    public PendingIntent getPendingIntent() {
        return null;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
