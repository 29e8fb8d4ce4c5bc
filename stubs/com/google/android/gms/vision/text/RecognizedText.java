/*
 * Part of the stand-in for Google Play services Mobile Vision text recognition (see
 * TextRecognizer): a recognized line (its components are its words) or word (no components), and
 * what a TextBlock holds.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

class RecognizedText implements Text {
    private final String value;
    private final Rect boundingBox;
    private final List<? extends Text> components;

    RecognizedText(String value, Rect boundingBox, List<? extends Text> components) {
        this.value = value;
        this.boundingBox = boundingBox;
        this.components = components;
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
        return components;
    }
}
