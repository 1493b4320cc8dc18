/*
 * A Compose-backed view that draws a glass backdrop filling the view, inset on every side by
 * insetDp. content builds a Box whose modifier is fillMaxSize, then padding by insetDp, then
 * drawBackdrop over an empty backdrop. Because insetDp is snapshot state read inside content,
 * calling setInsetDp recomposes the ring with the new padding.
 */
package com.renroza.liquidglass.widgets.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.PrimitiveSnapshotStateKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;

import com.kyant.backdrop.backdrops.EmptyBackdropKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import unnamed.ClickTaskRunner;
import unnamed.ComposeInterop;
import unnamed.ScopeUpdateBlock;
import unnamed.SlotLambda;
import unnamed.ValueStubSupplier;

public final class GlassRing extends ClickTaskRunner {
    public final MutableFloatState insetDp = PrimitiveSnapshotStateKt.mutableFloatStateOf(0.0F);

    public GlassRing(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final void content(Composer composer, int i) {
        composer.startRestartGroup(1471939526);
        // The body runs unless the composer reports nothing changed and allows skipping. When
        // skipped, skipToGroupEnd keeps the earlier output.
        int dirty = (composer.changed(this) ? 4 : 2) | i;
        if (composer.shouldExecute((dirty & 3) != 2, dirty & 1)) {
            Modifier modifier = ComposeInterop.padding(SizeKt.fillMaxSize(Modifier.Companion, 1.0f), this.insetDp.getFloatValue());
            // The supplier and the callback are each created only while their remembered slot
            // still holds Composer's empty marker. Later recompositions reuse them.
            Object obj = composer.rememberedValue();
            Object stub = Composer.Companion.getEmpty();
            if (obj == stub) {
                obj = new ValueStubSupplier(8);
                composer.updateRememberedValue(obj);
            }
            Function0 supplier = (Function0) obj;
            Object callbackObj = composer.rememberedValue();
            if (callbackObj == stub) {
                callbackObj = new SlotLambda(2);
                composer.updateRememberedValue(callbackObj);
            }
            Function1 callback = (Function1) callbackObj;

            BoxKt.Box(ComposeInterop.drawBackdrop(modifier, EmptyBackdropKt.emptyBackdrop(), supplier, callback, null, null, null, null, null, 4088), composer, 0);
        } else {
            composer.skipToGroupEnd();
        }

        // The update scope lets Compose call content again with the same flags when state it read,
        // such as insetDp, changes.
        ScopeUpdateScope updater = composer.endRestartGroup();
        if (updater != null) {
            updater.updateScope(new ScopeUpdateBlock(i, 3, this));
        }
    }

    public final void setInsetDp(float value) {
        this.insetDp.setFloatValue(value);
    }
}
