package com.zalnotor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalnotor.utils.StreamUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The database file: where it lives, which version it is, and how it is built.
 *
 * The file is databases/dictionary_<version>.db, resolved through context.getDatabasePath, so the
 * application decides the directory. The current version is 230. manageDatabase builds that file
 * from the dictionary that ships in assets/dictionary.json: the part-of-speech, word, other-word
 * and other/English tables, plus the empty user tables. The build goes to a temporary file that
 * is renamed only when complete, so an interrupted build leaves no file and the next start builds
 * again.
 */
public class DatabaseHelper {

    public static final int DATABASE_VERSION = 230;
    public static final String DICTIONARY_ASSET = "dictionary.json";
    public static final String BACKUP_FILE_NAME = "backup.txt";

    /**
     * matches() requires the whole name to fit, so the temporary "dictionary_<n>.db.tmp" and
     * journal files beside a database never count as a version.
     */
    static final Pattern DATABASE_FILE_NAME_PATTERN = Pattern.compile("dictionary_(\\d+)\\.db");

    // Builds are serialised, so two components starting at once do not build the same file.
    private static final Object LOCK = new Object();

    static String getDatabaseFileName(int version) {
        return "dictionary_" + version + ".db";
    }

    static File getDatabaseFile(Context context) {
        return context.getDatabasePath(getDatabaseFileName(DATABASE_VERSION));
    }

    /**
     * The highest version among the database files present, or 0 when there is none (a fresh
     * install), which the caller treats as "delete and build without importing user data".
     */
    public static int getExistingDatabaseFileVersion(Context context) {
        int version = 0;
        File dir = getDatabaseFile(context).getParentFile();
        // list() gives null when the directory is missing or cannot be read; that is treated like
        // an empty directory, so the result is 0.
        String[] names = dir == null ? null : dir.list();
        if (names != null) {
            for (String name : names) {
                Matcher matcher = DATABASE_FILE_NAME_PATTERN.matcher(name);
                if (matcher.matches()) {
                    // A version with more digits than an int holds makes parseInt throw out of
                    // this method.
                    version = Math.max(version, Integer.parseInt(matcher.group(1)));
                }
            }
        }
        return version;
    }

    /**
     * Deletes the file of that version with its journal files. A missing file is not an error.
     */
    public static void deleteDatabaseFile(Context context, int version) {
        SQLiteDatabase.deleteDatabase(context.getDatabasePath(getDatabaseFileName(version)));
    }

    public static void deleteDatabaseFile(Context context) {
        deleteDatabaseFile(context, DATABASE_VERSION);
    }

    /**
     * Writes the user data of the existing older file to backup.txt in the database directory,
     * in the form that DatabaseAccessor.restoreFile reads back, then deletes that older file. If
     * reading the old file fails, nothing is deleted and the exception reaches the caller.
     */
    public static void backupInFile(Context context, int existingVersion) throws Exception {
        File oldFile = context.getDatabasePath(getDatabaseFileName(existingVersion));
        byte[] bytes;
        // Opened read-only, so taking the backup cannot change the old file.
        SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(oldFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            bytes = new DatabaseAccessor(oldDatabase).getBackupData();
        } finally {
            oldDatabase.close();
        }
        // This replaces any earlier backup.txt. If writing fails, the old file is not deleted
        // below.
        OutputStream outputStream = new FileOutputStream(context.getDatabasePath(BACKUP_FILE_NAME));
        try {
            outputStream.write(bytes);
        } finally {
            outputStream.close();
        }
        // Runs only after backup.txt is fully written and closed.
        deleteDatabaseFile(context, existingVersion);
    }

    /**
     * Makes sure the current database file exists, building it from the packaged dictionary when
     * it is missing, or always when rebuild is true (the existing file is then replaced). With
     * the file present and rebuild false it only checks that the file exists.
     */
    public static void manageDatabase(Context context, boolean rebuild) throws Exception {
        synchronized (LOCK) {
            File file = getDatabaseFile(context);
            if (file.exists() && !rebuild) {
                return;
            }
            File dir = file.getParentFile();
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            File tempFile = new File(dir, file.getName() + ".tmp");
            // Clears what an interrupted build left, journals included. Reopening it would keep
            // the old tables, and the CREATE TABLE statements would then fail.
            SQLiteDatabase.deleteDatabase(tempFile);

            // The asset is read and parsed before the temporary file is opened, so a bad asset
            // throws before any file is created.
            JSONObject dictionary = new JSONObject(new String(StreamUtils.readAll(context.getAssets().open(DICTIONARY_ASSET)), StandardCharsets.UTF_8));

            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(tempFile, null);
            try {
                // One transaction for the whole build. If any step throws, endTransaction runs
                // without setTransactionSuccessful and nothing is committed.
                database.beginTransaction();
                try {
                    createDictionaryTables(database);
                    DatabaseAccessor databaseAccessor = new DatabaseAccessor(database);
                    databaseAccessor.createTablesAndPorcess();
                    databaseAccessor.loadDictionary(dictionary);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            } finally {
                // Closed before the rename, so no connection still holds the file being moved.
                database.close();
            }

            if (rebuild) {
                // This also removes the old file's journal files, which would otherwise stay
                // beside the renamed file.
                deleteDatabaseFile(context);
            }
            // The rename is the only point where the current file appears, so a build that fails
            // earlier never leaves a partial current file.
            if (!tempFile.renameTo(file)) {
                throw new IOException("Cannot rename " + tempFile + " to " + file);
            }
            // Only the journal files of the temporary name are left to remove.
            SQLiteDatabase.deleteDatabase(tempFile);
        }
    }

    /**
     * The dictionary tables. English words are stored upper case in words.word; other-language
     * words are stored lower case in other_words.word and ot_en.other. main_key is the lower-case
     * form of the main meaning, which other-language searches compare with.
     */
    static void createDictionaryTables(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE ps (id INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE)");
        database.execSQL("CREATE TABLE words (serial INTEGER PRIMARY KEY, word TEXT NOT NULL UNIQUE, main TEXT, main_key TEXT, "
                + "meaning TEXT, phonetics TEXT, antonyms TEXT, example TEXT, definitions TEXT, added INTEGER NOT NULL DEFAULT 0)");
        // Other-language searches compare with main_key, so they use this index.
        database.execSQL("CREATE INDEX words_main_key ON words (main_key)");
        database.execSQL("CREATE TABLE ot_en (id INTEGER PRIMARY KEY, other TEXT NOT NULL, english TEXT NOT NULL, UNIQUE (other, english))");
        database.execSQL("CREATE TABLE other_words (id INTEGER PRIMARY KEY, word TEXT NOT NULL UNIQUE, added INTEGER NOT NULL DEFAULT 0)");
    }
}
