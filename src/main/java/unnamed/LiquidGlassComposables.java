/*
 * Draws a liquid-glass style on/off toggle in Jetpack Compose. GlassToggle remembers a coroutine
 * scope, a drag flag and a 0..1 toggle fraction, and builds one WallpaperRenderer from them. Two
 * LaunchedEffects keep the renderer in sync with the fraction and with isActive. Layout is an
 * inline Box: a rounded 64x28 track recorded into a layer backdrop, and a 40x24 thumb that draws
 * that backdrop through drawBackdrop. Every helper lambda is remembered in a fixed slot order and
 * rebuilt only when its keys change. Any reordering therefore shifts every later slot.
 */
package unnamed;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.PrimitiveSnapshotStateKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.draw.DrawModifierKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.GraphicsLayerModifierKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.semantics.SemanticsModifierKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;

import com.kyant.backdrop.Backdrop;
import com.kyant.backdrop.backdrops.BackdropKt;
import com.kyant.backdrop.backdrops.CombinedBackdropKt;
import com.kyant.backdrop.backdrops.EmptyBackdropKt;
import com.kyant.backdrop.backdrops.LayerBackdrop;
import com.kyant.backdrop.backdrops.LayerBackdropKt;
import com.kyant.backdrop.backdrops.LayerBackdropModifierKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.CoroutineScope;

public abstract class LiquidGlassComposables {

    public static final int ZERO_INDEX;
    public static final long ContainerColor;
    public static final long BorderColor;

    static {
        ZERO_INDEX = 0;
        ContainerColor = ColorKt.Color(4281389400L);
        BorderColor = ComposeInterop.withAlpha(0.36f, ColorKt.Color(4286085248L));
    }


    /**
     * isActive, isEnabled and contentColor are read by invoking them during composition or inside
     * effects. onToggle is handed to the renderer's color provider and to the semantics. composer
     * and changedFlags are the Compose runtime's own trailing arguments.
     */
    public static final void GlassToggle(
            Function0 isActive,
            Function0 isEnabled,
            Function1 onToggle,
            Function0 contentColor,
            String tooltipTitle,
            Modifier modifier,
            Composer composer,
            int changedFlags) {

        // This restart group is closed by endRestartGroup at the end. Its scope later re-invokes
        // this function with the original arguments.
        composer.startRestartGroup(1986306530);
        // Each parameter owns a 3-bit slot starting at bit 1. A changed argument sets the slot's
        // middle bit (4, 32, 256, 2048, 16384) and an unchanged one sets its low bit (2, 16, 128,
        // 1024, 8192). The modifier slot is fixed at 0x30000. For example, if only isActive
        // changed, bits 1 to 3 hold 0b010, giving 4.
        int compositionFlags = changedFlags | (composer.changedInstance(isActive) ? 4 : 2) | (composer.changedInstance(isEnabled) ? 32 : 16)
                | (composer.changedInstance(onToggle) ? 256 : 128) | (composer.changedInstance(contentColor) ? 2048 : 1024)
                | (composer.changed(tooltipTitle) ? 16384 : 8192) | 0x30000;
        Modifier toggleModifier;
        // The mask 0x12493 keeps bit 0 plus the low bit of all six slots. If every argument is
        // unchanged, the flags are 2+16+128+1024+8192+0x30000, masked to 74898, so the body is
        // skipped unless bit 0 forces execution.
        if (composer.shouldExecute((0x12493 & compositionFlags) != 74898, compositionFlags & 1)) {
            Density density = composer.consume(CompositionLocalsKt.getLocalDensity());
            boolean isLtr;
            // Layout direction is passed to both the drag action and the thumb's graphics layer,
            // so dragging and thumb offset follow RTL layouts.
            if (composer.consume(CompositionLocalsKt.getLocalLayoutDirection()) == LayoutDirection.Ltr) {
                isLtr = true;
            } else {
                isLtr = false;
            }
            // widthPx converts 20 to pixels at the current density. It feeds DragAnimationAction
            // and ShadowOffsetAction, and it is a remember key for the latter, so a density change
            // rebuilds the thumb layer.
            float widthPx = ComposeInterop.toPx(density, 20.0f);

            // Each rememberedValue/updateRememberedValue pair below occupies one positional slot.
            // The empty sentinel means first composition, or a slot whose value was never stored.
            Object rememberedResource = composer.rememberedValue();
            Object emptyVal = Composer.Companion.getEmpty();
            if (rememberedResource == emptyVal) {
                // This scope is tied to the composition, so coroutines launched by the renderer
                // are cancelled when the toggle leaves the composition.
                rememberedResource = EffectsKt.createCompositionCoroutineScope(EmptyCoroutineContext.INSTANCE, composer);
                composer.updateRememberedValue(rememberedResource);
            }
            CoroutineScope resource = (CoroutineScope) rememberedResource;

            Object rememberedDragging = composer.rememberedValue();
            if (rememberedDragging == emptyVal) {
                // The drag flag starts false and is shared by ToggleColorProvider and
                // DragAnimationAction, so both see the same drag state.
                rememberedDragging = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
                composer.updateRememberedValue(rememberedDragging);
            }
            MutableState dragEnabled = (MutableState) rememberedDragging;

            Object stateValue = composer.rememberedValue();
            if (stateValue == emptyVal) {
                // isActive is read only when this slot is first created, giving 1.0 for on and 0.0
                // for off. Later changes reach the fraction through the effects below, not through
                // this initializer.
                float initialFraction = ((Boolean) isActive.invoke()).booleanValue() ? 1.0f : 0.0f;
                MutableFloatState holder = PrimitiveSnapshotStateKt.mutableFloatStateOf(initialFraction);
                composer.updateRememberedValue(holder);
                stateValue = holder;
            }
            MutableFloatState toggleFraction = (MutableFloatState) stateValue;

            boolean resourceChanged = composer.changed(resource);
            Object animValues = composer.rememberedValue();
            // The renderer is rebuilt only if the remembered scope instance differs. It starts
            // from the current fraction, within the range 0 to 1, and receives the shared drag
            // flag and fraction through its color provider and drag action.
            if (resourceChanged || animValues == emptyVal) {
                animValues = new WallpaperRenderer(resource, toggleFraction.getFloatValue(), RangesKt.rangeTo(0.0f, 1.0f), 1.5f,
                        new CombinerFunction(8),
                        new ToggleColorProvider(onToggle, isActive, dragEnabled, toggleFraction),
                        new DragAnimationAction(widthPx, isLtr, dragEnabled, toggleFraction));
                composer.updateRememberedValue(animValues);
            }
            WallpaperRenderer renderer = (WallpaperRenderer) animValues;

            boolean rendererChanged = composer.changedInstance(renderer);
            Object syncEffect = composer.rememberedValue();
            if (rendererChanged || syncEffect == emptyVal) {
                syncEffect = new SideEffectAction(toggleFraction, renderer, null, 14);
                composer.updateRememberedValue(syncEffect);
            }
            // Keyed on the renderer instance, so this effect restarts only when a new renderer is
            // built.
            EffectsKt.LaunchedEffect(renderer, (Function2) syncEffect, composer, 0);

            int activeFlags = compositionFlags & 0xe;
            // The mask 0x1c00 selects contentColor's slot, where 2048 means changed, and
            // activeFlags == 4 means isActive changed. Non-short-circuit | makes changedInstance
            // run every time, which keeps its slot in the same position.
            boolean activeEffectChanged = (compositionFlags & 0x1c00) == 2048 | activeFlags == 4 | composer.changedInstance(renderer);
            Object activeEffect = composer.rememberedValue();
            if (activeEffectChanged || activeEffect == emptyVal) {
                activeEffect = new ToggleEffect(contentColor, isActive, renderer, toggleFraction, null, 2);
                composer.updateRememberedValue(activeEffect);
            }
            // Keyed on the isActive lambda instance, so passing a new lambda restarts the effect
            // and re-syncs the renderer and fraction.
            EffectsKt.LaunchedEffect(isActive, (Function2) activeEffect, composer, 0);

            // This layer backdrop is filled by the track below and read by the thumb, which makes
            // the thumb's glass show the track behind it.
            LayerBackdrop coroutineScope = LayerBackdropKt.rememberLayerBackdrop(null, null, composer, 0, 3);
            Modifier base = Modifier.Companion;
            // A null modifier falls back to Modifier.Companion before padding of 6 and 8 is
            // applied.
            Modifier paddedModifier = ComposeInterop.padding(modifier != null ? modifier : base, 6.0f, 8.0f);

            // The semantics lambda is rebuilt when tooltipTitle (0xe000 == 16384), isActive,
            // isEnabled (0x70 == 32) or onToggle (0x380 == 256) changed. For example, a new title
            // alone sets the first term to 1.
            int semanticsChanged = ((0xe000 & compositionFlags) == 16384 ? 1 : 0) | (activeFlags == 4 ? 1 : 0)
                    | ((compositionFlags & 0x70) == 32 ? 1 : 0) | ((compositionFlags & 0x380) == 256 ? 1 : 0);
            Object semanticsValue = composer.rememberedValue();
            if (semanticsChanged != 0 || semanticsValue == emptyVal) {
                ToggleColorProvider semanticsProvider = new ToggleColorProvider(isActive, tooltipTitle, isEnabled, onToggle, 3);
                composer.updateRememberedValue(semanticsProvider);
                semanticsValue = semanticsProvider;
            }
            Function1 indexCallback = (Function1) semanticsValue;

            // mergeDescendants is true, so the track and thumb appear to accessibility services as
            // one node carrying the toggle's semantics.
            Modifier ancestorsList = paddedModifier.then(SemanticsModifierKt.semantics(Modifier.Companion, true, indexCallback));

            // This is an inline Box: content is aligned center-start, so the thumb sits at the
            // track's left edge before any offset.
            MeasurePolicy measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getCenterStart(), false);
            int localScopeId = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap globalState = composer.getCurrentCompositionLocalMap();
            Modifier modifierApplied = ComposedModifierKt.materializeModifier(composer, ancestorsList);

            ComposeUiNode.Companion.getClass();
            Function0<ComposeUiNode> emptyLambda = ComposeUiNode.Companion.getConstructor();

            // The node is created on first insertion and reused afterwards. The setters below must
            // run between this call and endNode.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(emptyLambda);
            } else {
                composer.useNode();
            }

            ComposeInterop.set(ComposeUiNode.Companion.getSetMeasurePolicy(), composer, measurePolicy);
            ComposeInterop.set(ComposeUiNode.Companion.getSetResolvedCompositionLocals(), composer, globalState);
            Integer hashValue = localScopeId;
            ComposeInterop.set(ComposeUiNode.Companion.getSetCompositeKeyHash(), composer, hashValue);
            ComposeInterop.reconcile(composer, ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion());
            ComposeInterop.set(ComposeUiNode.Companion.getSetModifier(), composer, modifierApplied);

            // Track
            Modifier cardModifier = ClipKt.clip(LayerBackdropModifierKt.layerBackdrop(base, coroutineScope), ComposeInterop.roundedCornerShape(14.0f));

            // Track: the padded-free base is recorded into the layer backdrop and clipped to a 14
            // rounded shape. LiquidGlassAnimator mode 8 draws behind it at 64x28.
            boolean trackChanged = composer.changedInstance(renderer);
            Object cachedRefs = composer.rememberedValue();
            if (trackChanged || cachedRefs == emptyVal) {
                cachedRefs = new LiquidGlassAnimator(renderer, 8);
                composer.updateRememberedValue(cachedRefs);
            }
            BoxKt.Box(ComposeInterop.size(DrawModifierKt.drawBehind(cardModifier, (Function1) cachedRefs), 64.0f, 28.0f), composer, 0);

            // Thumb
            boolean layoutDirectionOrSpace = composer.changedInstance(renderer) | composer.changed(isLtr) | composer.changed(widthPx);
            // The thumb's graphics layer is rebuilt when the renderer, direction or width changes.
            // All three changed calls run every time for slot order.
            Object layoutObject = composer.rememberedValue();
            if (layoutDirectionOrSpace || layoutObject == emptyVal) {
                layoutObject = new ShadowOffsetAction(renderer, isLtr, widthPx);
                composer.updateRememberedValue(layoutObject);
            }
            // isEnabled is read during composition, so the interaction modifier is attached or
            // dropped only when this function recomposes.
            Modifier boundsDefinition = GraphicsLayerModifierKt.graphicsLayer(base, (Function1) layoutObject)
                    .then(((Boolean) isEnabled.invoke()).booleanValue() ? renderer.interactionModifier : base);

            boolean tapChanged = composer.changedInstance(renderer);
            Object interactiveObj = composer.rememberedValue();
            if (tapChanged || interactiveObj == emptyVal) {
                interactiveObj = new ResolvedAction(8, renderer);
                composer.updateRememberedValue(interactiveObj);
            }
            Function2 touchTapCallback = (Function2) interactiveObj;
            // Throws NullPointerException right here if the remembered callback is null.
            touchTapCallback.getClass();

            // The track's layer drawn by touchTapCallback (rememberBackdrop keys it by both), over
            // no other backdrop.
            Backdrop activeInteractive = BackdropKt.rememberBackdrop(coroutineScope, touchTapCallback, composer, 0);
            // Combines an empty backdrop with the track layer, so drawBackdrop effectively draws
            // only the track.
            Backdrop valueScope = CombinedBackdropKt.rememberCombinedBackdrop(EmptyBackdropKt.emptyBackdrop(), activeInteractive, composer, 0);

            // The IndexProvider lambdas, modes 27 and 28, have no keys and are created once. The
            // animator and color lambdas below are rebuilt whenever the renderer instance changes.
            Object yieldedObject = composer.rememberedValue();
            if (yieldedObject == emptyVal) {
                yieldedObject = new IndexProvider(27);
                composer.updateRememberedValue(yieldedObject);
            }
            Function0 indexSupplier = (Function0) yieldedObject;

            boolean animatorChanged = composer.changedInstance(renderer);
            Object animCompatable = composer.rememberedValue();
            if (animatorChanged || animCompatable == emptyVal) {
                animCompatable = new LiquidGlassAnimator(renderer, 9);
                composer.updateRememberedValue(animCompatable);
            }
            Function1 animatorCallback = (Function1) animCompatable;

            boolean colorChanged = composer.changedInstance(renderer);
            Object dynamicErrorManager = composer.rememberedValue();
            if (colorChanged || dynamicErrorManager == emptyVal) {
                dynamicErrorManager = new ColorProvider(renderer, 7);
                composer.updateRememberedValue(dynamicErrorManager);
            }
            Function0 colorSupplier = (Function0) dynamicErrorManager;

            Object targetObj = composer.rememberedValue();
            if (targetObj == emptyVal) {
                targetObj = new IndexProvider(28);
                composer.updateRememberedValue(targetObj);
            }
            Function0 secondIndexSupplier = (Function0) targetObj;

            boolean secondColorChanged = composer.changedInstance(renderer);
            Object functionCompat = composer.rememberedValue();
            if (secondColorChanged || functionCompat == emptyVal) {
                functionCompat = new ColorProvider(renderer, 8);
                composer.updateRememberedValue(functionCompat);
            }
            Function0 secondColorSupplier = (Function0) functionCompat;

            boolean secondAnimatorChanged = composer.changedInstance(renderer);
            Object touchListenerVal = composer.rememberedValue();
            if (secondAnimatorChanged || touchListenerVal == emptyVal) {
                touchListenerVal = new LiquidGlassAnimator(renderer, 10);
                composer.updateRememberedValue(touchListenerVal);
            }
            Function1 secondAnimatorCallback = (Function1) touchListenerVal;

            boolean thirdAnimatorChanged = composer.changedInstance(renderer);
            Object holderVal = composer.rememberedValue();
            if (thirdAnimatorChanged || holderVal == emptyVal) {
                holderVal = new LiquidGlassAnimator(renderer, 11);
                composer.updateRememberedValue(holderVal);
            }

            // The thumb is 40x24. Its drawBackdrop receives the remembered index, color and
            // animator lambdas in this exact argument order.
            BoxKt.Box(ComposeInterop.size(ComposeInterop.drawBackdrop(boundsDefinition, valueScope, indexSupplier, animatorCallback,
                    colorSupplier, secondIndexSupplier, secondColorSupplier, secondAnimatorCallback, (Function1) holderVal, 2944),
                    40.0f, 24.0f), composer, 0);
            // Closes the node opened by startReusableNode.
            composer.endNode();
            toggleModifier = modifier;
        } else {
            // Nothing relevant changed, so the whole group is reused as it was.
            composer.skipToGroupEnd();
            toggleModifier = modifier;
        }

        // endRestartGroup returns a scope only when the group can be recomposed. That scope
        // replays the original changedFlags, not the computed compositionFlags.
        ScopeUpdateScope scopeUpdate = composer.endRestartGroup();
        if (scopeUpdate != null) {
            scopeUpdate.updateScope(new DeferredInvoker(isActive, isEnabled, onToggle, contentColor, tooltipTitle, toggleModifier, changedFlags));
        }
    }
}
