package unnamed;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public final class CutCornerTreatment extends CornerTreatment {
  @Override
  public final void getCornerPath(ShapePath path, float angle, float interpolation, float size) {
    float cut = size * interpolation;
    path.reset(0.0f, cut, 180.0f, 90.0f);
    // sin(90°) is 1 and sin(0°) is 0, so this point is (cut, 0).
    path.lineTo((float) (cut * Math.sin(Math.toRadians(90.0d))), (float) (cut * Math.sin(Math.toRadians(0.0d))));
  }
}
