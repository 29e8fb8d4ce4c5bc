package com.zalnotor.languagehandlers;

/**
 * String handler of the Arabic and Pashto editions (.ar, .ps); ArabicKeyboard also draws its
 * lam-alef keys through it. It is chosen only when the bundled typeface is used. The
 * script-specific shaping for that font is not part of the sources, so the text passes through
 * unchanged, as in StringHandler.
 */
public class ArabicHandler extends StringHandler {
}
