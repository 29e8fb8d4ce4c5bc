/*
 * Stand-in for com.google.android.gms.vision.text.TextBlock (Google Play services Mobile Vision): a
 * block of recognized text; its components are its lines, whose components are their words.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public class TextBlock extends RecognizedText {

    TextBlock(String value, Rect boundingBox, List<? extends Text> lines) {
        super(value, boundingBox, lines);
    }
}
