package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * Keyboard of the Marathi edition (.mr), built by CustomKeyboard from the shared layouts. The
 * Marathi key table is not part of the sources, so the keys keep the codes and labels of the XML
 * layout; Constants.BUILT_IN_KEYBOARD therefore does not list .mr, and that edition types with
 * the system keyboard.
 */
public class MarathiKeyboard extends Keyboard {

    public MarathiKeyboard(Context context, int xmlLayoutResId) {
        // Uses the XML layout as it is; no key code or label is changed here.
        super(context, xmlLayoutResId);
    }
}
