/*
 * A Compose-backed button that shows an icon and a label in a color. It keeps text, icon resource,
 * color and enabled flag in snapshot states. The states are seeded from XML attributes and updated
 * by the setters. content reads all four states, so any change recomposes the IconLabel. A click
 * is routed through a remembered ActionTask bound to this view.
 */
package com.renroza.liquidglass.widgets.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

import com.renroza.liquidglass.widgets.R;

import kotlin.jvm.functions.Function0;
import unnamed.ActionTask;
import unnamed.ClickTaskRunner;
import unnamed.ComposeInterop;
import unnamed.LabelComposablesKt;
import unnamed.ScopeUpdateBlock;

public final class LiquidGlassButton extends ClickTaskRunner {
    public static final long DEFAULT_COLOR;
    public final MutableState textState;
    public final MutableIntState iconResState;
    public final MutableState colorState;
    public final MutableState enabledState;

    public LiquidGlassButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.textState = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
        this.iconResState = SnapshotIntStateKt.mutableIntStateOf(0);
        this.colorState = SnapshotStateKt.mutableStateOf(ComposeInterop.boxColor(DEFAULT_COLOR), SnapshotStateKt.structuralEqualityPolicy());
        // Seeded from the View's enabled flag. setEnabled keeps the two in step afterwards.
        this.enabledState = SnapshotStateKt.mutableStateOf(this.isEnabled(), SnapshotStateKt.structuralEqualityPolicy());
        if (attrs != null) {
            // Attributes are read by index within R.styleable.LiquidGlassButton. The color
            // replaces the default only when index 3 is present, and the TypedArray is recycled
            // after reading.
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LiquidGlassButton);

            String label = arr.getString(2);
            this.textState.setValue(label);
            int resId = arr.getResourceId(0, 0);
            this.iconResState.setIntValue(resId);

            if (arr.hasValue(3)) {
                // The ARGB int from the resources is converted to a Compose color before it is
                // boxed into the state.
                long v = ColorKt.Color(arr.getColor(3, 0));
                this.colorState.setValue(ComposeInterop.boxColor(v));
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
        // The body runs unless the composer reports nothing changed and allows skipping. When
        // skipped, skipToGroupEnd keeps the earlier output.
        if (composer.shouldExecute((dirty & 3) != 2, dirty & 1)) {
            text = (String) this.textState.getValue();
            iconRes = this.iconResState.getIntValue();
            color = ComposeInterop.colorValue((Color) this.colorState.getValue());
            enabled = (Boolean) this.enabledState.getValue();
            // changed holds when composer.changed(this) reported a different view instance.
            boolean changed = (dirty & 14) == 4;

            onClick = composer.rememberedValue();
            // The click task is rebuilt only for a new instance or an empty slot, so ordinary
            // recompositions reuse the same callback.
            if (changed || onClick == Composer.Companion.getEmpty()) {
                onClick = new ActionTask(12, this);
                composer.updateRememberedValue(onClick);
            }

            LabelComposablesKt.IconLabel(text, iconRes, color, enabled, (Function0) onClick, composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope scopeUpdate = composer.endRestartGroup();
        if (scopeUpdate != null) {
            // The update scope lets Compose call content again with the same flags when a state it
            // read changes.
            scopeUpdate.updateScope(new ScopeUpdateBlock(flags, 5, this));
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        // The View flag and the Compose state are both set, so touch handling and the drawn
        // enabled look agree.
        super.setEnabled(enabled);
        this.enabledState.setValue(enabled);
    }

    public final void setIconResource(int resourceId) {
        this.iconResState.setIntValue(resourceId);
    }

    public final void setText(String text) {
        this.textState.setValue(text);
    }

    static {
        DEFAULT_COLOR = ColorKt.Color(4281389400L);
    }
}
