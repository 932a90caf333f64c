/*
 * Stand-in for Play Services Vision's FaceDetector, which no registry serves. A plain stand-in:
 * it finds no face, so the editor's face preset falls back to its default heart.
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {

    public static final int NO_LANDMARKS = 0;
    public static final int ALL_LANDMARKS = 1;

    public SparseArray<Face> detect(Frame frame) {
        return new SparseArray<>();
    }

    public void release() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * Settings are discarded here, whereas the library's builder passes them to its detector.
         */
        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
