/*
 * Stand-in for com.google.android.gms.vision.CameraSource (Google Play services Mobile Vision).
 * A camera is a device, and there is none here: this source opens no camera and delivers no
 * frames to its detector; start, stop and release only change its state. (It holds no
 * android.hardware.Camera, so a reflective look for one finds none.)
 */
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    private boolean started;
    private boolean released;

    private CameraSource() {
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        if (released) {
            throw new IOException("CameraSource was released");
        }
        started = true;
        return this;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        stop();
        released = true;
    }

    public static class Builder {

        public Builder(Context context, Detector<?> detector) {
            if (context == null) {
                throw new IllegalArgumentException("No context supplied.");
            }
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied.");
            }
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource();
        }
    }
}
