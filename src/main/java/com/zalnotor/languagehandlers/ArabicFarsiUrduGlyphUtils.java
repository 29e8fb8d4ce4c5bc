package com.zalnotor.languagehandlers;

/**
 * String handler of the Urdu and Farsi editions (.ur, .fa). It is chosen only when the
 * bundled typeface is used. The script-specific shaping for that font is not part of the sources,
 * so the text passes through unchanged, as in StringHandler.
 */
public class ArabicFarsiUrduGlyphUtils extends StringHandler {
}
