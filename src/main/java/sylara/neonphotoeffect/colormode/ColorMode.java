/*
 * Passed to ChromaDialogBuilder.setColorMode, which ignores it; RGB is its only value.
 */
package sylara.neonphotoeffect.colormode;

/** The colour picker's channels: red, green and blue. */
public enum ColorMode {
    RGB
}
