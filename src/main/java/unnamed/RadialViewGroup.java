/*
 * ConstraintLayout base for a clock-styled group. It inflates material_radial_view_group into
 * itself, draws a white, fully rounded MaterialShapeDrawable as its background, and reads one
 * dimension from its styled attributes into dimensionPx. Adding or removing a child reposts a
 * single LayoutUpdater on the view's handler, and subclasses refresh through updateContent once
 * inflation finishes.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RelativeCornerSize;

public abstract class RadialViewGroup extends ConstraintLayout {
  public final MaterialShapeDrawable shapeDrawable;

  public int dimensionPx;
  public final LayoutUpdater updateRunnable;

  public RadialViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs, R.attr.materialClockStyle);
    LayoutInflater.from(context).inflate(R.layout.material_radial_view_group, this);
    shapeDrawable = new MaterialShapeDrawable();
    // A relative corner size of 0.5 rounds each corner by half the shorter side, giving a circle
    // for a square view and a pill shape otherwise.
    RelativeCornerSize cornerSize = new RelativeCornerSize(0.5f);
    shapeDrawable.setShapeAppearanceModel(
        shapeDrawable.getShapeAppearanceModel().withCornerSize(cornerSize));
    shapeDrawable.setFillColor(ColorStateList.valueOf(Color.WHITE));
    setBackground(shapeDrawable);
    TypedArray a =
        context.obtainStyledAttributes(
            attrs, ShapeAppearanceStyleable.ATTRS, R.attr.materialClockStyle, 0);
    // Reads index 0 of ShapeAppearanceStyleable.ATTRS, defaulting to 0 px when unset. The array is
    // recycled only after this read.
    this.dimensionPx = a.getDimensionPixelSize(0, 0);
    updateRunnable =
        new LayoutUpdater(
            13, this);
    a.recycle();
  }

  public abstract void updateContent();

  @Override
  public final void onFinishInflate() {
    super.onFinishInflate();
    updateContent();
  }

  @Override
  public final void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    // ConstraintLayout ties constraints to view ids, so a child added without one gets a generated
    // id.
    if (child.getId() == NO_ID) {
      child.setId(generateViewId());
    }
    Handler handler = getHandler();
    if (handler != null) {
      // Removing before posting keeps at most one run pending, so several changes in a row cause
      // one update. When there is no handler, nothing is queued.
      handler.removeCallbacks(updateRunnable);
      handler.post(updateRunnable);
    }
  }

  @Override
  public final void onViewRemoved(View view) {
    super.onViewRemoved(view);
    Handler handler = getHandler();
    if (handler != null) {
      handler.removeCallbacks(updateRunnable);
      handler.post(updateRunnable);
    }
  }

  @Override
  public final void setBackgroundColor(int color) {
    // Recolors the shape's fill instead of replacing the background, so the rounded drawable stays
    // in place.
    shapeDrawable.setFillColor(ColorStateList.valueOf(color));
  }
}
