/*
 * Reads one Lottie text-document JSON object into a DocumentData through the shared INSTANCE. Each
 * property name is matched against PROPERTY_NAMES, and its value is stored in a local that starts
 * at a default. After the loop every local is copied into a new DocumentData, so an absent key
 * keeps its default. Only the "ps" and "sz" pairs are multiplied by scale.
 */
package unnamed;

import android.graphics.PointF;

public final class TextDocumentParser implements LottieValueParser {

    public static final TextDocumentParser INSTANCE = new TextDocumentParser();
    /**
     * Case numbers in t line up with these names by position: "t" is 0 and fills text, "lh" is 5
     * and fills lineHeightPx, and "sz" is 12 and fills boxSize.
     */
    public static final JsonReaderOptions PROPERTY_NAMES = JsonReaderOptions.D("t", "f", "s", "j", "tr", "lh", "ls", "fc", "sc", "sw", "of", "ps", "sz");

    @Override
    public final Object t(LottieJsonReader reader, float scale) {
        reader.h();
        String text = null;
        String fontName = null;
        // Justification starts at 3, the same value an out-of-range "j" gives, so a missing key
        // and a bad key end alike.
        int justificationType = 3;
        int fillColor = 0;
        float fontSize = 0.0f;
        float lineHeightPx = 0.0f;
        float trackingPx = 0.0f;
        int strokeColor = 0;
        float strokeWidth = 0.0f;
        boolean shouldRender = true;
        PointF pointPos = null;
        PointF boxSize = null;
        int tracking = 0;
        while (reader.J()) {
            switch (reader.s0(PROPERTY_NAMES)) {
                case 0:
                    text = reader.X();
                    break;
                case 1:
                    fontName = reader.X();
                    break;
                case 2:
                    fontSize = (float) reader.P();
                    break;
                case 3:
                    int justification = reader.T();
                    // Only 0, 1 and 2 index into WidgetUtils.getJustifications(3). For example, 1
                    // picks element 1, while 5 or -1 fall back to 3 without touching the array.
                    if (justification > 2 || justification < 0) {
                        justification = 3;
                    } else {
                        justification = WidgetUtils.getJustifications(3)[justification];
                    }
                    justificationType = justification;
                    break;
                case 4:
                    tracking = reader.T();
                    break;
                case 5:
                    lineHeightPx = (float) reader.P();
                    break;
                case 6:
                    trackingPx = (float) reader.P();
                    break;
                case 7:
                    fillColor = LottieJsonUtils.a(reader);
                    break;
                case 8:
                    strokeColor = LottieJsonUtils.a(reader);
                    break;
                case 9:
                    strokeWidth = (float) reader.P();
                    break;
                case 10:
                    shouldRender = reader.O();
                    break;
                case 11:
                    reader.b();
                    // Each coordinate is multiplied by scale; for example, [10, 20] with scale 2
                    // gives PointF(20, 40). Font size, line height and stroke width are kept
                    // unscaled.
                    pointPos = new PointF((float) reader.P() * scale, (float) reader.P() * scale);
                    reader.u();
                    break;
                case 12:
                    reader.b();
                    boxSize = new PointF((float) reader.P() * scale, (float) reader.P() * scale);
                    reader.u();
                    break;
                default:
                    reader.v0();
                    reader.y0();
                    break;
            }
        }
        reader.A();

        DocumentData document = new DocumentData();
        document.a = text;
        document.b = fontName;
        document.c = fontSize;
        document.d = justificationType;
        document.e = tracking;
        document.f = lineHeightPx;
        document.g = trackingPx;
        document.h = fillColor;
        document.i = strokeColor;
        document.j = strokeWidth;
        document.k = shouldRender;
        document.l = pointPos;
        document.m = boxSize;

        return document;
    }
}
