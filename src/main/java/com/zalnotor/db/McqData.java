package com.zalnotor.db;

/**
 * One multiple-choice question, built by DatabaseAccessor.getMcqData(String[], boolean, int).
 * The question and the answers are in opposite languages: an English question has other-language
 * answers and the other way round. The three wrong answers differ from each other and from the
 * answer. The serial is always the English entry's serial, and isInStudyPlan tells whether that
 * English entry is in the English study plan.
 */
public class McqData {

    private final String question;
    private final String answer;
    private final String wrongAnswer1;
    private final String wrongAnswer2;
    private final String wrongAnswer3;
    private final String serial;
    /**
     * This refers to the English entry even when the question is the other-language word.
     */
    private final boolean inStudyPlan;

    /**
     * Values are kept as given, with no checks. The caller is responsible for the wrong answers
     * differing from each other and from the answer.
     */
    public McqData(String question, String answer, String wrongAnswer1, String wrongAnswer2, String wrongAnswer3, String serial, boolean inStudyPlan) {
        this.question = question;
        this.answer = answer;
        this.wrongAnswer1 = wrongAnswer1;
        this.wrongAnswer2 = wrongAnswer2;
        this.wrongAnswer3 = wrongAnswer3;
        this.serial = serial;
        this.inStudyPlan = inStudyPlan;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public String getWrongAnswer1() {
        return wrongAnswer1;
    }

    public String getWrongAnswer2() {
        return wrongAnswer2;
    }

    public String getWrongAnswer3() {
        return wrongAnswer3;
    }

    public String getSerial() {
        return serial;
    }

    public boolean isInStudyPlan() {
        return inStudyPlan;
    }
}
