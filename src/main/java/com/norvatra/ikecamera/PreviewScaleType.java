/*
 * Lists the ways a preview can be scaled into its view.
 */
package com.norvatra.ikecamera;

public enum PreviewScaleType {
    FIT_HEIGHT,
    FIT_WIDTH,
    STRETCH_CENTER;

    /**
     * Maps an ordinal back to a constant; 2 gives STRETCH_CENTER, 1 FIT_WIDTH, and anything else,
     * such as -1 or 7, falls back to FIT_HEIGHT.
     */
    public static PreviewScaleType getScaleType(int index) {
        if (index == STRETCH_CENTER.ordinal()) {
            return  STRETCH_CENTER;
        } else if (index == FIT_WIDTH.ordinal()) {
            return FIT_WIDTH;
        } else {
            return FIT_HEIGHT;
        }
    }
}
