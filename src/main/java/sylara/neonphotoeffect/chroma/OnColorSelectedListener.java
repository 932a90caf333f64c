/*
 * ChromaDialog calls onColorSelected once when OK is pressed, passing an opaque packed ARGB int.
 */
package sylara.neonphotoeffect.chroma;

/** Receives the colour chosen in the colour picker. */
public interface OnColorSelectedListener {

    void onColorSelected(int color);
}
