/*
 * Checks DatabaseAccessor against the database built before each test, and closes it after. The
 * setup builds the tables and fills psToIds, which maps a part-of-speech name to the id found in
 * the section JSON. English and Italian lookups are checked through their returned String[7]
 * slots, JSON strings and lists. Serials returned by those lookups then key the history, study
 * plan and quiz calls. User words need their English-list row created before the section JSON that
 * refers to its id.
 */
package com.zalnotor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import com.zalnotor.utils.EncryptionUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules of DatabaseAccessor that the jobs rest on (issue 6), on the database built from the
 * packaged dictionary as the app builds it at start: the lookup shapes both ways, the history,
 * the study plan, quiz questions and scores, and user words.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessorTest {

    private DatabaseAccessor accessor;
    /**
     * Filled by initTypeMapping; the expected section JSON builds its part-of-speech ids from it.
     */
    private final Map<String, Integer> psToIds = new HashMap<>();

    @Before
    public void buildDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Setup runs in this order: the database is prepared, the accessor is opened, its tables
        // are built, and then the type mapping is filled.
        DatabaseHelper.manageDatabase(context, false);
        accessor = new DatabaseAccessor(context);
        accessor.createTablesAndPorcess();
        // Only the map of part-of-speech names to ids is kept; the other three collections are
        // thrown away.
        accessor.initTypeMapping(new SparseArray<>(), psToIds, new ArrayList<>(), new ArrayList<>());
    }

    @After
    public void close() {
        // Closing after each test lets the next @Before open the database anew.
        accessor.closeDB();
    }

    /** English lookups: the String[7] of the word screen, the pieces of a phrase and the popup's list. */
    @Test
    public void englishLookupShapes() throws Exception {
        // Slot 1 is the main meaning, 2 the pronunciation, 3 the section JSON, 4 the antonyms, 5
        // the example and 6 the definition.
        String[] big = accessor.getDataFromWord("Big", true, true, true, true);
        assertEquals("grande", big[1]);
        assertEquals("/bɪɡ/", big[2]);
        // The word itself stands as "" among the English words of its sections.
        assertEquals("[[" + psToIds.get("adjective") + ",[\"grande\",\"\",\"LARGE\",\"GREAT\"],[\"grosso\",\"\"]]]", big[3]);
        assertEquals("[\"small\"]", big[4]);
        assertEquals("They have a big garden.", big[5]);
        assertEquals("[\"large in size or amount\"]", big[6]);

        // Lookup ignores letter case. With all four flags false, slots 2, 4, 5 and 6 are null
        // while slots 0 and 3 match, so the flags gate only those slots.
        String[] plain = accessor.getDataFromWord("BIG", false, false, false, false);
        assertEquals(big[0], plain[0]);
        assertEquals(big[3], plain[3]);
        assertNull(plain[2]);
        assertNull(plain[4]);
        assertNull(plain[5]);
        assertNull(plain[6]);
        // An empty antonym list reads as none.
        assertNull(accessor.getDataFromWord("house", true, true, true, true)[4]);
        // There is no stemming: an inflected form that is not a headword returns null.
        assertNull(accessor.getDataFromWord("houses", true, true, true, true));

        // Empty and unknown words are skipped; each kept list starts with the word as typed and
        // follows it with its meanings.
        List<List<String>> pieces = accessor.getDataFromWords(new String[]{"DOG", "", "XYZ", "CAT"}, true);
        assertEquals(List.of(List.of("DOG", "cane"), List.of("CAT", "gatto", "gatta")), pieces);

        // The input is trimmed and the headword returned capitalised before its meanings; an
        // unknown word yields a list of the input alone.
        assertEquals("[\"Dog\",\"cane\"]", accessor.getDataFromWordForPopup(" dog ", 100).toString());
        assertEquals("[\"xyz\"]", accessor.getDataFromWordForPopup("xyz", 100).toString());
    }

    /** Italian lookups: the other word's String[7], its English words, its serial and the popup's list. */
    @Test
    public void italianLookupShapes() throws Exception {
        String[] casa = accessor.getDataFromOtherWord("Casa", false, false);
        // Slot 1 holds the English headword in upper case.
        assertEquals("HOUSE", casa[1]);
        // Both headwords that give "casa" meet in one section.
        assertEquals("[[" + psToIds.get("noun") + ",[\"casa\",\"HOUSE\",\"HOME\"]]]", casa[3]);
        assertEquals("House", accessor.getEnglisWordFromSerial(casa[0]));
        assertEquals(List.of("House", "Home"), accessor.searchEnglishFromOtherWords("casa"));
        // The check ignores case and is true only for Italian words.
        assertTrue(accessor.isOtherWord("CASA"));
        assertFalse(accessor.isOtherWord("house"));
        assertNull(accessor.getDataFromOtherWord("casetta", false, false));

        // Unlike the English case, the Italian word comes back in stored lower case, followed by
        // its English words in upper case.
        assertEquals(List.of(List.of("cane", "DOG", "HOUND")), accessor.getDataFromWords(new String[]{"Cane", "zzz"}, false));
        assertEquals("[\"cane\",\"Dog\",\"Hound\"]", accessor.getDataFromOtherWordForPopup("cane", 100).toString());
    }

    /**
     * Both histories: newest first or alphabetical, a word looked up again moves to the top, and
     * only the newest max entries are kept.
     */
    @Test
    public void historyOrderingAndMaxEntries() throws Exception {
        // The last argument is the maximum number of entries to keep; each row is the serial, the
        // word, the time and that maximum.
        accessor.addToHistory(serial("book"), "book", 1000, 3);
        accessor.addToHistory(serial("water"), "WATER", 2000, 3);
        accessor.addToHistory(serial("dog"), "dog", 3000, 3);
        // Adding "book" again replaces its entry with time 4000, so it heads the newest-first list
        // as a single row.
        accessor.addToHistory(serial("book"), "Book", 4000, 3);
        assertEquals(List.of("Book|libro|4000", "Dog|cane|3000", "Water|acqua|2000"), rows(accessor.getHistoryWidthWord("add_time DESC")));
        // A fourth word exceeds the maximum of 3, so the oldest, Water at 2000, is dropped.
        accessor.addToHistory(serial("cat"), "cat", 5000, 3);
        assertEquals(List.of("Book|libro|4000", "Cat|gatto|5000", "Dog|cane|3000"), rows(accessor.getHistoryWidthWord("word ASC")));
        accessor.removeFromHistory(List.of(serial("cat"), serial("dog")));
        assertEquals(List.of("Book|libro|4000"), rows(accessor.getHistoryWidthWord("add_time DESC")));

        // With a maximum of 2, the third add drops libro at 1000.
        accessor.addToHistoryOther(otherSerial("libro"), "libro", 1000, 2);
        accessor.addToHistoryOther(otherSerial("gatto"), "Gatto", 2000, 2);
        accessor.addToHistoryOther(otherSerial("acqua"), "acqua", 3000, 2);
        assertEquals(List.of("Water|acqua|3000", "Cat|gatto|2000"), rows(accessor.getHistoryOtherWidthWord("add_time DESC")));
        // Rows show the English headword first, but word ASC sorts by the Italian word: acqua
        // comes before gatto.
        assertEquals(List.of("Water|acqua|3000", "Cat|gatto|2000"), rows(accessor.getHistoryOtherWidthWord("word ASC")));
        accessor.removeFromHistoryOther(List.of(otherSerial("acqua")));
        assertEquals(List.of("Cat|gatto|2000"), rows(accessor.getHistoryOtherWidthWord("word ASC")));
    }

    /** Both study plans: membership whatever the letter case, removal one by one or by list, both orderings. */
    @Test
    public void studyPlanMembershipAndLists() throws Exception {
        // Membership is checked by the word, ignoring case, while adds and removes take the
        // serial.
        assertFalse(accessor.isInStudyPlan("book"));
        accessor.addToStudyPlan(serial("book"), "book", 2000);
        accessor.addToStudyPlan(serial("water"), "water", 1000);
        assertTrue(accessor.isInStudyPlan("BOOK"));
        assertEquals(List.of("Book|libro|2000", "Water|acqua|1000"), rows(accessor.getStudyPlanWidthWord("add_time DESC")));
        accessor.removeFromStudyPlan(serial("book"));
        assertFalse(accessor.isInStudyPlan("book"));
        accessor.removeFromStudyPlan(List.of(serial("water")));
        assertEquals(List.of(), rows(accessor.getStudyPlanWidthWord("word ASC")));

        accessor.addToStudyPlanOther(otherSerial("gatto"), "gatto", 1000);
        accessor.addToStudyPlanOther(otherSerial("cane"), "Cane", 2000);
        assertTrue(accessor.isInStudyPlanOther("CANE"));
        // The two study plans are separate: an Italian-plan entry does not count in the English
        // plan.
        assertFalse(accessor.isInStudyPlan("dog"));
        // Sorting is again by the Italian word, so cane comes before gatto.
        assertEquals(List.of("Dog|cane|2000", "Cat|gatto|1000"), rows(accessor.getStudyPlanOtherWidthWord("word ASC")));
        accessor.removeFromStudyPlanOther(otherSerial("cane"));
        accessor.removeFromStudyPlanOther(List.of(otherSerial("gatto")));
        assertFalse(accessor.isInStudyPlanOther("gatto"));
        assertEquals(List.of(), rows(accessor.getStudyPlanOtherWidthWord("add_time DESC")));
    }

    /**
     * Quiz questions come from their word source and offer no other translation of the asked word
     * as a wrong answer; scores list best first (then newest) and delete by selection or all.
     */
    @Test
    public void quizQuestionsAndScores() throws Exception {
        accessor.addToStudyPlan(serial("house"), "house", 1000);
        accessor.addToHistoryOther(otherSerial("casa"), "casa", 1000, 100);
        // Source 3 yields nothing even though both the plan and the history hold an entry.
        assertEquals(List.of(), accessor.getMcqData(3, 10));
        List<String[]> studyPlan = accessor.getMcqData(2, 10);
        assertEquals(1, studyPlan.size());
        // Source 1 with a limit of 200 yields 95 rows.
        assertEquals(95, accessor.getMcqData(1, 200).size());

        // true asks English to Italian; the row from source 2 is the study-plan entry, so the
        // result reports that it is in the plan.
        McqData enToIt = accessor.getMcqData(studyPlan.get(0), true, 2);
        assertEquals("House", enToIt.getQuestion());
        assertEquals("casa", enToIt.getAnswer());
        assertTrue(enToIt.isInStudyPlan());
        List<String> houseMeanings = List.of("casa", "abitazione", "edificio", "camera", "ospitare", "alloggiare");
        List<String> wrong = List.of(enToIt.getWrongAnswer1(), enToIt.getWrongAnswer2(), enToIt.getWrongAnswer3());
        // Three distinct, non-empty wrong answers, none of them any meaning of house.
        assertEquals(3, wrong.stream().distinct().filter(w -> !w.isEmpty() && !houseMeanings.contains(w)).count());

        // false asks Italian to English from the Italian-history row; its serial is the English
        // headword's serial.
        McqData itToEn = accessor.getMcqData(accessor.getMcqData(5, 10).get(0), false, 5);
        assertEquals("casa", itToEn.getQuestion());
        assertEquals("House", itToEn.getAnswer());
        assertEquals(serial("house"), itToEn.getSerial());
        wrong = List.of(itToEn.getWrongAnswer1(), itToEn.getWrongAnswer2(), itToEn.getWrongAnswer3());
        assertEquals(3, wrong.stream().distinct().filter(w -> !w.isEmpty() && !w.equals("Home") && !w.equals("House")).count());

        accessor.saveScore("Ann", 70, 2, 1000);
        accessor.saveScore("Bob", 90, 0, 2000);
        accessor.saveScore("Cy", 70, 5, 3000);
        List<String[]> scores = accessor.getScores();
        // Best score first; the tie at 70 puts the newer time 3000 before 1000. Slot 0 is the row
        // id that deleteScores takes.
        assertEquals(List.of("2000|Bob|90|0|0", "3000|Cy|70|5|0", "1000|Ann|70|2|0"), rows(scores));
        accessor.deleteScores(List.of(scores.get(0)[0], scores.get(2)[0]));
        assertEquals(List.of("3000|Cy|70|5|0"), rows(accessor.getScores()));
        accessor.deleteScores();
        assertEquals(List.of(), accessor.getScores());
    }

    /**
     * A word added as the add-words screen stores it (meaning rows and English lists encoded with
     * EncryptionUtils) is found by lookups both ways and, when asked for, by suggestions; an edit
     * replaces its meanings.
     */
    @Test
    public void userWordsAreFoundByLookup() throws Exception {
        // The English list row has to exist first, because the section JSON below refers to its
        // id.
        long otEnId = accessor.getOtEnId("gattino", encrypt("[\"KITTEN\",\"CUB\"]"));
        String serial = accessor.addWord("KITTEN");
        accessor.addWord(serial, "gattino", encrypt("[[" + psToIds.get("noun") + "," + otEnId + "]]"));
        // Registering the main meaning here makes it found by Italian lookup.
        accessor.addWordsInOtherWordsTable(List.of("gattino"));
        accessor.addUserWord("KITTEN", "{\"m\":\"gattino\",\"o\":[{\"k\":\"noun\",\"v\":[[\"gattino\",\"KITTEN\",\"CUB\"]]}]}");

        String[] kitten = accessor.getDataFromWord("kitten", false, false, false, false);
        assertEquals(serial, kitten[0]);
        assertEquals("gattino", kitten[1]);
        // The headword stands as "" and its other English word stays in upper case.
        assertEquals("[[" + psToIds.get("noun") + ",[\"gattino\",\"\",\"CUB\"]]]", kitten[3]);
        assertEquals("KITTEN", accessor.getDataFromOtherWord("gattino", false, false)[1]);

        List<String> english = new ArrayList<>();
        // The last flag decides whether user-added words join the search results.
        accessor.searchEnglishWords("kit", 5, english, false);
        assertEquals(List.of(), english);
        accessor.searchEnglishWords("kit", 5, english, true);
        assertEquals(List.of("Kitten"), english);
        assertEquals(List.of(), accessor.searchOtherWords("gatti", 5, false));
        assertEquals(List.of("gattino"), accessor.searchOtherWords("gatti", 5, true));

        // Editing keeps the serial and replaces the meanings.
        long edited = accessor.getOtEnId("micio", encrypt("[\"KITTEN\"]"));
        // updateWord keeps the serial and replaces the main meaning and the sections.
        accessor.updateWord(serial, "micio", encrypt("[[" + psToIds.get("noun") + "," + edited + "]]"));
        accessor.addWordsInOtherWordsTable(List.of("micio"));
        kitten = accessor.getDataFromWord("Kitten", false, false, false, false);
        assertEquals("micio", kitten[1]);
        assertEquals("[[" + psToIds.get("noun") + ",[\"micio\",\"\"]]]", kitten[3]);
        assertEquals("KITTEN", accessor.getDataFromOtherWord("micio", false, false)[1]);
        // The old Italian main meaning no longer looks up after the edit.
        assertNull(accessor.getDataFromOtherWord("gattino", false, false));
    }

    // ---------------------------------------------------------------------------------------

    private String serial(String englishWord) throws Exception {
        return accessor.getDataFromWord(englishWord, false, false, false, false)[0];
    }

    private String otherSerial(String otherWord) throws Exception {
        return accessor.getDataFromOtherWord(otherWord, false, false)[0];
    }

    private static String encrypt(String json) {
        // The JSON is encrypted from its UTF-8 bytes, the same form the add-words screen stores.
        return EncryptionUtils.encrypt(json.getBytes(StandardCharsets.UTF_8));
    }

    /** Each row without its leading id, joined with "|". */
    private static List<String> rows(List<String[]> rows) {
        List<String> joined = new ArrayList<>();
        for (String[] row : rows) {
            // Slot 0 holds the row's id or serial, which differs between runs, so it is dropped to
            // make rows comparable.
            joined.add(String.join("|", java.util.Arrays.copyOfRange(row, 1, row.length)));
        }
        return joined;
    }
}
