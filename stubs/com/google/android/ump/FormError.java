/*
 * Stand-in for com.google.android.ump.FormError (Google User Messaging Platform SDK): the error of
 * a consent step. The consent stand-in never fails, so none is made here.
 */
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
