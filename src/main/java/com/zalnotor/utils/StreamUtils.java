package com.zalnotor.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers that read a stream to its end, into a byte array or into a file. Both close the
 * stream they are given, also when reading or writing fails.
 */
public abstract class StreamUtils {

    /**
     * The stream's bytes up to its end.
     */
    public static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            copy(inputStream, outputStream);
        } finally {
            inputStream.close();
        }
        // Reached only when copy and close both succeed; a failure throws and no partial bytes are
        // returned.
        return outputStream.toByteArray();
    }

    /**
     * Writes the stream's bytes to target, replacing what it held.
     */
    public static void copy(InputStream inputStream, File target) throws IOException {
        try {
            // Opened inside the outer try, so inputStream is closed even when target cannot be
            // opened.
            OutputStream outputStream = new FileOutputStream(target);
            try {
                copy(inputStream, outputStream);
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            // A read may fill less than the buffer, so only the bytes read are written.
            outputStream.write(buffer, 0, read);
        }
    }
}
