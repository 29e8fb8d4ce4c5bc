package com.zalnotor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.zalnotor.utils.EncryptionUtils;
import com.zalnotor.utils.StreamUtils;
import com.zalnotor.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * All reads and writes of the dictionary database (the file DatabaseHelper builds).
 *
 * Dictionary tables: ps (part of speech id and name), words (one row per English headword, upper
 * case, with its serial, main meaning, meaning rows, phonetics, antonyms, example, definitions and
 * an added flag for user words), ot_en (one other-language word with the encrypted JSON of its
 * English words) and other_words (every other-language word, lower case, with an added flag).
 * A word's meaning column is the encrypted JSON [[psId, otEnId, ...], ...]; getDataFromWord
 * expands it into [[psId, [otherWord, ENG, ...], ...], ...].
 *
 * User tables: history and study_plan are keyed by the English serial, history_other and
 * study_plan_other by the other word's id (the serial that getDataFromOtherWord returns). Each
 * keeps the word as shown and add_time in epoch milliseconds, so the lists can be ordered by
 * "add_time DESC" or "word ASC". scores keeps the quiz results and user_word the readable form of
 * each word the user added or edited, which backup and restore carry over.
 *
 * Several instances may be open on the same file at once; each has its own connection.
 */
public class DatabaseAccessor {

    /**
     * Each instance owns its own connection to the file. Several may be open on the same file at
     * once, and each must be closed with closeDB.
     */
    final SQLiteDatabase database;

    /**
     * Opens the current database file, which must already exist (DatabaseHelper.manageDatabase).
     */
    public DatabaseAccessor(Context context) {
        // OPEN_READWRITE without CREATE_IF_NECESSARY makes this throw when the file is missing, so
        // DatabaseHelper must have built it first.
        database = SQLiteDatabase.openDatabase(DatabaseHelper.getDatabaseFile(context).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Works on a database opened elsewhere: the file being built, or an older file being backed up.
     */
    DatabaseAccessor(SQLiteDatabase database) {
        this.database = database;
    }

    public void closeDB() {
        database.close();
    }

    // ------------------------------------------------------------------------------------------
    // Setup

    /**
     * Creates the user tables when they are missing. The dictionary tables come with the file.
     */
    public void createTablesAndPorcess() {
        // IF NOT EXISTS makes repeated calls harmless and keeps existing rows. COLLATE NOCASE
        // makes comparison and "word ASC" ordering ignore ASCII letter case.
        database.execSQL("CREATE TABLE IF NOT EXISTS history (serial INTEGER PRIMARY KEY, word TEXT COLLATE NOCASE, add_time INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS history_other (serial INTEGER PRIMARY KEY, word TEXT COLLATE NOCASE, english TEXT, add_time INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS study_plan (serial INTEGER PRIMARY KEY, word TEXT COLLATE NOCASE, add_time INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS study_plan_other (serial INTEGER PRIMARY KEY, word TEXT COLLATE NOCASE, english TEXT, add_time INTEGER)");
        // An INTEGER PRIMARY KEY id is assigned automatically on insert.
        database.execSQL("CREATE TABLE IF NOT EXISTS scores (id INTEGER PRIMARY KEY, name TEXT, score INTEGER, type INTEGER, add_time INTEGER)");
        // One row per word, so INSERT OR REPLACE in addUserWord keeps only the latest form.
        database.execSQL("CREATE TABLE IF NOT EXISTS user_word (word TEXT PRIMARY KEY, data TEXT)");
    }

    /**
     * Fills the part-of-speech mapping in id order: id to name, name to Integer id, the names and
     * the ids. The collections are cleared first.
     */
    public void initTypeMapping(SparseArray<String> idsToPS, Map<String, Integer> psToIDs, List<String> psValues, List<Integer> psIDs) {
        // Clearing first makes repeated calls replace the mapping, not append to it.
        idsToPS.clear();
        psToIDs.clear();
        psValues.clear();
        psIDs.clear();
        Cursor cursor = database.rawQuery("SELECT id, name FROM ps ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                idsToPS.put(id, name);
                psToIDs.put(name, Integer.valueOf(id));
                psValues.add(name);
                psIDs.add(Integer.valueOf(id));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Loads the packaged dictionary: {"ps": [name, ...], "words": [entry, ...]}. Part of speech
     * ids are the list positions from 1. Each entry is {"w": word, "m": main meaning, "o":
     * [{"k": psName, "v": [[other, english, ...], ...]}, ...]} with the optional "p" phonetics,
     * "a" antonyms, "e" example and "d" definitions, the same form that user words are kept in.
     */
    void loadDictionary(JSONObject dictionary) throws Exception {
        JSONArray psNames = dictionary.getJSONArray("ps");
        for (int i = 0; i < psNames.length(); i++) {
            // Ids are the list positions from 1 and must be in place before any entry is stored,
            // since storeEntry resolves parts of speech by name.
            database.execSQL("INSERT INTO ps (id, name) VALUES (?, ?)", new Object[]{i + 1, psNames.getString(i)});
        }
        JSONArray entries = dictionary.getJSONArray("words");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            storeEntry(toEnglishKey(entry.getString("w")), entry, false);
        }
    }

    // ------------------------------------------------------------------------------------------
    // English to other

    public boolean isEnglishWord(String text) {
        return getEnglishSerial(text) != null;
    }

    /**
     * Appends up to max English words that start with prefix, in alphabetical order, shown with
     * an initial capital. User-added words are left out unless includeAddedWords.
     */
    public void searchEnglishWords(String prefix, int max, List<String> out, boolean includeAddedWords) {
        // A null or blank prefix adds nothing to out.
        if (prefix == null || prefix.trim().length() == 0) {
            return;
        }
        // The key is upper case like the stored headwords. toLikePrefix escapes %, _ and \ so they
        // match themselves.
        Cursor cursor = database.rawQuery("SELECT word FROM words WHERE word LIKE ? ESCAPE '\\'"
                + (includeAddedWords ? "" : " AND added = 0") + " ORDER BY word LIMIT ?",
                new String[]{toLikePrefix(toEnglishKey(prefix)), String.valueOf(max)});
        try {
            while (cursor.moveToNext()) {
                out.add(Utils.initCap(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Null when the word is not in the dictionary. Otherwise: 0 serial, 1 main meaning, 2
     * phonetics (null unless showPhonetics), 3 meaning sections [[psId, [other, ENG, ...], ...],
     * ...] where "" stands for the word itself (null when the word has none), 4 antonyms JSON, 5
     * example, 6 definitions JSON (each null unless asked for or when the word has none).
     */
    public String[] getDataFromWord(String word, boolean showPhonetics, boolean showAntonyms, boolean showExample, boolean showDefinition) throws Exception {
        if (word == null) {
            return null;
        }
        String englishWord = toEnglishKey(word);
        String[] row = queryRow("SELECT serial, IFNULL(main, ''), meaning, phonetics, antonyms, example, definitions FROM words WHERE word = ?", englishWord);
        if (row == null) {
            return null;
        }
        String[] detailsInfo = new String[7];
        detailsInfo[0] = row[0];
        detailsInfo[1] = row[1];
        detailsInfo[2] = showPhonetics && !isEmpty(row[3]) ? row[3] : null;
        detailsInfo[3] = expandMeaning(row[2], englishWord);
        detailsInfo[4] = showAntonyms && !isEmpty(row[4]) ? row[4] : null;
        detailsInfo[5] = showExample && !isEmpty(row[5]) ? row[5] : null;
        detailsInfo[6] = showDefinition && !isEmpty(row[6]) ? row[6] : null;
        return detailsInfo;
    }

    /**
     * For text that is not one known word: looks up each piece and returns, for each one found,
     * [word, meaning, ...]. English pieces give the upper-case headword and its other-language
     * meanings; other pieces give the other word and its English words. The pieces arrive with
     * ' doubled, as for an SQL literal; empty pieces are skipped.
     */
    public List<List<String>> getDataFromWords(String[] words, boolean isEnglish) throws Exception {
        // A piece is kept only when at least one meaning was found. An English word whose meaning
        // set is empty is dropped too.
        List<List<String>> result = new ArrayList<List<String>>();
        for (String piece : words) {
            if (piece == null) {
                continue;
            }
            // Doubled quotes are undone before the lookup, so the keys hold single quotes.
            String text = piece.replace("''", "'").trim();
            if (text.length() == 0) {
                continue;
            }
            List<String> list = new ArrayList<String>();
            if (isEnglish) {
                String englishWord = toEnglishKey(text);
                Set<String> meanings = getOtherMeanings(englishWord);
                if (meanings != null) {
                    list.add(englishWord);
                    list.addAll(meanings);
                }
            } else {
                String otherWord = toKey(text);
                if (getOtherWordId(otherWord) != null) {
                    list.add(otherWord);
                    list.addAll(getEnglishWords(otherWord));
                }
            }
            if (list.size() > 1) {
                result.add(list);
            }
        }
        return result;
    }

    /**
     * [headword, meaning, ...], the headword with an initial capital, then the main meaning and
     * the other words of every section. A word not found gives just [word]. A found word is
     * added to the history.
     */
    public JSONArray getDataFromWordForPopup(String word, int maxHistory) throws Exception {
        JSONArray result = new JSONArray();
        String text = word == null ? "" : word.trim();
        String englishWord = toEnglishKey(text);
        String serial = getEnglishSerial(englishWord);
        // A word with an empty meaning set still gives [Headword] and is still added to the
        // history.
        Set<String> meanings = serial == null ? null : getOtherMeanings(englishWord);
        if (meanings == null) {
            result.put(text);
            return result;
        }
        result.put(Utils.initCap(englishWord));
        for (String meaning : meanings) {
            result.put(meaning);
        }
        addToHistory(serial, text, System.currentTimeMillis(), maxHistory);
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // Other to English

    public boolean isOtherWord(String text) {
        return text != null && getOtherWordId(toKey(text)) != null;
    }

    public List<String> searchOtherWords(String prefix, int max, boolean includeAddedWords) {
        return searchOtherWords(prefix, prefix, max, includeAddedWords);
    }

    /**
     * Up to max other-language words (lower case, alphabetical) that start with the typed or the
     * normalized text.
     */
    public List<String> searchOtherWords(String typed, String normalized, int max, boolean includeAddedWords) {
        List<String> result = new ArrayList<String>();
        // Blank typed text returns an empty list without a query.
        if (typed == null || typed.trim().length() == 0) {
            return result;
        }
        // The row matches when it starts with either the typed or the normalized text. A null
        // normalized text falls back to typed.
        Cursor cursor = database.rawQuery("SELECT word FROM other_words WHERE (word LIKE ? ESCAPE '\\' OR word LIKE ? ESCAPE '\\')"
                + (includeAddedWords ? "" : " AND added = 0") + " ORDER BY word LIMIT ?",
                new String[]{toLikePrefix(toKey(typed)), toLikePrefix(toKey(normalized == null ? typed : normalized)), String.valueOf(max)});
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Null when the other word is unknown or has no English word. Otherwise: 0 the other word's
     * id (its serial for the other-language history and study plan, and for
     * getEnglisWordFromSerial), 1 the first English word, 3 the sections [[psId, [other, ENG,
     * ...]], ...] (null when no entry gives a part of speech); the other slots are null.
     */
    public String[] getDataFromOtherWord(String word, boolean unused1, boolean unused2) throws Exception {
        if (word == null) {
            return null;
        }
        String otherWord = toKey(word);
        String id = getOtherWordId(otherWord);
        List<String> englishWords = getEnglishWords(otherWord);
        if (id == null || englishWords.isEmpty()) {
            return null;
        }
        // Part of speech id -> English words, merged over every entry that uses this other word.
        Map<Integer, Set<String>> sections = new LinkedHashMap<Integer, Set<String>>();
        // Each ot_en entry of this word is matched against the meaning rows of its own English
        // words. A row that contains the entry's id supplies the part of speech. Example: entry 7
        // ("x", ["GO", "WALK"]) and GO's rows [[2, 7]] put GO and WALK into section 2.
        for (String[] otEn : queryRows("SELECT id, english FROM ot_en WHERE other = ? ORDER BY id", otherWord)) {
            long otEnId = Long.parseLong(otEn[0]);
            JSONArray english = decryptArray(otEn[1]);
            for (int i = 0; i < english.length(); i++) {
                String meaning = queryString("SELECT meaning FROM words WHERE word = ?", english.getString(i));
                if (meaning == null) {
                    continue;
                }
                JSONArray rows = decryptArray(meaning);
                for (int j = 0; j < rows.length(); j++) {
                    JSONArray row = rows.getJSONArray(j);
                    for (int k = 1; k < row.length(); k++) {
                        if (row.getLong(k) == otEnId) {
                            // Sections keep the order in which their part of speech is first met.
                            // An English word reached through several entries appears once in a
                            // section.
                            Set<String> set = sections.get(row.getInt(0));
                            if (set == null) {
                                set = new LinkedHashSet<String>();
                                sections.put(row.getInt(0), set);
                            }
                            for (int e = 0; e < english.length(); e++) {
                                set.add(english.getString(e));
                            }
                        }
                    }
                }
            }
        }
        // Only slots 0, 1 and 3 are filled, so callers must not read the others.
        String[] detailsInfo = new String[7];
        detailsInfo[0] = id;
        detailsInfo[1] = englishWords.get(0);
        if (!sections.isEmpty()) {
            JSONArray sectionsJA = new JSONArray();
            for (Map.Entry<Integer, Set<String>> section : sections.entrySet()) {
                JSONArray item = new JSONArray();
                item.put(otherWord);
                for (String english : section.getValue()) {
                    item.put(english);
                }
                JSONArray sectionJA = new JSONArray();
                sectionJA.put(section.getKey().intValue());
                sectionJA.put(item);
                sectionsJA.put(sectionJA);
            }
            detailsInfo[3] = sectionsJA.toString();
        }
        return detailsInfo;
    }

    /**
     * The English words of an other-language word as the screens show them (initial capitals),
     * in the order of getEnglishWords. Never null; the list is a new one the caller may change.
     */
    public List<String> searchEnglishFromOtherWords(String word) throws Exception {
        List<String> englishWords = new ArrayList<String>();
        for (String english : getEnglishWords(word)) {
            englishWords.add(Utils.initCap(english));
        }
        return englishWords;
    }

    /**
     * The English words (upper case) of an other-language word: first those whose main meaning it
     * is, then those listed with it in the meaning entries.
     */
    List<String> getEnglishWords(String word) throws Exception {
        Set<String> englishWords = new LinkedHashSet<String>();
        if (word != null) {
            String otherWord = toKey(word);
            // Words whose main meaning is this word come first, ordered by serial. The
            // LinkedHashSet then keeps each English word at its first position.
            for (String[] row : queryRows("SELECT word FROM words WHERE main_key = ? ORDER BY serial", otherWord)) {
                englishWords.add(row[0]);
            }
            for (String[] row : queryRows("SELECT english FROM ot_en WHERE other = ? ORDER BY id", otherWord)) {
                JSONArray english = decryptArray(row[0]);
                for (int i = 0; i < english.length(); i++) {
                    englishWords.add(english.getString(i));
                }
            }
        }
        return new ArrayList<String>(englishWords);
    }

    /**
     * The English word (initial capitals, as searchEnglishFromOtherWords gives it) that an other
     * word's serial, as returned by getDataFromOtherWord, stands for: the first of its English
     * words that is a headword.
     */
    public String getEnglisWordFromSerial(String serial) throws Exception {
        String otherWord = queryString("SELECT word FROM other_words WHERE id = ?", serial);
        String[] english = otherWord == null ? null : getPrimaryEnglish(otherWord);
        return english == null ? null : Utils.initCap(english[1]);
    }

    /**
     * [other word, English word, ...], the English words with an initial capital. A word not found
     * gives just [word]. A found word is added to the other-language history.
     */
    public JSONArray getDataFromOtherWordForPopup(String word, int maxHistory) throws Exception {
        JSONArray result = new JSONArray();
        String text = word == null ? "" : word.trim();
        String otherWord = toKey(text);
        String id = getOtherWordId(otherWord);
        List<String> englishWords = id == null ? new ArrayList<String>() : searchEnglishFromOtherWords(otherWord);
        if (englishWords.isEmpty()) {
            result.put(text);
            return result;
        }
        result.put(otherWord);
        for (String english : englishWords) {
            result.put(Utils.initCap(english));
        }
        addToHistoryOther(id, otherWord, System.currentTimeMillis(), maxHistory);
        return result;
    }

    /**
     * A random English headword of the packaged dictionary (upper case), or null when there is
     * none.
     */
    public String getWordOfTheDay() {
        // User-added words and one-letter headwords are never picked.
        return queryString("SELECT word FROM words WHERE added = 0 AND length(word) > 1 ORDER BY RANDOM() LIMIT 1");
    }

    // ------------------------------------------------------------------------------------------
    // History and study plan

    /**
     * Adds the entry, or moves it to the given time if it is there, and keeps only the newest
     * maxEntries entries.
     */
    public void addToHistory(String serial, String word, long timeMillis, int maxEntries) {
        // serial is the primary key, so REPLACE turns a repeat lookup into a move to the new time,
        // not a second row.
        database.execSQL("INSERT OR REPLACE INTO history (serial, word, add_time) VALUES (?, ?, ?)",
                new Object[]{serial, Utils.initCap(toEnglishKey(word)), timeMillis});
        trim("history", maxEntries);
    }

    public void addToHistoryOther(String serial, String word, long timeMillis, int maxEntries) throws Exception {
        // An id not found in other_words falls back to the given word's key.
        String otherWord = getOtherWordOfId(serial, word);
        // The English text is stored as it stands now. A later change to the word's meanings does
        // not update this row.
        database.execSQL("INSERT OR REPLACE INTO history_other (serial, word, english, add_time) VALUES (?, ?, ?, ?)",
                new Object[]{serial, otherWord, getDisplayEnglish(otherWord), timeMillis});
        trim("history_other", maxEntries);
    }

    /**
     * Rows [serial, English word, main meaning, time in ms], ordered by orderBy ("add_time DESC"
     * or "word ASC").
     */
    public List<String[]> getHistoryWidthWord(String orderBy) {
        // The LEFT JOIN keeps history rows whose serial has no words row, with "" as the
        // translation.
        return queryRows("SELECT h.serial, h.word AS word, IFNULL(w.main, '') AS translation, h.add_time FROM history h "
                + "LEFT JOIN words w ON w.serial = h.serial ORDER BY " + orderBy);
    }

    /**
     * Rows [serial, English word, other word, time in ms], ordered by orderBy ("add_time DESC" or
     * "word ASC", word being the other word).
     */
    public List<String[]> getHistoryOtherWidthWord(String orderBy) {
        return queryRows("SELECT serial, IFNULL(english, ''), word, add_time FROM history_other ORDER BY " + orderBy);
    }

    public void removeFromHistory(List<String> ids) {
        deleteByKey("history", "serial", ids);
    }

    public void removeFromHistoryOther(List<String> ids) {
        deleteByKey("history_other", "serial", ids);
    }

    /**
     * Membership goes by the English entry, so the letter case of the word does not matter.
     */
    public boolean isInStudyPlan(String word) {
        // getEnglishSerial already yields null for null input, so a null word reads as not in the
        // plan.
        String serial = getEnglishSerial(word);
        return serial != null && queryString("SELECT serial FROM study_plan WHERE serial = ?", serial) != null;
    }

    public void addToStudyPlan(String serial, String word, long timeMillis) {
        database.execSQL("INSERT OR REPLACE INTO study_plan (serial, word, add_time) VALUES (?, ?, ?)",
                new Object[]{serial, Utils.initCap(toEnglishKey(word)), timeMillis});
    }

    public void removeFromStudyPlan(String serial) {
        database.execSQL("DELETE FROM study_plan WHERE serial = ?", new Object[]{serial});
    }

    public void removeFromStudyPlan(List<String> ids) {
        deleteByKey("study_plan", "serial", ids);
    }

    /**
     * Rows [serial, English word, main meaning, time in ms], ordered by orderBy.
     */
    public List<String[]> getStudyPlanWidthWord(String orderBy) {
        return queryRows("SELECT s.serial, s.word AS word, IFNULL(w.main, '') AS translation, s.add_time FROM study_plan s "
                + "LEFT JOIN words w ON w.serial = s.serial ORDER BY " + orderBy);
    }

    public boolean isInStudyPlanOther(String word) {
        String id = word == null ? null : getOtherWordId(toKey(word));
        return id != null && queryString("SELECT serial FROM study_plan_other WHERE serial = ?", id) != null;
    }

    public void addToStudyPlanOther(String serial, String word, long timeMillis) throws Exception {
        String otherWord = getOtherWordOfId(serial, word);
        database.execSQL("INSERT OR REPLACE INTO study_plan_other (serial, word, english, add_time) VALUES (?, ?, ?, ?)",
                new Object[]{serial, otherWord, getDisplayEnglish(otherWord), timeMillis});
    }

    public void removeFromStudyPlanOther(String serial) {
        database.execSQL("DELETE FROM study_plan_other WHERE serial = ?", new Object[]{serial});
    }

    public void removeFromStudyPlanOther(List<String> ids) {
        deleteByKey("study_plan_other", "serial", ids);
    }

    /**
     * Rows [serial, English word, other word, time in ms], ordered by orderBy ("add_time DESC" or
     * "word ASC", word being the other word).
     */
    public List<String[]> getStudyPlanOtherWidthWord(String orderBy) {
        return queryRows("SELECT serial, IFNULL(english, ''), word, add_time FROM study_plan_other ORDER BY " + orderBy);
    }

    // ------------------------------------------------------------------------------------------
    // Quiz and scores

    /**
     * Up to count question descriptors in random order, drawn from: 1 all words, 2 the English
     * study plan, 3 the English history (each [serial]), 4 the other study plan, 5 the other
     * history (each [serial, other word]).
     */
    public List<String[]> getMcqData(int wordType, int count) {
        String sql;
        switch (wordType) {
            case 2:
                // The join drops entries whose word row is gone or has no main meaning, so every
                // question has an answer.
                sql = "SELECT s.serial FROM study_plan s JOIN words w ON w.serial = s.serial WHERE w.main <> '' ORDER BY RANDOM() LIMIT ?";
                break;
            case 3:
                sql = "SELECT h.serial FROM history h JOIN words w ON w.serial = h.serial WHERE w.main <> '' ORDER BY RANDOM() LIMIT ?";
                break;
            case 4:
                // Only rows that found an English word when they were added can be asked.
                sql = "SELECT serial, word FROM study_plan_other WHERE english <> '' ORDER BY RANDOM() LIMIT ?";
                break;
            case 5:
                sql = "SELECT serial, word FROM history_other WHERE english <> '' ORDER BY RANDOM() LIMIT ?";
                break;
            // Type 1 and any unknown type draw from all words.
            default:
                sql = "SELECT serial FROM words WHERE main <> '' ORDER BY RANDOM() LIMIT ?";
                break;
        }
        return queryRows(sql, String.valueOf(count));
    }

    /**
     * The question for one descriptor of getMcqData(int, int). English to other: the English word
     * (initial capital) is asked and other-language words are offered; the other way round
     * otherwise. No wrong answer is another translation of the question.
     */
    public McqData getMcqData(String[] ids, boolean isEnToOther, int wordType) throws Exception {
        String serial;
        String englishWord;
        String otherWord;
        // Types 4 and 5 give [serial, other word]. The English side is the other word's first
        // English headword, and the serial is replaced by that headword's serial.
        if (wordType == 4 || wordType == 5) {
            otherWord = ids[1];
            String[] english = getPrimaryEnglish(otherWord);
            serial = english[0];
            englishWord = english[1];
        } else {
            serial = ids[0];
            String[] row = queryRow("SELECT word, main FROM words WHERE serial = ?", serial);
            englishWord = row[0];
            otherWord = row[1];
        }
        String question;
        String answer;
        List<String> wrongAnswers = new ArrayList<String>();
        if (isEnToOther) {
            question = Utils.initCap(englishWord);
            answer = otherWord;
            // The answer and every other meaning of the English word are excluded, and add()
            // returning false also stops a wrong answer from repeating.
            Set<String> excluded = new HashSet<String>();
            excluded.add(toKey(otherWord));
            Set<String> meanings = getOtherMeanings(englishWord);
            if (meanings != null) {
                for (String meaning : meanings) {
                    excluded.add(toKey(meaning));
                }
            }
            Cursor cursor = database.rawQuery("SELECT main FROM words WHERE main <> '' ORDER BY RANDOM()", null);
            try {
                while (wrongAnswers.size() < 3 && cursor.moveToNext()) {
                    String candidate = cursor.getString(0);
                    if (excluded.add(toKey(candidate))) {
                        wrongAnswers.add(candidate);
                    }
                }
            } finally {
                cursor.close();
            }
        } else {
            question = otherWord;
            answer = Utils.initCap(englishWord);
            // All English words of the other word are excluded, including the question's own
            // answer.
            Set<String> excluded = new HashSet<String>(getEnglishWords(otherWord));
            excluded.add(englishWord);
            Cursor cursor = database.rawQuery("SELECT word FROM words WHERE main <> '' ORDER BY RANDOM()", null);
            try {
                while (wrongAnswers.size() < 3 && cursor.moveToNext()) {
                    String candidate = cursor.getString(0);
                    if (excluded.add(candidate)) {
                        wrongAnswers.add(Utils.initCap(candidate));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // With too few distinct candidates the missing wrong answers are "" and always three are
        // returned.
        while (wrongAnswers.size() < 3) {
            wrongAnswers.add("");
        }
        // Membership is checked in the English study plan by serial for every word type.
        boolean inStudyPlan = queryString("SELECT serial FROM study_plan WHERE serial = ?", serial) != null;
        return new McqData(question, answer, wrongAnswers.get(0), wrongAnswers.get(1), wrongAnswers.get(2), serial, inStudyPlan);
    }

    public void saveScore(String name, int percent, int testTypeId, long timeMillis) {
        database.execSQL("INSERT INTO scores (name, score, type, add_time) VALUES (?, ?, ?, ?)",
                new Object[]{name, percent, testTypeId, timeMillis});
    }

    /**
     * Rows [id, time in ms, name, score, test type, "0"], best score first. The last slot is the
     * selection flag the list screen writes.
     */
    public List<String[]> getScores() {
        List<String[]> scores = new ArrayList<String[]>();
        // Equal scores list the newer one first.
        for (String[] row : queryRows("SELECT id, add_time, IFNULL(name, ''), score, type FROM scores ORDER BY score DESC, add_time DESC")) {
            scores.add(new String[]{row[0], row[1], row[2], row[3], row[4], "0"});
        }
        return scores;
    }

    public void deleteScores() {
        database.execSQL("DELETE FROM scores");
    }

    public void deleteScores(List<String> ids) {
        deleteByKey("scores", "id", ids);
    }

    // ------------------------------------------------------------------------------------------
    // User words

    /**
     * The id of the (other word, encrypted English JSON) entry, added when it is new.
     */
    public long getOtEnId(String otherWord, String encryptedEnglishWords) {
        String otherKey = toKey(otherWord);
        // The pair (other word key, encrypted English list) identifies an entry. The same pair
        // reuses one id, and a different English list for the same word gets a new one.
        String id = queryString("SELECT id FROM ot_en WHERE other = ? AND english = ?", otherKey, encryptedEnglishWords);
        if (id != null) {
            return Long.parseLong(id);
        }
        database.execSQL("INSERT INTO ot_en (other, english) VALUES (?, ?)", new Object[]{otherKey, encryptedEnglishWords});
        // The new id is read back by the same pair, not taken from the insert.
        return Long.parseLong(queryString("SELECT id FROM ot_en WHERE other = ? AND english = ?", otherKey, encryptedEnglishWords));
    }

    /**
     * Registers a user's English word and returns its serial (the existing one if the word is
     * there already).
     */
    public String addWord(String englishWord) {
        String word = toEnglishKey(englishWord);
        // OR IGNORE keeps an existing word and its added flag, and the serial returned is the
        // existing one.
        database.execSQL("INSERT OR IGNORE INTO words (word, added) VALUES (?, 1)", new Object[]{word});
        return getEnglishSerial(word);
    }

    /**
     * Attaches the main meaning and the encrypted meaning rows (or null) to a word registered
     * with addWord(String).
     */
    public void addWord(String serial, String mainMeaning, String meaning) throws Exception {
        updateWord(serial, mainMeaning, meaning);
    }

    /**
     * Replaces the word's main meaning and meaning rows. Entries of the old rows that no word
     * holds any more are deleted, so the other-language lookups no longer give the word for them.
     */
    public void updateWord(String serial, String mainMeaning, String meaning) throws Exception {
        // The old ids are read before the update, because afterwards the row holds only the new
        // ones.
        Set<Long> dropped = getOtEnIds(queryString("SELECT meaning FROM words WHERE serial = ?", serial));
        database.execSQL("UPDATE words SET main = ?, main_key = ?, meaning = ? WHERE serial = ?",
                new Object[]{mainMeaning, mainMeaning == null ? null : toKey(mainMeaning), meaning, serial});
        if (!dropped.isEmpty()) {
            // This scan runs after the update, so ids that the new rows reuse, or that any other
            // word still holds, survive. Only ids no word refers to are deleted. Example: old rows
            // [[1, 5, 6]], new rows [[1, 6]], and no other word holds 5: ot_en 5 is deleted and 6
            // stays.
            for (String[] row : queryRows("SELECT meaning FROM words WHERE meaning IS NOT NULL")) {
                dropped.removeAll(getOtEnIds(row[0]));
            }
            for (Long id : dropped) {
                database.execSQL("DELETE FROM ot_en WHERE id = ?", new Object[]{id});
            }
        }
    }

    /**
     * Makes the other-language words known to the other-to-English search and suggestions.
     */
    public void addWordsInOtherWordsTable(List<String> otherWords) {
        for (String otherWord : otherWords) {
            if (otherWord != null && otherWord.trim().length() > 0) {
                // Blank words are skipped. Existing words keep their added flag.
                database.execSQL("INSERT OR IGNORE INTO other_words (word, added) VALUES (?, 1)", new Object[]{toKey(otherWord)});
            }
        }
    }

    /**
     * Keeps the readable form {"m": main, "o": [{"k": psName, "v": [[other, ENG, ...], ...]},
     * ...]} of a user's word, which backup and restore carry.
     */
    public void addUserWord(String englishWord, String json) {
        database.execSQL("INSERT OR REPLACE INTO user_word (word, data) VALUES (?, ?)", new Object[]{toEnglishKey(englishWord), json});
    }

    /**
     * Stores a user's word from its readable form, as the add-words screen does, and keeps that
     * form.
     */
    void applyUserWord(String englishWord, String json) throws Exception {
        // The stored entry and its readable form are written together or not at all.
        database.beginTransaction();
        try {
            storeEntry(toEnglishKey(englishWord), new JSONObject(json), true);
            addUserWord(englishWord, json);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Imports user-added words from a file of lines "ENGLISH_WORD<tab>{json}" (json as in
     * addUserWord), then deletes the file so it is imported once. A line that cannot be read is
     * skipped.
     */
    public void loadWordFromFile(Context context, File file) throws Exception {
        // The finally deletes the file even when it cannot be opened or read, so a broken file is
        // not retried.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int tab = line.indexOf('\t');
                    // Lines without a tab, or with an empty English part (tab at 0), are ignored.
                    if (tab > 0) {
                        try {
                            // Each line runs in its own transaction. A failing line is rolled back
                            // alone and the import continues.
                            applyUserWord(line.substring(0, tab), line.substring(tab + 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                reader.close();
            }
        } finally {
            file.delete();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Backup and restore

    /**
     * The user data (user words, both histories, both study plans and the scores) as gzip'd
     * JSON, or null when it cannot be read.
     */
    public byte[] getBackupBytes() {
        try {
            return getBackupData();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lists are saved as word and time only. Serials and ids can differ in a rebuilt database, and
     * restore maps the words back to them.
     */
    byte[] getBackupData() throws Exception {
        JSONObject data = new JSONObject();
        data.put("version", DatabaseHelper.DATABASE_VERSION);
        data.put("user_words", toJSONArray(queryRows("SELECT word, data FROM user_word ORDER BY word")));
        data.put("history", toJSONArray(queryRows("SELECT word, add_time FROM history ORDER BY add_time")));
        data.put("history_other", toJSONArray(queryRows("SELECT word, add_time FROM history_other ORDER BY add_time")));
        data.put("study_plan", toJSONArray(queryRows("SELECT word, add_time FROM study_plan ORDER BY add_time")));
        data.put("study_plan_other", toJSONArray(queryRows("SELECT word, add_time FROM study_plan_other ORDER BY add_time")));
        data.put("scores", toJSONArray(queryRows("SELECT name, score, type, add_time FROM scores ORDER BY id")));

        // The JSON is UTF-8 encoded before compression. restore decodes it the same way.
        return Utils.compress(data.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Adds the user data of a getBackupBytes result to this database. User words come first, so
     * the lists can find them. Entries are matched by word, so a backup also fits a rebuilt
     * database; list entries whose word is unknown are left out. Bytes that are not a backup
     * throw, and nothing is changed then.
     */
    public void restore(Context context, byte[] bytes) throws Exception {
        // The bytes are decompressed and parsed before the transaction starts, so input that is
        // not a backup throws without touching the database.
        JSONObject data = new JSONObject(new String(Utils.decompress(bytes), StandardCharsets.UTF_8));

        // Everything is written in one transaction. An exception in any row ends it without
        // success, and nothing of the restore is kept. applyUserWord's inner transaction nests
        // inside this one.
        database.beginTransaction();
        try {
            JSONArray rows = data.optJSONArray("user_words");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                // User words go first so that the list entries below can resolve their words to
                // serials and ids of this database.
                applyUserWord(rows.getJSONArray(i).getString(0), rows.getJSONArray(i).getString(1));
            }
            rows = data.optJSONArray("history");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                // The backup holds words, not serials, so each one is looked up again here. A word
                // missing from this database is left out.
                String serial = getEnglishSerial(rows.getJSONArray(i).getString(0));
                if (serial != null) {
                    // A limit of 0 makes trim keep every entry, so restoring does not cut the
                    // history.
                    addToHistory(serial, rows.getJSONArray(i).getString(0), rows.getJSONArray(i).getLong(1), 0);
                }
            }
            rows = data.optJSONArray("study_plan");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                String serial = getEnglishSerial(rows.getJSONArray(i).getString(0));
                if (serial != null) {
                    addToStudyPlan(serial, rows.getJSONArray(i).getString(0), rows.getJSONArray(i).getLong(1));
                }
            }
            rows = data.optJSONArray("history_other");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                String id = getOtherWordId(toKey(rows.getJSONArray(i).getString(0)));
                if (id != null) {
                    addToHistoryOther(id, rows.getJSONArray(i).getString(0), rows.getJSONArray(i).getLong(1), 0);
                }
            }
            rows = data.optJSONArray("study_plan_other");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                String id = getOtherWordId(toKey(rows.getJSONArray(i).getString(0)));
                if (id != null) {
                    addToStudyPlanOther(id, rows.getJSONArray(i).getString(0), rows.getJSONArray(i).getLong(1));
                }
            }
            rows = data.optJSONArray("scores");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONArray score = rows.getJSONArray(i);
                // A score already present (same name, score, type and time) is not added twice.
                if (queryString("SELECT id FROM scores WHERE name = ? AND score = ? AND type = ? AND add_time = ?",
                        score.getString(0), score.getString(1), score.getString(2), score.getString(3)) == null) {
                    saveScore(score.getString(0), score.getInt(1), score.getInt(2), score.getLong(3));
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Restores the file DatabaseHelper.backupInFile wrote, then deletes it so it is read once.
     */
    public void restoreFile(Context context, File file) throws Exception {
        try {
            restore(context, StreamUtils.readAll(new FileInputStream(file)));
        } finally {
            file.delete();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Internals

    /**
     * Stores one entry in the form {"m", "o", and optionally "p", "a", "e", "d"}: each other word
     * with its English words becomes an ot_en id in the row of its part of speech (unknown parts
     * of speech are skipped), the English words upper case; the word is added if new, and its
     * other words become known to the other-language search. Returns the serial.
     */
    String storeEntry(String englishWord, JSONObject entry, boolean added) throws Exception {
        // An entry without "m" throws here, before any row is written.
        String mainMeaning = entry.getString("m");
        List<String> otherWords = new ArrayList<String>();
        // The main meaning is added to the other words so that it becomes searchable. A blank one
        // is dropped by the check in the last loop.
        otherWords.add(mainMeaning);
        JSONArray meaningRows = new JSONArray();
        JSONArray groups = entry.optJSONArray("o");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            String psId = queryString("SELECT id FROM ps WHERE name = ?", group.getString("k"));
            JSONArray values = group.getJSONArray("v");
            // A part-of-speech name missing from ps, or an empty "v", produces no row. The ps
            // table must therefore be filled before entries are stored, as loadDictionary does.
            if (psId == null || values.length() == 0) {
                continue;
            }
            JSONArray row = new JSONArray();
            row.put(Integer.parseInt(psId));
            for (int j = 0; j < values.length(); j++) {
                JSONArray value = values.getJSONArray(j);
                JSONArray english = new JSONArray();
                // Index 0 is the other word and the rest are English words. They are upper cased
                // like headwords, so that expandMeaning can recognise the word itself in them.
                for (int k = 1; k < value.length(); k++) {
                    english.put(toEnglishKey(value.getString(k)));
                }
                otherWords.add(value.getString(0));
                // ot_en ids may be created before the words row exists. They are linked to the
                // word only through its meaning rows.
                row.put(getOtEnId(value.getString(0), EncryptionUtils.encrypt(english.toString().getBytes(StandardCharsets.UTF_8))));
            }
            meaningRows.put(row);
        }

        // An existing word keeps its serial and its added flag. Only a new row takes the added
        // value given here.
        String serial = getEnglishSerial(englishWord);
        if (serial == null) {
            database.execSQL("INSERT INTO words (word, added) VALUES (?, ?)", new Object[]{englishWord, added ? 1 : 0});
            serial = getEnglishSerial(englishWord);
        }
        // With no usable group the meaning becomes null, which expandMeaning and getOtEnIds read
        // as none. updateWord also deletes ot_en entries that only the word's previous rows held.
        updateWord(serial, mainMeaning, meaningRows.length() > 0
                ? EncryptionUtils.encrypt(meaningRows.toString().getBytes(StandardCharsets.UTF_8)) : null);
        // An absent "p" or "e" leaves the stored value unchanged. An empty "a" or "d" array clears
        // it to null.
        if (entry.has("p")) {
            database.execSQL("UPDATE words SET phonetics = ? WHERE serial = ?", new Object[]{entry.getString("p"), serial});
        }
        JSONArray antonyms = entry.optJSONArray("a");
        if (antonyms != null) {
            database.execSQL("UPDATE words SET antonyms = ? WHERE serial = ?", new Object[]{antonyms.length() > 0 ? antonyms.toString() : null, serial});
        }
        if (entry.has("e")) {
            database.execSQL("UPDATE words SET example = ? WHERE serial = ?", new Object[]{entry.getString("e"), serial});
        }
        JSONArray definitions = entry.optJSONArray("d");
        if (definitions != null) {
            database.execSQL("UPDATE words SET definitions = ? WHERE serial = ?", new Object[]{definitions.length() > 0 ? definitions.toString() : null, serial});
        }
        for (String otherWord : otherWords) {
            if (otherWord.trim().length() > 0) {
                database.execSQL("INSERT OR IGNORE INTO other_words (word, added) VALUES (?, ?)", new Object[]{toKey(otherWord), added ? 1 : 0});
            }
        }
        return serial;
    }

    /**
     * The meaning rows [[psId, otEnId, ...], ...] expanded to [[psId, [other, ENG, ...], ...],
     * ...], with "" in place of the word itself; null when there are none.
     */
    String expandMeaning(String encryptedMeaning, String englishWord) throws Exception {
        if (encryptedMeaning == null) {
            return null;
        }
        JSONArray rows = decryptArray(encryptedMeaning);
        JSONArray sections = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            JSONArray section = new JSONArray();
            section.put(row.getInt(0));
            for (int j = 1; j < row.length(); j++) {
                String[] otEn = queryRow("SELECT other, english FROM ot_en WHERE id = ?", String.valueOf(row.getLong(j)));
                // An id with no ot_en row is skipped, so a section can end up holding only its
                // part-of-speech id.
                if (otEn == null) {
                    continue;
                }
                JSONArray item = new JSONArray();
                item.put(otEn[0]);
                JSONArray english = decryptArray(otEn[1]);
                for (int k = 0; k < english.length(); k++) {
                    // The word's own headword becomes "" so that callers can show it differently.
                    // The comparison works because both sides are upper-case keys.
                    item.put(englishWord.equals(english.getString(k)) ? "" : english.getString(k));
                }
                section.put(item);
            }
            sections.put(section);
        }
        return sections.length() > 0 ? sections.toString() : null;
    }

    /**
     * The main meaning and the other words of every section of an English word, without repeats,
     * or null when the word is not in the dictionary.
     */
    Set<String> getOtherMeanings(String englishWord) throws Exception {
        String[] row = queryRow("SELECT IFNULL(main, ''), meaning FROM words WHERE word = ?", englishWord);
        if (row == null) {
            return null;
        }
        Set<String> meanings = new LinkedHashSet<String>();
        if (row[0].length() > 0) {
            meanings.add(row[0]);
        }
        String sections = expandMeaning(row[1], englishWord);
        if (sections != null) {
            JSONArray sectionsJA = new JSONArray(sections);
            for (int i = 0; i < sectionsJA.length(); i++) {
                JSONArray section = sectionsJA.getJSONArray(i);
                for (int j = 1; j < section.length(); j++) {
                    meanings.add(section.getJSONArray(j).getString(0));
                }
            }
        }
        return meanings;
    }

    /**
     * [serial, ENGLISH WORD] of the first English headword of an other word, or null.
     */
    String[] getPrimaryEnglish(String otherWord) throws Exception {
        // Entries of ot_en may list English words that are not headwords. The first one that is a
        // headword wins, and null means none is.
        for (String english : getEnglishWords(otherWord)) {
            String serial = getEnglishSerial(english);
            if (serial != null) {
                return new String[]{serial, english};
            }
        }
        return null;
    }

    String getDisplayEnglish(String otherWord) throws Exception {
        String[] english = getPrimaryEnglish(otherWord);
        // "" when no English headword is found. The list queries read this as "no English".
        return english == null ? "" : Utils.initCap(english[1]);
    }

    /**
     * The ot_en ids in encrypted meaning rows [[psId, otEnId, ...], ...]; none for null.
     */
    static Set<Long> getOtEnIds(String encryptedMeaning) throws Exception {
        Set<Long> ids = new HashSet<Long>();
        // Null gives an empty set. Callers rely on this for words that have no meaning rows.
        JSONArray rows = encryptedMeaning == null ? new JSONArray() : decryptArray(encryptedMeaning);
        for (int i = 0; i < rows.length(); i++) {
            for (int j = 1; j < rows.getJSONArray(i).length(); j++) {
                ids.add(rows.getJSONArray(i).getLong(j));
            }
        }
        return ids;
    }

    String getEnglishSerial(String word) {
        return word == null ? null : queryString("SELECT serial FROM words WHERE word = ?", toEnglishKey(word));
    }

    String getOtherWordId(String otherWord) {
        return queryString("SELECT id FROM other_words WHERE word = ?", otherWord);
    }

    String getOtherWordOfId(String id, String word) {
        String otherWord = queryString("SELECT word FROM other_words WHERE id = ?", id);
        return otherWord != null ? otherWord : toKey(word);
    }

    void trim(String table, int maxEntries) {
        if (maxEntries > 0) {
            // The NOT IN keeps the maxEntries newest rows by add_time and deletes the rest. A
            // limit of 0 or below skips trimming entirely.
            database.execSQL("DELETE FROM " + table + " WHERE serial NOT IN (SELECT serial FROM " + table + " ORDER BY add_time DESC LIMIT ?)",
                    new Object[]{maxEntries});
        }
    }

    void deleteByKey(String table, String column, List<String> keys) {
        // All keys are deleted in one transaction. An empty list changes nothing.
        database.beginTransaction();
        try {
            for (Object key : keys) {
                database.execSQL("DELETE FROM " + table + " WHERE " + column + " = ?", new Object[]{key});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    String queryString(String sql, String... args) {
        Cursor cursor = database.rawQuery(sql, args);
        try {
            // Null means either no row or a NULL first column.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    String[] queryRow(String sql, String... args) {
        Cursor cursor = database.rawQuery(sql, args);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            return row;
        } finally {
            cursor.close();
        }
    }

    List<String[]> queryRows(String sql, String... args) {
        List<String[]> rows = new ArrayList<String[]>();
        Cursor cursor = database.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    static JSONArray toJSONArray(List<String[]> rows) {
        JSONArray array = new JSONArray();
        for (String[] row : rows) {
            JSONArray item = new JSONArray();
            for (String value : row) {
                item.put(value);
            }
            array.put(item);
        }
        return array;
    }

    static JSONArray decryptArray(String encrypted) throws Exception {
        return new JSONArray(new String(EncryptionUtils.decrypt(encrypted), StandardCharsets.UTF_8));
    }

    static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * English headwords are stored upper case.
     */
    static String toEnglishKey(String word) {
        // The fixed locale keeps keys independent of the device locale. A null word throws, so
        // callers check for null first.
        return word.trim().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Other-language words are stored lower case.
     */
    static String toKey(String word) {
        // Lowercases with a fixed locale, not the device default. A null word throws.
        return word.trim().toLowerCase(Locale.ITALIAN);
    }

    /**
     * A LIKE pattern for words starting with prefix, with the LIKE wildcards in it escaped.
     */
    static String toLikePrefix(String prefix) {
        // The backslash is escaped first, so the escapes added for % and _ are not doubled.
        return prefix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }
}
