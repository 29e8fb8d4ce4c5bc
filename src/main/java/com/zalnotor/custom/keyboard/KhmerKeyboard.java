package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * Keyboard of the Khmer edition (.km), built by CustomKeyboard from the shared layouts. The
 * Khmer key table is not part of the sources, so the keys keep the codes and labels of the XML
 * layout; Constants.BUILT_IN_KEYBOARD therefore does not list .km, and that edition types with
 * the system keyboard.
 */
public class KhmerKeyboard extends Keyboard {

    public KhmerKeyboard(Context context, int xmlLayoutResId) {
        // Uses the XML layout as it is; no key code or label is changed here.
        super(context, xmlLayoutResId);
    }
}
