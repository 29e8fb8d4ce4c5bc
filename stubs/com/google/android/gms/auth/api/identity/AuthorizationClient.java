/*
 * Stand-in for com.google.android.gms.auth.api.identity.AuthorizationClient (Google Play services
 * Auth). There is no Google account service here: authorize grants the requested scopes at once
 * with a fresh random access token and needs no resolution (no consent screen); the task's
 * listeners run on the main thread.
 */
package com.google.android.gms.auth.api.identity;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public class AuthorizationClient {
    private static final SecureRandom RANDOM = new SecureRandom();

    AuthorizationClient() {
    }

    public Task<AuthorizationResult> authorize(AuthorizationRequest authorizationRequest) {
        TaskCompletionSource<AuthorizationResult> source = new TaskCompletionSource<>();
        if (authorizationRequest.requestedScopes.isEmpty()) {
            source.setException(new IllegalArgumentException("requestedScopes cannot be null or empty"));
        } else {
            byte[] bytes = new byte[32];
            RANDOM.nextBytes(bytes);
            String accessToken = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            source.setResult(new AuthorizationResult(accessToken));
        }
        return source.getTask();
    }

    /**
     * Reads the result of a resolution. This stand-in never asks for one, so no intent carries an
     * authorization result.
     */
    public AuthorizationResult getAuthorizationResultFromIntent(Intent data) {
        throw new IllegalArgumentException("No authorization result: this stand-in never asks for a resolution.");
    }
}
