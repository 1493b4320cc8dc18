package com.renroza.liquidglass.widgets.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import unnamed.ActionTask;
import unnamed.ButtonStyleable;
import unnamed.ClickTaskRunner;
import unnamed.ColorValue;
import unnamed.ComposeCompositionHelper;
import unnamed.ComposeScopeUpdate;
import unnamed.Composer;
import unnamed.DatabaseQueries;
import unnamed.EmptySlotSentinel;
import unnamed.LabelComposablesKt;
import unnamed.MutableState;
import unnamed.ScopeUpdateBlock;
import unnamed.ValueSupplier2;
import unnamed.WidgetInfo3;

/**
 * Text, icon, colour and enabled are held as state and read when the content is composed.
 */
public final class LiquidGlassButton extends ClickTaskRunner {
    public static final long DEFAULT_COLOR;
    public final MutableState textState;
    public final WidgetInfo3 iconResState;
    public final MutableState colorState;
    public final MutableState enabledState;

    public LiquidGlassButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.textState = ComposeCompositionHelper.stateOf(null);
        this.iconResState = new WidgetInfo3(0);
        this.colorState = ComposeCompositionHelper.stateOf(new ColorValue(DEFAULT_COLOR));
        this.enabledState = ComposeCompositionHelper.stateOf(this.isEnabled());
        // Styleable indexes: 2 is text, 0 is icon resource, 3 is colour. The colour replaces the
        // default only when the attribute is present.
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, ButtonStyleable.ATTRS);

            String label = arr.getString(2);
            this.textState.setValue(label);
            int resId = arr.getResourceId(0, 0);
            this.iconResState.setInt(resId);

            if (arr.hasValue(3)) {
                long v = DatabaseQueries.fromArgbInt(arr.getColor(3, 0));
                this.colorState.setValue(new ColorValue(v));
            }
            arr.recycle();

        }
    }

    @Override
    public final void content(Composer composer, int flags) {
        String text;
        int iconRes;
        long color;
        boolean enabled;
        Object onClick;

        composer.startRestartGroup(-84151942);
        int dirty = composer.changed(this)
                ? 4
                : 2;
        dirty |= flags;
        if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            text = (String) this.textState.getValue();
            iconRes = this.iconResState.getInt();
            color = ((ColorValue) this.colorState.getValue()).value;
            enabled = (Boolean) this.enabledState.getValue();
            // (dirty & 14) == 4 means this instance changed. The click task is then rebuilt so it
            // never refers to a stale instance.
            boolean changed = (dirty & 14) == 4;

            onClick = composer.rememberedValue();
            if (changed || onClick == EmptySlotSentinel.EMPTY) {
                onClick = new ActionTask(12, this);
                composer.updateRememberedValue(onClick);
            }

            LabelComposablesKt.IconLabel(text, iconRes, color, enabled, (ValueSupplier2) onClick, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        ComposeScopeUpdate scopeUpdate = composer.endRestartGroup();
        if (scopeUpdate != null) {
            // Re-runs content with the same flags on recomposition.
            scopeUpdate.updateBlock = new ScopeUpdateBlock(flags, 5, this);
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Mirrors the view's enabled flag into state so the composed label follows it.
        this.enabledState.setValue(enabled);
    }

    public final void setIconResource(int resourceId) {
        this.iconResState.setInt(resourceId);
    }

    public final void setText(String text) {
        this.textState.setValue(text);
    }

    static {
        DEFAULT_COLOR = DatabaseQueries.fromArgbLong(4281389400L);
    }
}
