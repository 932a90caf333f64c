/*
 * Stand-in for Play Services Vision's Frame, which no registry serves: only the members the app
 * calls. It carries the picture handed to FaceDetector.detect.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {

        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        /**
         * Builds with no bitmap set, where the library throws.
         */
        public Frame build() {
            return frame;
        }
    }
}
