/*
 * Clips itself to a rounded outline and places a LiquidGlassCardView as its first child, exposing
 * corner radius, base color and window position to that view as Compose snapshot states. The
 * radius in pixels comes from resolveCornerRadius, which prefers an explicit value from
 * setCornerRadiusPx, then the shared blur config, then a fallback. The result is cached in
 * outlineRadius and re-resolved on each attach. Attaching registers a pre-draw listener and,
 * unless the styled flag is set, a listener on the blur config preferences; detaching removes
 * both.
 */
package com.renroza.liquidglass.widgets.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.BlurConfig;

import unnamed.BackdropPreDrawListener;
import unnamed.BlurConfigStore;
import unnamed.ComposeInterop;
import unnamed.LiquidGlassCardView;
import unnamed.MaskOutlineProvider;
import unnamed.PreferenceChangeListener;

public final class LiquidGlassCard extends FrameLayout {

    public final LiquidGlassCardView glassView;

    /**
     * Field initializers run after the superclass constructor, so getResources() is available
     * here.
     */
    public final float density = getResources().getDisplayMetrics().density;
    public final float defaultCornerRadius;
    /**
     * A value of -1 means no explicit radius; only positive values override in
     * resolveCornerRadius.
     */
    public float cornerRadiusPx = -1f;
    /**
     * The last resolved radius in pixels; onAttachedToWindow compares against it so the outline is
     * invalidated only when the radius really changes.
     */
    public float outlineRadius;

    public final MutableState cornerRadiusState = SnapshotStateKt.mutableStateOf(-1f, SnapshotStateKt.structuralEqualityPolicy());
    public final MutableState glassBaseColor = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
    public final MutableState windowLocation = SnapshotStateKt.mutableStateOf(ComposeInterop.boxOffset(0L), SnapshotStateKt.structuralEqualityPolicy());
    public final int[] locationBuffer = new int[2];
    /**
     * The MIN_VALUE sentinels make the first updateWindowLocation call publish a position.
     */
    public int lastX = Integer.MIN_VALUE;
    public int lastY = Integer.MIN_VALUE;

    public final Rect bounds = new Rect();
    /**
     * Set from styled attribute index 0; when true, resolveCornerRadius skips the shared config
     * and no preference listener is registered.
     */
    public final MutableState useBlurConfig = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
    public BackdropPreDrawListener preDrawListener;
    public PreferenceChangeListener preferenceListener;

    public LiquidGlassCard(Context context) {
        this(context, null, 6);
    }

    public LiquidGlassCard(Context context, AttributeSet attrs) {
        this(context, attrs, 4);
    }

    public LiquidGlassCard(Context context, AttributeSet attrs, int defStyleAttr) {
        // Bit 2 of the last argument marks a call without an attribute set.
        super(context, (defStyleAttr & 2) != 0 ? null : attrs, 0);
        if ((defStyleAttr & 2) != 0) {
            attrs = null;
        }
        // The fallback is 23dp in pixels, replaced by styled dimension index 1 when present.
        float radius = density * 23.0f;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LiquidGlassCard);
            radius = typedArray.getDimension(1, radius);
            useBlurConfig.setValue(typedArray.getBoolean(0, false));
            typedArray.recycle();
        }
        this.defaultCornerRadius = radius;
        this.outlineRadius = resolveCornerRadius();
        setOutlineProvider(new MaskOutlineProvider(1, this));
        setClipToOutline(true);
        this.glassView = new LiquidGlassCardView(context, this);
        // Index 0 keeps the glass view beneath any children added afterwards, such as those
        // inflated from XML.
        addView(this.glassView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public final float resolveCornerRadius() {
        if (cornerRadiusPx > 0f) {
            return cornerRadiusPx;
        }
        float cornerRadius = 23.0f;
        if (!(Boolean) useBlurConfig.getValue()) {
            BlurConfig config = (BlurConfig) BlurConfigStore.blurConfig.getValue();
            if (config != null) {
                cornerRadius = config.cornerRadius;
            }
        }
        // With density 2: an explicit 40px gives 40; a config radius of 12 gives 24; no config, or
        // the flag set, gives 23 * 2 = 46; a config radius of 0 or less falls back to
        // defaultCornerRadius.
        return cornerRadius > 0f ? cornerRadius * density : defaultCornerRadius;
    }

    public final void updateWindowLocation() {
        int[] location = locationBuffer;
        getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        if (x == lastX && y == lastY) {
            return;
        }
        lastX = x;
        lastY = y;
        // Both coordinates are packed as float bits into a single long.
        windowLocation.setValue(ComposeInterop.boxOffset((((long) Float.floatToRawIntBits(x)) << 32) | (Float.floatToRawIntBits(y) & 4294967295L)));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        BackdropPreDrawListener backdropPreDrawListener = new BackdropPreDrawListener(0, this);
        getViewTreeObserver().addOnPreDrawListener(backdropPreDrawListener);
        this.preDrawListener = backdropPreDrawListener;
        updateWindowLocation();
        if (!(Boolean) this.useBlurConfig.getValue()) {
            PreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener(2, this);
            SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences("com.renroza.glass.widgets.BlurConfigPrefs", Context.MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
            this.preferenceListener = preferenceChangeListener;
        }
        Context context = getContext();
        // The radius is re-resolved after init because the shared config may have changed while
        // the view was detached.
        BlurConfigStore.init(context);
        float resolveCornerRadius = resolveCornerRadius();
        if (resolveCornerRadius != outlineRadius) {
            outlineRadius = resolveCornerRadius;
            invalidateOutline();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        BackdropPreDrawListener backdropPreDrawListener = this.preDrawListener;
        if (backdropPreDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(backdropPreDrawListener);
        }
        this.preDrawListener = null;
        PreferenceChangeListener preferenceChangeListener = this.preferenceListener;
        if (preferenceChangeListener != null) {
            // This must be the same preferences file used for registration, or the listener stays
            // registered.
            SharedPreferences prefs = getContext().getApplicationContext().getSharedPreferences("com.renroza.glass.widgets.BlurConfigPrefs", Context.MODE_PRIVATE);
            prefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
        // Both listeners are cleared so the next attach creates fresh ones.
        this.preferenceListener = null;
        super.onDetachedFromWindow();
    }

    public final void setCornerRadiusPx(float px) {
        // Non-positive input clears the override back to -1, so setting 0 and -1 are equivalent.
        float valid = px > 0.0f ? px : -1.0f;
        if (valid != cornerRadiusPx) {
            cornerRadiusPx = valid;
            // The state holds dp: 46px at density 2 gives 23, and a cleared override is published
            // as -1.
            cornerRadiusState.setValue(cornerRadiusPx > 0.0f ? Float.valueOf(cornerRadiusPx / density) : -1.0f);
            outlineRadius = resolveCornerRadius();
            invalidateOutline();
        }
    }

    public final void setGlassBaseColor(int color) {
        glassBaseColor.setValue(color);
    }

    public static final int $stable = 0;
}
