package com.renroza.liquidglass.widgets.helper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A fixed palette of colors taken from a 6x6x6 color cube, with a lookup from
 * an ARGB color to its palette index.
 */
public final class CapturePalette {

    private CapturePalette() { }

    /**
     * The palette as opaque ARGB colors: cube cells whose channel levels differ
     * by at least two steps, without the cells of high red, low green and high blue.
     */
    public static final int[] COLORS;

    // Distance between cube levels and the allowed deviation from a level
    private static final int STEP = 51;
    /**
     * A channel maps to a level only within 14 of a multiple of 51. For example, 200 maps to level
     * 4 (204), while 230 maps to none because it is 25 from 255.
     */
    private static final int TOLERANCE = 14;

    // Cube cell -> palette index, -1 for cells not in the palette
    private static final int[] INDEX = new int[216];

    static {
        // Cells dropped by the filters keep -1, so index() reports them as not in the palette.
        Arrays.fill(INDEX, -1);
        ArrayList<Integer> keep = new ArrayList<Integer>();
        // Blue varies fastest, matching cell() = (r*6+g)*6+b, so COLORS is ordered by cube cell
        // number.
        for (int r = 0; r < 6; r++) for (int g = 0; g < 6; g++) for (int b = 0; b < 6; b++) {
            int maxLevel = Math.max(r, Math.max(g, b));
            int minLevel = Math.min(r, Math.min(g, b));
            if (maxLevel - minLevel < 2) continue; // skip near-gray colors
            if (r >= 4 && g <= 1 && b >= 4) continue; // skip magenta-like colors
            // Level 5 gives 255, so the cube spans the full channel range.
            int color = 0xFF000000 | (r * STEP << 16) | (g * STEP << 8) | (b * STEP);
            keep.add(color);
        }
        COLORS = new int[keep.size()];
        for (int i = 0; i < COLORS.length; i++) {
            COLORS[i] = keep.get(i);
            INDEX[cell(COLORS[i])] = i;
        }
    }

    private static int level(int channel) {
        // Rounds to the nearest level: (channel + 25) / 51. For example, 100 gives level 2 (102).
        // Levels run 0 to 5.
        int nearest = (channel + STEP / 2) / STEP;
        return Math.abs(channel - nearest * STEP) <= TOLERANCE ? nearest : -1;
    }

    private static int cell(int argb) {
        int r = level((argb >>> 16) & 0xFF);
        int g = level((argb >>> 8) & 0xFF);
        int b = level(argb & 0xFF);
        // Alpha is ignored. One channel off its level by more than TOLERANCE puts the whole color
        // outside the cube.
        return (r < 0 || g < 0 || b < 0) ? -1 : (r * 6 + g) * 6 + b;
    }

    /** The palette index of the color, or {@code -1} if it is not in the palette. */
    public static int index(int argb) {
        int c = cell(argb);
        return c < 0 ? -1 : INDEX[c];
    }
}
