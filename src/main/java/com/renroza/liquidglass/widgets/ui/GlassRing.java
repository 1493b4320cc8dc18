package com.renroza.liquidglass.widgets.ui;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ClickTaskRunner;
import unnamed.Composer;
import unnamed.ComposableRenderer;
import unnamed.ComposeModifier;
import unnamed.ComposeScopeUpdate;
import unnamed.EmptySlotSentinel;
import unnamed.FloatState;
import unnamed.ImageUtils;
import unnamed.ModifierBuilder;
import unnamed.NoOpHook;
import unnamed.ScopeUpdateBlock;
import unnamed.SlotCallback;
import unnamed.SlotLambda;
import unnamed.SvgPathParser;
import unnamed.ValueStubSupplier;
import unnamed.ValueSupplier2;

/**
 * Composed view drawn with an inset taken from insetDp.
 */
public final class GlassRing extends ClickTaskRunner {
    public final FloatState insetDp = new FloatState(0.0F);

    public GlassRing(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final void content(Composer composer, int i) {
        composer.startRestartGroup(1471939526);
        int dirty = (composer.changed(this) ? 4 : 2) | i;
        if (composer.shouldExecute(dirty & 1, (dirty & 3) != 2)) {
            ComposeModifier modifier = ModifierBuilder.withInset(SvgPathParser.DEFAULT, this.insetDp.getFloat());
            // Remembered slots are read in call order. The supplier and callback reads must stay
            // in this order, or they get each other's objects on recomposition.
            Object obj = composer.rememberedValue();
            Object stub = EmptySlotSentinel.EMPTY;
            if (obj == stub) {
                obj = new ValueStubSupplier(8);
                composer.updateRememberedValue(obj);
            }
            ValueSupplier2 supplier = (ValueSupplier2) obj;
            Object callbackObj = composer.rememberedValue();
            if (callbackObj == stub) {
                callbackObj = new SlotLambda(2);
                composer.updateRememberedValue(callbackObj);
            }
            SlotCallback callback = (SlotCallback) callbackObj;

            ComposableRenderer.render(ImageUtils.create(modifier, NoOpHook.INSTANCE, supplier, callback, null, null, null, null, null, 4088), composer, 0);
        } else {
            // Nothing relevant changed, so the previous output is kept.
            composer.skipToGroupEnd();
        }

        ComposeScopeUpdate updater = composer.endRestartGroup();
        if (updater != null) {
            // Re-runs content with the same flags when this scope is recomposed.
            updater.updateBlock = new ScopeUpdateBlock(i, 3, this);
        }
    }

    public final void setInsetDp(float value) {
        this.insetDp.setFloat(value);
    }
}
