/*
 * Builds its button UI in Compose inside content(): a centered box whose modifier chain draws a
 * backdrop with padding, handles clicks, then adds the LiquidGlassEffect's shaderHolder and
 * blurState modifiers. The icon resource and its pixel size live in snapshot states, so changing
 * them through styled attributes or setIconResource makes the composition re-read them. Values
 * created during composition are cached with remember-style slots, so the effect, the draw
 * functions and the click action survive recompositions. On each touch-down, parents are asked not
 * to intercept the gesture.
 */
package com.renroza.liquidglass.widgets.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.PrimitiveSnapshotStateKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.semantics.Role;
import androidx.compose.ui.unit.Density;

import com.kyant.backdrop.backdrops.EmptyBackdropKt;
import com.renroza.liquidglass.widgets.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;
import unnamed.ActionTask;
import unnamed.ClickTaskRunner;
import unnamed.ComposeInterop;
import unnamed.ConstantValue;
import unnamed.FunctionStub;
import unnamed.GlassShaderInvoker;
import unnamed.LiquidGlassEffect;
import unnamed.ScopeUpdateBlock;

/**
 * Icon button whose content is emitted in content(), with a glass effect and an optional icon drawn from
 * a resource.
 */
public final class LiquidGlassIconButton extends ClickTaskRunner {

    /**
     * Read during composition, so a write here schedules the content to recompose and add or drop
     * the image.
     */
    public final MutableIntState iconResource = SnapshotIntStateKt.mutableIntStateOf(0);
    /**
     * The default is 20dp in pixels; content() converts it back to dp before sizing the image.
     */
    public final MutableFloatState iconSize = PrimitiveSnapshotStateKt.mutableFloatStateOf(20.0f * getResources().getDisplayMetrics().density);

    public LiquidGlassIconButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LiquidGlassIconButton);
            // A resource id of 0 means no icon, and content() then emits no image.
            iconResource.setIntValue(typedArray.getResourceId(0, 0));
            // Passing the current value as the default keeps 20dp when the attribute is absent.
            iconSize.setFloatValue(typedArray.getDimension(1, iconSize.getFloatValue()));
            typedArray.recycle();
        }
    }

    @Override
    public final void content(Composer composer, int changed) {
        composer.startRestartGroup(44568136);
        // The flag is 4 when changed(this) reports true and 2 otherwise, OR'd with the caller's bits.
        // When shouldExecute returns false, the whole body is skipped for skipToGroupEnd().
        int i = (composer.changed(this) ? 4 : 2) | changed;
        if (composer.shouldExecute((i & 3) != 2, i & 1)) {
            // Remembered slots are matched by position, so these lookups must keep their order in
            // every composition.
            Object rememberedValue = composer.rememberedValue();
            Object actionRegistry = Composer.Companion.getEmpty();
            // Each cached value is created only when rememberedValue() returns the empty sentinel. The values
            // for entries 2, 5 and 7 are also recreated when their input reports a change.
            if (rememberedValue == actionRegistry) {
                // Created only on the first composition, so the same coroutine scope is reused
                // across recompositions.
                rememberedValue = EffectsKt.createCompositionCoroutineScope(EmptyCoroutineContext.INSTANCE, composer);
                composer.updateRememberedValue(rememberedValue);
            }
            CoroutineScope dataSourceProvider = (CoroutineScope) rememberedValue;
            boolean changed2 = composer.changed(dataSourceProvider);
            Object rememberedValue2 = composer.rememberedValue();
            if (changed2 || rememberedValue2 == actionRegistry) {
                rememberedValue2 = new LiquidGlassEffect(dataSourceProvider);
                composer.updateRememberedValue(rememberedValue2);
            }
            LiquidGlassEffect liquidGlassEffect = (LiquidGlassEffect) rememberedValue2;
            // The box fills its parent, and the padding of 3.0f is applied before the backdrop
            // drawing.
            Modifier composeModifierPadding = ComposeInterop.padding(SizeKt.fillMaxSize(Modifier.Companion, 1.0f), 3.0f);
            Object rememberedValue3 = composer.rememberedValue();
            if (rememberedValue3 == actionRegistry) {
                rememberedValue3 = new ConstantValue(26);
                composer.updateRememberedValue(rememberedValue3);
            }
            Function0 valueSupplier2 = (Function0) rememberedValue3;
            Object rememberedValue4 = composer.rememberedValue();
            if (rememberedValue4 == actionRegistry) {
                rememberedValue4 = new FunctionStub(13);
                composer.updateRememberedValue(rememberedValue4);
            }
            Function1 function1 = (Function1) rememberedValue4;
            boolean changedInstance = composer.changedInstance(liquidGlassEffect);
            Object rememberedValue5 = composer.rememberedValue();
            if (changedInstance || rememberedValue5 == actionRegistry) {
                rememberedValue5 = new GlassShaderInvoker(liquidGlassEffect, 4);
                composer.updateRememberedValue(rememberedValue5);
            }
            Function1 function12 = (Function1) rememberedValue5;
            Object rememberedValue6 = composer.rememberedValue();
            if (rememberedValue6 == actionRegistry) {
                rememberedValue6 = new FunctionStub(14);
                composer.updateRememberedValue(rememberedValue6);
            }
            Function1 function13 = (Function1) rememberedValue6;
            // The remembered functions are passed so drawBackdrop sees the same instances on each
            // recomposition unless their inputs changed.
            Modifier composeModifierBuild = ComposeInterop.drawBackdrop(
                    composeModifierPadding,
                    EmptyBackdropKt.emptyBackdrop(),
                    valueSupplier2,
                    function1,
                    null,
                    null,
                    null,
                    function12,
                    function13,
                    3000);
            Role roleInfo = ComposeInterop.role(0);
            // (i & 14) == 4 holds when changed(this) reported true, so the ActionTask bound to this is
            // rebuilt then.
            boolean changed3 = (i & 14) == 4;
            Object rememberedValue7 = composer.rememberedValue();
            if (changed3 || rememberedValue7 == actionRegistry) {
                rememberedValue7 = new ActionTask(13, this);
                composer.updateRememberedValue(rememberedValue7);
            }
            // Order matters: clickable wraps the backdrop modifier, and the effect's shaderHolder
            // and blurState come after it in the chain.
            Modifier composeModifierThen = ComposeInterop.clickable(
                    composeModifierBuild,
                    null,
                    roleInfo,
                    (Function0) rememberedValue7).then(liquidGlassEffect.shaderHolder).then(liquidGlassEffect.blurState);
            // A center alignment with propagateMinConstraints false lets the icon keep its own
            // size in the middle of the box.
            MeasurePolicy providedValues = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getCenter(), false);
            int currentCompoundKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap currentCompositionLocalScope = composer.getCurrentCompositionLocalMap();
            Modifier composeModifierMaterialize = ComposedModifierKt.materializeModifier(composer, composeModifierThen);
            Function0<ComposeUiNode> composeNodeConstructor = ComposeUiNode.Companion.getConstructor();
            // Emits the box's layout node, creating it on first insertion and reusing it
            // afterwards; all setters must run before the child icon is emitted, and endNode
            // closes it.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(composeNodeConstructor);
            } else {
                composer.useNode();
            }
            ComposeInterop.set(ComposeUiNode.Companion.getSetMeasurePolicy(), composer, providedValues);
            ComposeInterop.set(ComposeUiNode.Companion.getSetResolvedCompositionLocals(), composer, currentCompositionLocalScope);
            Integer numValueOf = currentCompoundKeyHash;
            ComposeInterop.set(ComposeUiNode.Companion.getSetCompositeKeyHash(), composer, numValueOf);
            // Called between the composite-key and modifier setters, matching the order in which
            // Compose's own Box emits these properties.
            ComposeInterop.reconcile(composer, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            ComposeInterop.set(ComposeUiNode.Companion.getSetModifier(), composer, composeModifierMaterialize);
            // Both branches open a replace group and close it, so the structure
            // matches whether or not an icon is set.
            int intValue = iconResource.getIntValue();
            if (intValue != 0) {
                composer.startReplaceGroup(-693645033);
                Painter painter = PainterResources_androidKt.painterResource(intValue, composer, 0);
                long colorValue = ComposeInterop.WHITE;
                ColorFilter tint = ComposeInterop.tint(5, colorValue);
                // The icon is tinted white and sized from iconSize, which holds pixels and is
                // turned into dp before the size modifier.
                ImageKt.Image(
                        painter,
                        null,
                        ComposeInterop.size(Modifier.Companion, ComposeInterop.toDp(composer.consume(CompositionLocalsKt.getLocalDensity()), iconSize.getFloatValue())),
                        null,
                        null,
                        0.0f,
                        tint,
                        composer,
                        1572920,
                        56);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-693222720);
                composer.endReplaceGroup();
            }
            // Closing the node here makes the optional icon the box's only child.
            composer.endNode();
        } else {
            // Skipping also skips the node and icon, which keep their previous state.
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope scopeUpdateScopeEndRestartGroup = composer.endRestartGroup();
        if (scopeUpdateScopeEndRestartGroup != null) {
            // Compose calls the block given to updateScope to recompose this scope alone; it gets
            // the original changed bits, not the computed i.
            scopeUpdateScopeEndRestartGroup.updateScope(new ScopeUpdateBlock(changed, 6, this));
        }
    }

    /**
     * Passing 0 removes the icon on the next composition.
     */
    public final void setIconResource(int resId) {
        iconResource.setIntValue(resId);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Only the down event requests it, because the framework resets the disallow flag at the
        // start of each new gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public static final long BASE_COLOR = ColorKt.Color(3004043283L);
    public static final int $stable = 0;
}
