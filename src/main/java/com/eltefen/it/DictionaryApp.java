package com.eltefen.it;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnotor.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * The application. It decides where the database directory is: the app's own databases
 * directory, or the app's directory on external storage (the SD card) when KEY_DATABASE_ON_SD_CARD
 * is set and that storage is available. Every component resolves database paths through
 * getDatabasePath here, so the database file, its import files (added.txt, backup.txt) and the
 * background image all live in that one directory.
 */
public class DictionaryApp extends Application {

    private boolean onSdCard;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once at start. Later changes go through setOnSdCard, which updates the field and
        // the preference together.
        onSdCard = getPreferences().getBoolean("KEY_DATABASE_ON_SD_CARD", false);
    }

    /**
     * Chooses the location for the following database paths and remembers the choice.
     */
    public void setOnSdCard(boolean onSdCard) {
        this.onSdCard = onSdCard;
        getPreferences().edit().putBoolean("KEY_DATABASE_ON_SD_CARD", onSdCard).commit();
    }

    @Override
    public File getDatabasePath(String name) {
        if (onSdCard) {
            File dir = getSdCardDatabaseDir();
            // getExternalFilesDir returns null when external storage is unavailable, and paths
            // then fall back to the internal directory.
            if (dir != null) {
                return new File(dir, name);
            }
        }
        return super.getDatabasePath(name);
    }

    /**
     * Moves the files left in the location not in use (from before the location changed) into
     * the one in use, where that one has no file of the same name, so the database found there
     * is the previous one with its user data.
     */
    public void managePreviousDatabaseFile() {
        // Any file name serves; only the parent directory is used.
        File currentDir = getDatabasePath("x").getParentFile();
        File previousDir = onSdCard ? super.getDatabasePath("x").getParentFile() : getSdCardDatabaseDir();
        // Both locations are the same when the SD card is chosen but unavailable, so there is
        // nothing to move.
        if (previousDir == null || previousDir.equals(currentDir)) {
            return;
        }
        File[] files = previousDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            File target = new File(currentDir, file.getName());
            // A file already in the current location is never overwritten. Subdirectories are
            // skipped.
            if (!file.isFile() || target.exists()) {
                continue;
            }
            try {
                currentDir.mkdirs();
                // renameTo fails across file systems, such as internal and external storage, so
                // the file is copied and then deleted.
                if (!file.renameTo(target)) {
                    StreamUtils.copy(new FileInputStream(file), target);
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partial copy is removed and the source kept, so a later call can try again.
                target.delete();
            }
        }
    }

    private File getSdCardDatabaseDir() {
        return getExternalFilesDir("databases");
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }
}
