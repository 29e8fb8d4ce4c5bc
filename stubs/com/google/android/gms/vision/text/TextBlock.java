/*
 * Stand-in for com.google.android.gms.vision.text.TextBlock (Google Play services Mobile Vision): a
 * block of recognized text; its components are its lines, whose components are their words.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public class TextBlock implements Text {
    private final String value;
    private final Rect boundingBox;
    private final List<? extends Text> lines;

    TextBlock(String value, Rect boundingBox, List<? extends Text> lines) {
        this.value = value;
        this.boundingBox = boundingBox;
        this.lines = lines;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Rect getBoundingBox() {
        return boundingBox;
    }

    @Override
    public List<? extends Text> getComponents() {
        return lines;
    }
}
