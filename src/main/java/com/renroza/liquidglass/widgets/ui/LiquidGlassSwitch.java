/*
 * Renders a glass toggle in Compose from checked and enabled snapshot states. content() passes
 * GlassToggle four remembered ToggleStateLambda instances bound to this, plus the view's content
 * description. setChecked bumps toggleCount on every call but changes checkedState and notifies
 * the listener only when the value differs. setEnabled mirrors the View's enabled flag into
 * enabledState so the composition can follow it.
 */
package com.renroza.liquidglass.widgets.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.SnapshotStateKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import unnamed.CheckedChangeListener;
import unnamed.ClickTaskRunner;
import unnamed.LiquidGlassComposables;
import unnamed.ScopeUpdateBlock;
import unnamed.ToggleStateLambda;

public final class LiquidGlassSwitch extends ClickTaskRunner {

    public final MutableState checkedState;
    public final MutableState enabledState;
    public final MutableIntState toggleCount;
    public CheckedChangeListener onCheckedChangeListener;

    public LiquidGlassSwitch(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Starts from the android:checked attribute in the platform namespace, or false when there
        // is no attribute set.
        checkedState = SnapshotStateKt.mutableStateOf(attrs != null ? attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false) : false, SnapshotStateKt.structuralEqualityPolicy());
        // Seeded from the View's current enabled flag and kept in step by the setEnabled override.
        enabledState = SnapshotStateKt.mutableStateOf(isEnabled(), SnapshotStateKt.structuralEqualityPolicy());
        // Counts every setChecked call, including calls that don't change the value.
        toggleCount = SnapshotIntStateKt.mutableIntStateOf(0);
    }

    @Override
    public final void content(Composer composer, int changed) {
        composer.startRestartGroup(-1146041738);
        int i = (composer.changedInstance(this) ? 4 : 2) | changed;
        if (composer.shouldExecute((i & 3) != 2, i & 1)) {
            // The content description is a plain View property, not snapshot state, so changing it
            // alone does not recompose the toggle.
            CharSequence contentDescription = getContentDescription();
            String string = contentDescription != null ? contentDescription.toString() : null;
            boolean changedInstance = composer.changedInstance(this);
            Object rememberedValue = composer.rememberedValue();
            Object actionRegistry = Composer.Companion.getEmpty();
            // The lambdas bound to this are recreated when changedInstance(this) reports a change
            // or when rememberedValue() returns the Empty sentinel.
            if (changedInstance || rememberedValue == actionRegistry) {
                // Remembered slots are matched by position, so these four lambdas must be created
                // in this order every time. Their indices 0, 1, 3, 2 don't follow argument order.
                rememberedValue = new ToggleStateLambda(this, 0);
                composer.updateRememberedValue(rememberedValue);
            }
            Function0 valueSupplier2 = (Function0) rememberedValue;
            boolean changedInstance2 = composer.changedInstance(this);
            Object rememberedValue2 = composer.rememberedValue();
            if (changedInstance2 || rememberedValue2 == actionRegistry) {
                rememberedValue2 = new ToggleStateLambda(this, 1);
                composer.updateRememberedValue(rememberedValue2);
            }
            Function0 valueSupplier22 = (Function0) rememberedValue2;
            boolean changedInstance3 = composer.changedInstance(this);
            Object rememberedValue3 = composer.rememberedValue();
            if (changedInstance3 || rememberedValue3 == actionRegistry) {
                rememberedValue3 = new ToggleStateLambda(this, 3);
                composer.updateRememberedValue(rememberedValue3);
            }
            Function1 function1 = (Function1) rememberedValue3;
            boolean changedInstance4 = composer.changedInstance(this);
            Object rememberedValue4 = composer.rememberedValue();
            if (changedInstance4 || rememberedValue4 == actionRegistry) {
                rememberedValue4 = new ToggleStateLambda(this, 2);
                composer.updateRememberedValue(rememberedValue4);
            }
            LiquidGlassComposables.GlassToggle(
                    valueSupplier2,
                    valueSupplier22,
                    function1,
                    (Function0) rememberedValue4,
                    string,
                    null,
                    composer,
                    0);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope scopeUpdateScopeEndRestartGroup = composer.endRestartGroup();
        if (scopeUpdateScopeEndRestartGroup != null) {
            scopeUpdateScopeEndRestartGroup.updateScope(new ScopeUpdateBlock(changed, 7, this));
        }
    }

    public final void setChecked(boolean z) {
        // With checkedState false: setChecked(false) raises the count from 0 to 1 and does nothing
        // else; a following setChecked(true) raises it to 2, stores true and calls the listener
        // with true.
        this.toggleCount.setIntValue(this.toggleCount.getIntValue() + 1);
        MutableState mutableState = this.checkedState;
        if (((Boolean) mutableState.getValue()).booleanValue() != z) {
            mutableState.setValue(z);
            CheckedChangeListener listener = this.onCheckedChangeListener;
            if (listener != null) {
                // The listener runs after the state is stored, so it sees the new value.
                listener.onCheckedChanged(z);
            }
        }
    }

    public final void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void setEnabled(boolean z) {
        // The superclass is updated first so isEnabled() already agrees with the state when the
        // composition reads it.
        super.setEnabled(z);
        this.enabledState.setValue(Boolean.valueOf(z));
    }

    public static final int $stable = 0;
}
