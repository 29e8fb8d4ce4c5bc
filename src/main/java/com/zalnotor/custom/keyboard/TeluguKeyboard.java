package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * Keyboard of the Telugu edition (.te), built by CustomKeyboard from the shared layouts. The
 * Telugu key table is not part of the sources, so the keys keep the codes and labels of the XML
 * layout; Constants.BUILT_IN_KEYBOARD therefore does not list .te, and that edition types with
 * the system keyboard.
 */
public class TeluguKeyboard extends Keyboard {

    public TeluguKeyboard(Context context, int xmlLayoutResId) {
        // The keys come from the XML layout unchanged; this class adds nothing to Keyboard.
        super(context, xmlLayoutResId);
    }
}
