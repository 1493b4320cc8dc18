/*
 * Converts between packed color ints and an appearance built from lightness, chroma and hue. The
 * two factories use ViewingConditions.DEFAULT, while toXyz uses the conditions passed to it.
 * fromColor runs a color forward through linearization, an RGB-to-XYZ matrix, cone space,
 * white-point gains and a compressive response to get opponent values, a hue angle and chroma.
 * fromJch builds the same shape from a given J, C and h. toXyz runs those steps in reverse and
 * returns the int from XyzConverter.xyzToRgb. Both factories put the hue angle in the field named
 * lightness and J in the field named hue, and toXyz reads them back in that order.
 */
package unnamed;

import android.graphics.Color;

public final class ColorAppearance {
  public final float lightness;
  public final float chroma;
  public final float hue;
  /**
   * Both factories fill brightness with 1.7J/(1+0.007J).
   */
  public final float brightness;
  /**
   * Both factories fill redness and saturation with the Cartesian pair v·cos h and v·sin h.
   */
  public final float redness;
  public final float saturation;

  public ColorAppearance(
      float lightness,
      float chroma,
      float hue,
      float brightness,
      float redness,
      float saturation) {
    this.lightness = lightness;
    this.chroma = chroma;
    this.hue = hue;
    this.brightness = brightness;
    this.redness = redness;
    this.saturation = saturation;
  }

  public static ColorAppearance fromColor(int color) {
    ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
    float red = ColorMatrices.linearize(Color.red(color));
    float green = ColorMatrices.linearize(Color.green(color));
    float blue = ColorMatrices.linearize(Color.blue(color));
    float[] arr = ColorMatrices.rgbToXyz[0];
    float x = arr[0] * red + arr[1] * green + arr[2] * blue;
    float[] arr4 = ColorMatrices.rgbToXyz[1];
    float y = arr4[0] * red + arr4[1] * green + arr4[2] * blue;
    float[] arr6 = ColorMatrices.rgbToXyz[2];
    float z = red * arr6[0] + green * arr6[1] + blue * arr6[2];

    float[] arr3 = ColorMatrices.xyzToCone[0];
    float rD = arr3[0] * x + arr3[1] * y + arr3[2] * z;
    float[] arr5 = ColorMatrices.xyzToCone[1];
    float gD = arr5[0] * x + arr5[1] * y + arr5[2] * z;
    float[] arr7 = ColorMatrices.xyzToCone[2];
    float bD = x * arr7[0] + y * arr7[1] + z * arr7[2];

    float[] arr8 = viewingConditions.whitePoint;
    float flRoot = viewingConditions.flRoot;
    float nbb = viewingConditions.nbb;
    float aw = viewingConditions.aw;

    // Per-channel gains from viewingConditions.whitePoint scale each cone response toward the
    // adapting white.
    float rAdapted = arr8[0] * rD;
    float gAdapted = arr8[1] * gD;
    float bAdapted = arr8[2] * bD;
    float fl = viewingConditions.fl;

    // Each channel becomes 400·x/(x+27.13), with x=(|c|·fl/100)^0.42 and the sign of c put back.
    // x=0 gives 0 and large x approaches ±400, so the outputs stay inside (-400, 400).
    float pow1 = (float) Math.pow((Math.abs(rAdapted) * fl) / 100.0d, 0.42d);
    float pow2 = (float) Math.pow((Math.abs(gAdapted) * fl) / 100.0d, 0.42d);
    float pow3 = (float) Math.pow((Math.abs(bAdapted) * fl) / 100.0d, 0.42d);

    float rA = ((Math.signum(rAdapted) * 400.0f) * pow1) / (pow1 + 27.13f);
    float gA = ((Math.signum(gAdapted) * 400.0f) * pow2) / (pow2 + 27.13f);
    float bA = ((Math.signum(bAdapted) * 400.0f) * pow3) / (pow3 + 27.13f);

    double d = bA;
    // a and b are the red–green and yellow–blue opponent axes. Holding the blue response in the
    // double d makes this arithmetic run in double before it is narrowed.
    float a = (float) (gA * -12.0d + rA * 11.0d + d) / 11.0f;
    float br = (float) ((rA + gA) - (d * 2.0d)) / 9.0f;

    // Weighted sums of the compressed responses. This redness feeds the achromatic term for
    // lightness, and this saturation feeds the denominator of t.
    float redness = ((rA * 40.0f) + (gA * 20.0f) + bA) / 20.0f;
    float saturation = ((rA * 20.0f) + (gA * 20.0f) + (21.0f * bA)) / 20.0f;

    // atan2 returns radians in [-π, π], so degrees2 starts in [-180, 180]. Negatives are lifted by
    // 360 (for example -90 becomes 270), leaving the hue in [0, 360).
    float degrees = (float) Math.atan2(br, a);
    float degrees2 = (degrees * 180.0f) / 3.1415927f;
    if (degrees2 < 0.0f) {
      degrees2 += 360.0f;
    } else if (degrees2 >= 360.0f) {
      degrees2 -= 360.0f;
    }
    float hueRadians = 3.1415927f * degrees2 / 180.0f;

    // J = 100·(redness·nbc/aw)^(z·nbb), so a color whose achromatic response equals aw gets J =
    // 100.
    float lightness =
        (float)
                Math.pow(
                    redness * viewingConditions.nbc / aw,
                    viewingConditions.z * nbb)
            * 100.0f;
    Math.sqrt(lightness / 100.0f);
    float awPlus4 = aw + 4.0f;

    // Hues below 20.14 degrees are moved up by 360 before the eccentricity cosine, and 3.8 is
    // added to the cosine.
    float eHue =
        (float)
            (Math.cos(
                    MathOps.mulDivAdd(
                        degrees2 < 20.14d ? 360.0f + degrees2 : degrees2,
                        3.141592653589793d,
                        180.0d,
                        2.0d))
                + 3.8d);

    // t scales the opponent magnitude sqrt(a²+b²) by the eccentricity and surround factors, then
    // divides by saturation+0.305. The constant 3846.1538 equals 50000/13.
    float t =
        (eHue * 0.25f * 3846.1538f)
            * viewingConditions.nc
            * viewingConditions.surround
            * ((float) Math.sqrt(br * br + a * a))
            / (saturation + 0.305f);

    // alpha = t^0.9·(1.64−0.29^lightingFactor)^0.73, and chroma multiplies it by sqrt(J/100), so J
    // = 0 yields zero chroma.
    float log =
        (float) Math.pow(1.64d - Math.pow(0.29d, viewingConditions.lightingFactor), 0.73d);
    float powT = (float) Math.pow(t, 0.9d);
    float alpha = log * powT;

    float chroma = alpha * (float) Math.sqrt(lightness / 100.0d);
    Math.sqrt(alpha * nbb / awPlus4);
    float j = 1.7f * lightness;

    // v = ln(1+0.0228·flRoot·C)/0.0228, because 43.85965 is 1/0.0228. C = 0 gives v = 0.
    float v = ((float) Math.log((flRoot * chroma * 0.0228f) + 1.0f)) * 43.85965f;

    double radians2 = hueRadians;

    float aPrime = v * ((float) Math.cos(radians2));
    float bPrime = v * ((float) Math.sin(radians2));

    // This argument order puts the hue degrees first and J third, which is the order toXyz reads
    // back.
    return new ColorAppearance(
        degrees2, chroma, lightness, j / ((0.007f * lightness) + 1.0f), aPrime, bPrime);
  }

  /**
   * Builds an appearance without any color conversion, deriving only brightness and the v-based
   * Cartesian pair under DEFAULT conditions. For example, J = 50 gives brightness 85/1.35 ≈ 62.96.
   */
  public static ColorAppearance fromJch(float lightness, float chroma, float hue) {
    ViewingConditions viewingConditions = ViewingConditions.DEFAULT;

    float nbb = viewingConditions.nbb;
    double jRatio = lightness / 100.0d;
    Math.sqrt(jRatio);
    float awPlus4 = viewingConditions.aw + 4.0f;
    float scaledChroma = viewingConditions.flRoot * chroma;
    Math.sqrt(chroma / (float) Math.sqrt(jRatio) * nbb / awPlus4);

    float v = (float) Math.log(scaledChroma * 0.0228d + 1.0d) * 43.85965f;

    double radians = 3.1415927f * hue / 180.0f;
    float cosRadians = (float) Math.cos(radians);
    float sinRadians = (float) Math.sin(radians);

    float aPrime = v * cosRadians;
    float bPrime = v * sinRadians;

    return new ColorAppearance(
        hue, chroma, lightness, 1.7f * lightness / ((0.007f * lightness) + 1.0f), aPrime, bPrime);
  }

  public final int toXyz(ViewingConditions viewingConditions) {
    float alpha;

    // Zero chroma or zero J forces alpha to 0, which also avoids dividing by sqrt(0) when J is
    // zero.
    if (this.chroma == 0.0d || this.hue == 0.0d) {
      alpha = 0.0f;
    } else {
      alpha = this.chroma / ((float) Math.sqrt(this.hue / 100.0d));
    }

    double d = alpha;
    float surround = viewingConditions.lightingFactor;
    float flRoot = viewingConditions.fl;

    // Inverts the forward step: t = (alpha/(1.64−0.29^lightingFactor)^0.73)^(1/0.9), where 1.1111
    // is 1/0.9.
    float p2 =
        (float)
            Math.pow(
                d / Math.pow(1.64d - Math.pow(0.29d, surround), 0.73d), 1.1111111111111112d);

    // Here this.lightness holds the hue in degrees, and this line turns it into radians.
    float degreesRadians = this.lightness * 3.1415927f / 180.0f;

    float eHue = (float) (Math.cos(2.0d + (double) degreesRadians) + 3.8d) * 0.25f;

    // Achromatic response A = aw·(J/100)^(1/(nbb·z)), which undoes the forward power used for J.
    float aw =
        viewingConditions.aw
            * ((float)
                Math.pow(
                    this.hue / 100.0d,
                    1.0d / viewingConditions.nbb / viewingConditions.z));

    float hueScaledP2 = eHue * 3846.1538f * viewingConditions.nc * viewingConditions.surround;

    float ac = aw / viewingConditions.nbc;
    float sinHue = (float) Math.sin(degreesRadians);
    float cosHue = (float) Math.cos(degreesRadians);

    float floatVal = (0.305f + ac) * 23.0f;
    // Solves for the opponent magnitude from t, ac and the hue direction. a and b then split that
    // magnitude by the cosine and sine of the hue.
    float hueScaledP1 = floatVal * p2 / (((11.0f * p2) * cosHue) + (hueScaledP2 * 23.0f) + ((108.0f * p2) * sinHue));

    float a = cosHue * hueScaledP1;
    float b = hueScaledP1 * sinHue;

    float acScaled = ac * 460.0f;

    // Fixed linear combinations divided by 1403 recover the three compressed cone responses from
    // ac, a and b.
    float rD = ((acScaled + (451.0f * a) + (288.0f * b)) / 1403.0f);
    float gD = ((acScaled - (891.0f * a) - (261.0f * b)) / 1403.0f);
    float bD = ((acScaled - (220.0f * a) - (6300.0f * b)) / 1403.0f);

    // Undoes the compression: x = 27.13·|c|/(400−|c|), clamped to 0 when |c| exceeds 400. x is
    // then raised to 1/0.42, scaled by 100/fl, and given back the sign of c.
    float rA = (float) Math.max(0.0d, (27.13d * Math.abs(rD)) / (400.0d - Math.abs(rD)));
    float rCS = Math.signum(rD) * (100.0f / flRoot) * (float) Math.pow(rA, 2.380952380952381d);

    float gA = (float) Math.max(0.0d, (27.13d * Math.abs(gD)) / (400.0d - Math.abs(gD)));
    float gCS = Math.signum(gD) * (100.0f / flRoot) * (float) Math.pow(gA, 2.380952380952381d);

    float bA = (float) Math.max(0.0d, (27.13d * Math.abs(bD)) / (400.0d - Math.abs(bD)));
    float bCS = Math.signum(bD) * (100.0f / flRoot) * (float) Math.pow(bA, 2.380952380952381d);

    // Dividing by the white-point gains undoes the forward adaptation.
    float rC = rCS / viewingConditions.whitePoint[0];
    float gC = gCS / viewingConditions.whitePoint[1];
    float bC = bCS / viewingConditions.whitePoint[2];

    // coneToXyz takes the cone values back to XYZ, and XyzConverter.xyzToRgb turns them into the
    // returned int.
    float xReal = (ColorMatrices.coneToXyz[0][0] * rC) + (ColorMatrices.coneToXyz[0][1] * gC) + (ColorMatrices.coneToXyz[0][2] * bC);
    float yReal = (ColorMatrices.coneToXyz[1][0] * rC) + (ColorMatrices.coneToXyz[1][1] * gC) + (ColorMatrices.coneToXyz[1][2] * bC);
    float zReal = (rC * ColorMatrices.coneToXyz[2][0]) + (gC * ColorMatrices.coneToXyz[2][1]) + (bC * ColorMatrices.coneToXyz[2][2]);

    return XyzConverter.xyzToRgb(xReal, yReal, zReal);
  }
}
