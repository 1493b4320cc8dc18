package unnamed;

import android.graphics.PointF;

/**
 * One text document of a Lottie text layer (its DocumentData, obfuscated): text (a), font (b),
 * size (c), justification (d), tracking (e), line height (f), baseline shift (g), fill and stroke
 * colours (h, i), stroke width (j), whether the stroke draws over the fill (k), and the text box
 * position and size (l, m).
 */
public final class DocumentData {
    public String a;
    public String b;
    public float c;
    public int d;
    public int e;
    public float f;
    public float g;
    public int h;
    public int i;
    public float j;
    public boolean k;
    public PointF l;
    public PointF m;
}
