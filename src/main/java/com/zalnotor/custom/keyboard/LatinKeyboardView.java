package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The keyboard view of the main layout (R.id.keyboardview). It is inflated in every edition, but
 * only CustomKeyboard gives it a keyboard. It reports configuration changes to its listener, so
 * CustomKeyboard can rebuild the keyboards for the new screen size.
 */
public class LatinKeyboardView extends KeyboardView {

    public interface OnConfigurationChangeListener {
        void onConfigurationChanged(Configuration newConfig);
    }

    /**
     * Only one listener is held. Setting another replaces it, and null removes it.
     */
    private OnConfigurationChangeListener onConfigurationChangeListener;

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnConfigurationChangeListener(OnConfigurationChangeListener onConfigurationChangeListener) {
        this.onConfigurationChangeListener = onConfigurationChangeListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // super runs first, so the view has applied the change before the listener rebuilds the
        // keyboards.
        super.onConfigurationChanged(newConfig);
        // Null until CustomKeyboard sets a listener. Without one, only the view itself handles the
        // change.
        if (onConfigurationChangeListener != null) {
            onConfigurationChangeListener.onConfigurationChanged(newConfig);
        }
    }
}
