package com.zalnotor.languagehandlers;

/**
 * Adapts text of one language to the bundled typeface.ttf, which other language editions use
 * when the device cannot show the language. formatToDisplay gives the form drawn on screen and
 * formatInput the normalised spelling the database is searched with. Handlers keep no state, as
 * they are also called from background tasks. This base class passes the text through
 * unchanged; a null text stays null.
 */
public abstract class StringHandler {

    /**
     * Returns the text unchanged. A subclass may override this or formatInput alone, and the other
     * keeps passing text through.
     */
    public String formatToDisplay(String text) {
        return text;
    }

    /**
     * This is the spelling searched in the database, so here a search matches exactly what was
     * typed.
     */
    public String formatInput(String text) {
        return text;
    }
}
