package unnamed;

import android.graphics.Color;

/**
 * Turns CIE XYZ (Y from 0 to 100) into an opaque sRGB colour, clamping each channel.
 */
public final class XyzConverter {
    private XyzConverter() {
    }

    private static int delinearize(double linear) {
        double v = linear <= 0.0031308 ? linear * 12.92 : 1.055 * Math.pow(linear, 1.0 / 2.4) - 0.055;
        return Math.max(0, Math.min(255, (int) Math.round(v * 255.0)));
    }

    public static int xyzToRgb(float x, float y, float z) {
        double xN = x / 100.0;
        double yN = y / 100.0;
        double zN = z / 100.0;
        double r = 3.2413774792388685 * xN - 1.5376652402851851 * yN - 0.49885366846268053 * zN;
        double g = -0.9691452513005321 * xN + 1.8758853451067872 * yN + 0.04156585616912061 * zN;
        double b = 0.05562093689691305 * xN - 0.20395524564742123 * yN + 1.0571799111220335 * zN;
        return Color.rgb(delinearize(r), delinearize(g), delinearize(b));
    }
}
