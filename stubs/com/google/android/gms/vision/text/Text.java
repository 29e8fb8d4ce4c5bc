/*
 * Stand-in for com.google.android.gms.vision.text.Text (Google Play services Mobile Vision): a
 * piece of recognized text (a block, a line or a word) with its box and its parts.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public interface Text {
    String getValue();

    Rect getBoundingBox();

    List<? extends Text> getComponents();
}
