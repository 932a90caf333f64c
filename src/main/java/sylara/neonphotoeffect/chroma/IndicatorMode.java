/*
 * Passed to ChromaDialogBuilder.setIndicatorMode, which keeps nothing, so the value has no effect.
 */
package sylara.neonphotoeffect.chroma;

/** How the colour picker shows each channel's value: as a decimal number. */
public enum IndicatorMode {
    DECIMAL
}
