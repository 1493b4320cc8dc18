package com.renroza.liquidglass.widgets.ui;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.CheckedChangeListener;
import unnamed.LiquidGlassComposables;
import unnamed.ResumeCallback;
import unnamed.ScopeUpdateBlock;
import unnamed.ToggleStateLambda;
import unnamed.dg1;
import unnamed.g95;
import unnamed.ClickTaskRunner;
import unnamed.k90;
import unnamed.ne1;
import unnamed.pe1;
import unnamed.sk3;
import unnamed.uy3;
import unnamed.vk3;
import unnamed.ww0;

/**
 * Switch whose checked and enabled flags live in state objects that the GlassToggle lambdas
 * receive through this.
 */
public final class LiquidGlassSwitch extends ClickTaskRunner {

    public final vk3 checkedState;
    public final vk3 enabledState;
    public final sk3 toggleCount;
    public CheckedChangeListener onCheckedChangeListener;

    public LiquidGlassSwitch(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The initial checked value comes from android:checked in XML. It is false when there are
        // no attributes or the attribute is absent.
        checkedState = g95.H(attrs != null ? attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false) : false);
        // This mirrors isEnabled at construction, and setEnabled keeps it in step afterwards.
        enabledState = g95.H(isEnabled());
        toggleCount = new sk3(0);
    }

    @Override
    public final void a(dg1 composer, int changed) {
        composer.U(-1146041738);
        int i = (composer.h(this) ? 4 : 2) | changed;
        if (composer.M(i & 1, (i & 3) != 2)) {
            CharSequence contentDescription = getContentDescription();
            // The content description is passed on as a String, or as null when unset.
            String string = contentDescription != null ? contentDescription.toString() : null;
            boolean changedInstance = composer.h(this);
            Object rememberedValue = composer.J();
            ww0 actionRegistry = k90.a;
            // The lambdas bound to this are recreated when h(this) reports a change or when J()
            // returns the k90.a sentinel.
            if (changedInstance || rememberedValue == actionRegistry) {
                rememberedValue = new ToggleStateLambda(this, 0);
                composer.c0(rememberedValue);
            }
            ne1 valueSupplier2 = (ne1) rememberedValue;
            boolean changedInstance2 = composer.h(this);
            Object rememberedValue2 = composer.J();
            if (changedInstance2 || rememberedValue2 == actionRegistry) {
                rememberedValue2 = new ToggleStateLambda(this, 1);
                composer.c0(rememberedValue2);
            }
            ne1 valueSupplier22 = (ne1) rememberedValue2;
            boolean changedInstance3 = composer.h(this);
            Object rememberedValue3 = composer.J();
            if (changedInstance3 || rememberedValue3 == actionRegistry) {
                rememberedValue3 = new ResumeCallback(9, this);
                composer.c0(rememberedValue3);
            }
            pe1 function1 = (pe1) rememberedValue3;
            boolean changedInstance4 = composer.h(this);
            Object rememberedValue4 = composer.J();
            if (changedInstance4 || rememberedValue4 == actionRegistry) {
                rememberedValue4 = new ToggleStateLambda(this, 2);
                composer.c0(rememberedValue4);
            }
            LiquidGlassComposables.GlassToggle(
                    valueSupplier2,
                    valueSupplier22,
                    function1,
                    (ne1) rememberedValue4,
                    string,
                    null,
                    composer,
                    0);
        } else {
            composer.P();
        }
        uy3 scopeUpdateScopeEndRestartGroup = composer.q();
        if (scopeUpdateScopeEndRestartGroup != null) {
            scopeUpdateScopeEndRestartGroup.d = new ScopeUpdateBlock(changed, 7, this);
        }
    }

    public final void setChecked(boolean z) {
        // toggleCount grows on every call, even when the value is unchanged. The listener fires
        // only on an actual change.
        this.toggleCount.i(this.toggleCount.h() + 1);
        vk3 mutableState = this.checkedState;
        if (((Boolean) mutableState.getValue()).booleanValue() != z) {
            // The state is written before the listener runs, so the listener sees the new value.
            mutableState.setValue(z);
            CheckedChangeListener listener = this.onCheckedChangeListener;
            if (listener != null) {
                listener.onCheckedChanged(z);
            }
        }
    }

    /**
     * Only one listener is held. A new one replaces the old, and null removes it.
     */
    public final void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void setEnabled(boolean z) {
        // super runs first, so isEnabled() already matches when enabledState changes.
        super.setEnabled(z);
        this.enabledState.setValue(Boolean.valueOf(z));
    }

    public static final int $stable = 0;
}
