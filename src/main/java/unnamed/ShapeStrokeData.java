package unnamed;

import java.util.List;

/**
 * The stroke of a Lottie shape as its file gives it (Lottie's ShapeStroke, under R8's field
 * names): a its name, b the dash offset, c the dash pattern (animatable floats), d the colour, e
 * the opacity, f the width, g the line cap and h the line join (enums, by ordinal: butt, round,
 * square; miter, round, bevel), i the miter limit and j whether it is hidden.
 */
public final class ShapeStrokeData {
    public final String a;
    public final AnimatableProperty b;
    public final List c;
    public final AnimatableProperty d;
    public final AnimatableProperty e;
    public final AnimatableProperty f;
    public final Enum g;
    public final Enum h;
    public final float i;
    public final boolean j;

    public ShapeStrokeData(String name, AnimatableProperty dashOffset, List dashPattern, AnimatableProperty color, AnimatableProperty opacity, AnimatableProperty width, Enum capType, Enum joinType, float miterLimit, boolean hidden) {
        this.a = name;
        this.b = dashOffset;
        this.c = dashPattern;
        this.d = color;
        this.e = opacity;
        this.f = width;
        this.g = capType;
        this.h = joinType;
        this.i = miterLimit;
        this.j = hidden;
    }
}
