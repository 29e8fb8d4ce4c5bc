package com.zalnotor.utils;

import android.util.Base64;

/**
 * Encodes the meaning data that the database stores as text: the JSON of a word's meaning rows and
 * the JSON of the English words behind each other-language entry. encrypt and decrypt are exact
 * inverses, and equal input always gives equal output, so an encoded value can also serve as a
 * lookup key (DatabaseAccessor.getOtEnId).
 */
public class EncryptionUtils {

    /**
     * Returns the bytes as one line of Base64 text, or null for null input.
     */
    public static String encrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        // NO_WRAP gives one line without a line break. A stored value decodes only with the same
        // flags, and equal bytes always give equal text.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The inverse of encrypt. Text that is not Base64 throws IllegalArgumentException.
     */
    public static byte[] decrypt(String data) {
        if (data == null) {
            return null;
        }
        // Null stays null, so an absent value passes through both ways.
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
