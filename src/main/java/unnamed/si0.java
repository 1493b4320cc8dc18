package unnamed;

public final class si0 extends h62 {
  @Override
  public final void u(ji4 path, float interpolation, float size) {
    float cut = size * interpolation;
    path.d(0.0f, cut, 180.0f, 90.0f);
    // sin(90°) is 1 and sin(0°) is 0, so this point is (cut, 0).
    path.c((float) (cut * Math.sin(Math.toRadians(90.0d))), (float) (cut * Math.sin(Math.toRadians(0.0d))));
  }
}
