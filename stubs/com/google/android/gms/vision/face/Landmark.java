/*
 * Stand-in for Play Services Vision's Landmark, which no registry serves: a point of a face and
 * its type, with the three types BitmapEffects reads.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Landmark {

    public static final int LEFT_EYE = 4;
    public static final int NOSE_BASE = 6;
    public static final int RIGHT_EYE = 10;

    private final PointF position;
    private final int type;

    public Landmark(PointF position, int type) {
        this.position = position;
        this.type = type;
    }

    public PointF getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }
}
