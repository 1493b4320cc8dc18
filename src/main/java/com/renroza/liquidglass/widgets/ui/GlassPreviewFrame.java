/*
 * Shows a preview image with an optional LiquidGlassCard placed exactly over the drawn art, and
 * tints that art from BlurConfig. setGlassSpec creates or hides the card and sets its base color.
 * onLayout then sizes and places the card from the art's image matrix and view scale. applyArtTint
 * runs on spec changes and on attach. It also runs through the preference listener registered
 * while the view is attached, so tint settings take effect live.
 */
package com.renroza.liquidglass.widgets.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;
import com.renroza.liquidglass.widgets.helper.GlassPreviewDrawables;
import com.renroza.liquidglass.widgets.helper.IconTintBlend;

import unnamed.PreferenceChangeListener;
import unnamed.WidgetHelpers;

public class GlassPreviewFrame extends FrameLayout {
    /**
     * Created lazily by setGlassSpec. Its bounds are set by hand in onLayout.
     */
    public LiquidGlassCard glassCard;
    /**
     * When null, the card is hidden and art tinting is off.
     */
    public GlassPreviewDrawables.Spec glassSpec;
    /**
     * Kept in a field because SharedPreferences holds listeners only weakly, and so that detach
     * can unregister this same instance.
     */
    public PreferenceChangeListener prefsListener;

    public GlassPreviewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Finds the first ImageView child that is not the card and reapplies the tint. Filters are
     * always cleared first, so a null spec, tintArt off, or a tint color of 0 leaves the art
     * untinted.
     */
    public final void applyArtTint() {
        int index = 0;
        ImageView art = null;
        for (int count = this.getChildCount(); index < count; ++index) {
            View child = this.getChildAt(index);
            if (child != this.glassCard && child instanceof ImageView) {
                art = (ImageView)child;
                break;
            }
        }

        if (art != null) {
            art.clearColorFilter();
            Drawable drawable = art.getDrawable();
            if (drawable != null) {
                if (drawable instanceof LayerDrawable) {
                    // mutate gives this LayerDrawable its own state, so per-layer filters do not
                    // spread to other drawables loaded from the same resource.
                    drawable = drawable.mutate();
                }

                drawable.clearColorFilter();
                if (this.glassSpec != null && this.glassSpec.tintArt) {
                    BlurConfig config = BlurConfig.load(this.getContext());
                    int tintColor = config.getIconTintColor();
                    if (tintColor != 0) {
                        Drawable darkArt = null;
                        // A split tint needs the spec flag, a LayerDrawable, and a layer with the
                        // dark-art id. In every other case the whole view is tinted.
                        if (this.glassSpec.splitArtTint && drawable instanceof LayerDrawable) {
                            darkArt = ((LayerDrawable)drawable).findDrawableByLayerId(R.id.glass_preview_dark_art);
                        }

                        if (darkArt == null) {
                            // ImageView.setColorFilter(int) uses SRC_ATOP, the same mode as the
                            // per-layer filters below.
                            art.setColorFilter(tintColor);
                        } else {
                            // Light layers get the plain tint, the dark layer a darkened one
                            PorterDuffColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                            Drawable lightArt = null;
                            if (drawable instanceof LayerDrawable) {
                                lightArt = ((LayerDrawable)drawable).findDrawableByLayerId(R.id.glass_preview_light_art);
                            }

                            if (lightArt != null) {
                                lightArt.setColorFilter(filter);
                            }

                            lightArt = null;
                            if (drawable instanceof LayerDrawable) {
                                lightArt = ((LayerDrawable)drawable).findDrawableByLayerId(R.id.glass_preview_light_art2);
                            }

                            if (lightArt != null) {
                                lightArt.setColorFilter(filter);
                            }

                            darkArt.setColorFilter(new PorterDuffColorFilter(IconTintBlend.blendedWithBlack(tintColor, config.iconTintAlpha), PorterDuff.Mode.SRC_ATOP));
                            art.invalidate();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on every attach and removed on detach. The tint is reapplied at once, so a
        // setting changed while detached still shows.
        PreferenceChangeListener listener = new PreferenceChangeListener(1, this);
        BlurConfig.getPrefs(this.getContext()).registerOnSharedPreferenceChangeListener(listener);
        this.prefsListener = listener;
        this.applyArtTint();
    }

    @Override
    public final void onDetachedFromWindow() {
        if (this.prefsListener != null) {
            BlurConfig.getPrefs(this.getContext()).unregisterOnSharedPreferenceChangeListener(this.prefsListener);
            this.prefsListener = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View card = this.glassCard;
        // Runs after FrameLayout has placed the children and then overrides the card's bounds.
        // Nothing happens while the card is hidden or no spec is set.
        if (card != null && this.glassSpec != null && card.getVisibility() == View.VISIBLE) {
            ImageView art = null;
            for (int index = 0, count = this.getChildCount(); index < count; ++index) {
                View child = this.getChildAt(index);
                if (child != this.glassCard && child instanceof ImageView) {
                    art = (ImageView) child;
                    break;
                }
            }

            if (art == null) {
                // With no art child or no drawable, the card is hidden and stays hidden until
                // setGlassSpec shows it again.
                this.glassCard.setVisibility(View.GONE);
                return;
            }
            Drawable drawable = art.getDrawable();
            if (drawable == null) {
                this.glassCard.setVisibility(View.GONE);
                return;
            }
            // Place the glass card over the art as it is drawn on screen
            RectF bounds = new RectF(0.0F, 0.0F, (float)drawable.getIntrinsicWidth(), (float)drawable.getIntrinsicHeight());
            // A drawable without an intrinsic size reports -1, which gives an empty rect, so the
            // card keeps its last bounds.
            if (bounds.isEmpty()) {
                return;
            }

            // The image matrix maps into the content area, which is why padding is added to the
            // center below.
            art.getImageMatrix().mapRect(bounds);
            if (bounds.isEmpty()) {
                return;
            }

            // abs keeps the size positive for mirrored art. The center follows the art's scale
            // around the view center through scaleAndOffsetFloat.
            float scaleX = Math.abs(art.getScaleX());
            float scaleY = Math.abs(art.getScaleY());
            float pivotX = (float)art.getWidth() / 2.0F;
            float pivotY = (float)art.getHeight() / 2.0F;
            float centerX = bounds.centerX() + (float)art.getPaddingLeft();
            float centerY = bounds.centerY() + (float)art.getPaddingTop();
            float x = WidgetHelpers.scaleAndOffsetFloat(centerX, pivotX, scaleX, pivotX);
            float y = WidgetHelpers.scaleAndOffsetFloat(centerY, pivotY, scaleY, pivotY);
            // Example: a 100×100 drawable mapped to 200×200, in a view scaled by 0.5, gives a
            // 100×100 card. A cornerRatio of 0.25 then gives a 25 px radius.
            int width = Math.round(bounds.width() * scaleX);
            int height = Math.round(bounds.height() * scaleY);
            if (width > 0 && height > 0) {
                int cardLeft = Math.round((float)art.getLeft() + x - (float)width / 2.0F);
                int cardTop = Math.round((float)art.getTop() + y - (float)height / 2.0F);
                this.glassCard.setCornerRadiusPx(this.glassSpec.cornerRatio * (float)Math.min(width, height));
                // Measured EXACTLY because the card's 0×0 layout params would otherwise give it no
                // size.
                this.glassCard.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                this.glassCard.layout(cardLeft, cardTop, width + cardLeft, height + cardTop);
            }
        }
    }

    public void setGlassSpec(GlassPreviewDrawables.Spec spec) {
        this.glassSpec = spec;
        View card = this.glassCard;
        if (spec == null) {
            if (card != null) {
                card.setVisibility(View.GONE);
            }

            this.applyArtTint();
        } else {
            if (card == null) {
                this.glassCard = new LiquidGlassCard(this.getContext());
                // Index 0 makes the card draw first, beneath the art.
                this.addView(this.glassCard, 0, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
            }

            this.glassCard.setGlassBaseColor(spec.baseColor);
            this.glassCard.setVisibility(View.VISIBLE);
            this.applyArtTint();
            // requestLayout makes onLayout place the card for the new spec.
            this.requestLayout();
        }
    }
}
