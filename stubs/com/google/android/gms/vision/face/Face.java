/*
 * Stand-in for Play Services Vision's Face, which no registry serves: a detected face and the
 * landmarks that BitmapEffects places its hearts by.
 */
package com.google.android.gms.vision.face;

import java.util.List;

public class Face {

    private final List<Landmark> landmarks;

    public Face(List<Landmark> landmarks) {
        this.landmarks = landmarks;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }
}
