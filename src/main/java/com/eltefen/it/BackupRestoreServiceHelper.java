package com.eltefen.it;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.zalnotor.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves backup bytes to and from a file the user picks (Storage Access Framework) or Google
 * Drive. Every transfer runs on a background thread, and its listener is called on the main
 * thread, because the listeners update the screen.
 */
public class BackupRestoreServiceHelper {

    /**
     * Used both as the Drive file's MIME type and as the upload content type.
     */
    public static final String DRIVE_MIME_TYPE = "application/zip";

    /**
     * The result of a transfer: onSuccess gets the Uri or Drive file id written to, the bytes
     * read, or the Drive FileList; onFailure gets the exception that stopped it.
     */
    public interface OnSuccessFailureListener {
        void onSuccess(Object o);

        void onFailure(Exception e);
    }

    /**
     * A picker for a new document named fileName; its result's data Uri is where saveInFile
     * writes.
     */
    public static Intent chooseANewFile(String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        return intent;
    }

    /**
     * A picker for an existing document; its result's data Uri is what readFile reads.
     */
    public static Intent cchooseAnExistingFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any type is accepted, whatever MIME type the provider reports for the file.
        intent.setType("*/*");
        return intent;
    }

    /**
     * Writes contents to the document, replacing what it held; onSuccess gets the Uri.
     */
    public static void saveInFile(final Activity activity, final ContentResolver contentResolver, final Uri uri, final byte[] contents,
                                  final OnSuccessFailureListener listener) {
        runInBackground(activity, listener, new Task() {
            @Override
            public Object run() throws Exception {
                // "wt" truncates the document, so a shorter backup leaves no tail of an older,
                // longer one.
                OutputStream outputStream = contentResolver.openOutputStream(uri, "wt");
                // The provider may return null. Turning it into an IOException sends it to
                // onFailure.
                if (outputStream == null) {
                    throw new IOException("Cannot write " + uri);
                }
                try {
                    outputStream.write(contents);
                } finally {
                    // Closed even when the write throws.
                    outputStream.close();
                }
                return uri;
            }
        });
    }

    /**
     * Reads the whole document; onSuccess gets its bytes.
     */
    public static void readFile(final Activity activity, final ContentResolver contentResolver, final Uri uri, final OnSuccessFailureListener listener) {
        runInBackground(activity, listener, new Task() {
            @Override
            public Object run() throws Exception {
                InputStream inputStream = contentResolver.openInputStream(uri);
                if (inputStream == null) {
                    throw new IOException("Cannot read " + uri);
                }
                return StreamUtils.readAll(inputStream);
            }
        });
    }

    /**
     * Uploads contents to Drive as a new application/zip file named name; onSuccess gets the new
     * file's id.
     */
    public static void createFile(final Activity activity, final Drive drive, final String name, final byte[] contents,
                                  final OnSuccessFailureListener listener) {
        runInBackground(activity, listener, new Task() {
            @Override
            public Object run() throws Exception {
                File metadata = new File().setName(name).setMimeType(DRIVE_MIME_TYPE);
                // The response carries only the id, the one field returned to the listener.
                File file = drive.files().create(metadata, new ByteArrayContent(DRIVE_MIME_TYPE, contents))
                        .setFields("id")
                        .execute();
                return file.getId();
            }
        });
    }

    /**
     * Lists the Drive files the app can see; onSuccess gets a FileList whose files carry id, name
     * and mimeType.
     */
    public static void queryFiles(final Drive drive, final OnSuccessFailureListener listener) {
        // There is no activity here, so the result reaches the main thread through a Handler on
        // the main looper.
        runInBackground(null, listener, new Task() {
            @Override
            public Object run() throws Exception {
                FileList fileList = drive.files().list()
                        .setFields("files(id,name,mimeType)")
                        .execute();
                return fileList;
            }
        });
    }

    /**
     * Downloads the content of a Drive file; onSuccess gets its bytes.
     */
    public static void readFile(final Activity activity, final Drive drive, final String fileId, final OnSuccessFailureListener listener) {
        runInBackground(activity, listener, new Task() {
            @Override
            public Object run() throws Exception {
                return StreamUtils.readAll(drive.files().get(fileId).executeMediaAsInputStream());
            }
        });
    }

    interface Task {
        Object run() throws Exception;
    }

    /**
     * Runs the task on a new thread and hands its result or its exception to the listener on the
     * main thread, through the activity when there is one.
     */
    static void runInBackground(final Activity activity, final OnSuccessFailureListener listener, final Task task) {
        // A new thread for each transfer; nothing here cancels one once it has started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable callback;
                try {
                    // The listener is called exactly once: onSuccess with the result, or onFailure
                    // with any Exception thrown by the task.
                    final Object result = task.run();
                    callback = new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    };
                } catch (final Exception e) {
                    callback = new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    };
                }
                if (activity != null) {
                    // Called from this background thread, so runOnUiThread posts the callback to
                    // the main thread.
                    activity.runOnUiThread(callback);
                } else {
                    new Handler(Looper.getMainLooper()).post(callback);
                }
            }
        }).start();
    }
}
