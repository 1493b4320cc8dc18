/*
 * Extends the AppCompat radio button to read a button tint, a ripple color and a flag from its
 * style attributes. It can also replace the button tint with a four-state list built from theme
 * colors. The constructor applies the tint and ripple at once. The flag takes effect on attach,
 * unless a tint is already set, or whenever setUseMaterialThemeColors is called. The theme-based
 * list is built once per instance and cached.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * A radio button that can tint itself with colors taken from the Material theme.
 */
public final class LiquidGlassRadioButton extends AppCompatRadioButton {
	/**
	 * Rows pair by index with the colors built in getMaterialThemeColorsTintList: enabled checked,
	 * enabled unchecked, disabled checked, disabled unchecked. ColorStateList uses the first row
	 * that matches the view's state.
	 */
	public static final int[][] ENABLED_STATES = {
			{ android.R.attr.state_enabled, android.R.attr.state_checked },
			{ android.R.attr.state_enabled, -android.R.attr.state_checked },
			{ -android.R.attr.state_enabled, android.R.attr.state_checked },
			{ -android.R.attr.state_enabled, -android.R.attr.state_checked } };

	/**
	 * Lazy cache of the theme-derived list; once built it is not rebuilt, so later theme changes
	 * are not picked up.
	 */
	public ColorStateList materialThemeTintList;
  /**
   * Read from style attribute index 2, default false.
   */
  public boolean useMaterialThemeColors;

  /**
   * The context is wrapped by MaterialThemeOverlay before it reaches super, so getContext below
   * returns the wrapped context and attributes resolve against any theme overlay.
   */
  public LiquidGlassRadioButton(Context context, AttributeSet attrs) {
    super(
        MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
        attrs);

    // Initialize the button tint.
    Context themedContext = getContext();
    int[] attrs2 = new int[0];
    // Indexes 0, 1 and 2 are read as button tint, ripple color and the theme-colors flag;
    // ThemeEnforcement checks the context's theme before reading.
    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(themedContext, attrs, ShapeAppearanceStyleable.RADIO_BUTTON, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton, attrs2);
    if (a.hasValue(0)) {
      setButtonTintList(MaterialResources.getColorStateList(themedContext, a, 0));
    }
    if (a.hasValue(1)) {
      setRippleColor(MaterialResources.getColorStateList(themedContext, a, 1));
    }
    this.useMaterialThemeColors = a.getBoolean(2, false);
    // The TypedArray must be recycled after the reads; a is not used again.
    a.recycle();
  }

  /**
   * Unwraps one DrawableWrapper layer and recolors the background only if it is a RippleDrawable;
   * a null color or any other drawable leaves it unchanged.
   */
  private void setRippleColor(ColorStateList rippleColor) {
    if (rippleColor != null) {
      Drawable buttonDrawable = getBackground();
      if (buttonDrawable instanceof DrawableWrapper) {
        buttonDrawable = ((DrawableWrapper) buttonDrawable).getDrawable();
      }
      if (buttonDrawable instanceof RippleDrawable) {
        ((RippleDrawable) buttonDrawable).setColor(rippleColor);
      }
    }
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialThemeTintList == null) {
      int colorControlActivated =
          ImageUtils.getColor(
              this.getContext(),
              CoroutineBuilder.resolveAttribute(R.attr.colorControlActivated, this));
      int colorOnSurface =
          ImageUtils.getColor(this.getContext(), CoroutineBuilder.resolveAttribute(R.attr.colorOnSurface, this));
      int colorSurface =
          ImageUtils.getColor(this.getContext(), CoroutineBuilder.resolveAttribute(R.attr.colorSurface, this));
      // Order matches ENABLED_STATES. Checked-enabled uses colorControlActivated at factor 1,
      // unchecked-enabled uses colorOnSurface at 0.54, and both disabled rows use colorOnSurface
      // at 0.38; each is combined with colorSurface by ImageUtils.layer.
      int[] colors =
          new int[] {
            ImageUtils.layer(colorSurface, 1f, colorControlActivated),
            ImageUtils.layer(colorSurface, 0.54f, colorOnSurface),
            ImageUtils.layer(colorSurface, 0.38f, colorOnSurface),
            ImageUtils.layer(colorSurface, 0.38f, colorOnSurface)
          };

      materialThemeTintList = new ColorStateList(ENABLED_STATES, colors);
    }
    return materialThemeTintList;
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A tint list that is already present takes precedence, such as one set from the button-tint
    // attribute in the constructor.
    if (useMaterialThemeColors && getButtonTintList() == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * This method updates the radio button to use the theme colors if {@code useMaterialThemeColors}
   * is set to true. Otherwise, it clears the button tint list.
   *
   * @param useMaterialThemeColors true to update the colors using material theme attributes, false
   *     to set the button tint list to null
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    if (useMaterialThemeColors) {
      setButtonTintList(getMaterialThemeColorsTintList());
    } else {
      setButtonTintList(null);
    }
  }
}
