package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class LiquidGlassComposables {

    public static final int ZERO_INDEX;
    public static final long ContainerColor;
    public static final long BorderColor;

    static {
        ZERO_INDEX = 0;
        ContainerColor = ColorOps.color(4281389400L);
        BorderColor = ColorAdjust.withAlpha(0.36f, ColorOps.color(4286085248L));
    }


    /**
     * Glass-style toggle made of a 64×28 track and a 40×24 thumb. At the end it registers itself
     * again with the same arguments for later passes.
     */
    public static final void GlassToggle(
            ValueSupplier2 isActive,
            ValueSupplier2 isEnabled,
            pe1 onToggle,
            ValueSupplier2 contentColor,
            String tooltipTitle,
            ComposeModifier modifier,
            dg1 composer,
            int changedFlags) {

        composer.U(1986306530);
        // Each parameter has its own bit field: isActive 4 or 2 (mask 0xe), isEnabled 32 or 16
        // (0x70), onToggle 256 or 128 (0x380), contentColor 2048 or 1024 (0x1c00), tooltipTitle
        // 16384 or 8192 (0xe000). The checks below read these fields back.
        int compositionFlags = changedFlags | (composer.h(isActive) ? 4 : 2) | (composer.h(isEnabled) ? 32 : 16)
                | (composer.h(onToggle) ? 256 : 128) | (composer.h(contentColor) ? 2048 : 1024)
                | (composer.f(tooltipTitle) ? 16384 : 8192) | 0x30000;
        ComposeModifier toggleModifier;
        if (composer.M(compositionFlags & 1, (0x12493 & compositionFlags) != 74898)) {
            Request3 density = (Request3) composer.j(CompositionLocals.DENSITY);
            boolean isLtr;
            if (composer.j(CompositionLocals.LAYOUT_DIRECTION) == nc2.Ltr) {
                isLtr = true;
            } else {
                isLtr = false;
            }
            // Thumb travel: 20 is converted to pixels for the current density. Both the drag
            // action and the shadow action use this width.
            float widthPx = density.toPx(20.0f);

            Object rememberedResource = composer.J();
            ActionRegistry emptyVal = EmptySlotSentinel.EMPTY;
            // Each cached value is built only when the slot read returns the EMPTY sentinel, or
            // when a listed input changed, and is then stored.
            if (rememberedResource == emptyVal) {
                rememberedResource = BinaryIo.createToggleResource(composer);
                composer.c0(rememberedResource);
            }
            ToggleResource resource = (ToggleResource) rememberedResource;

            Object rememberedDragging = composer.J();
            if (rememberedDragging == emptyVal) {
                rememberedDragging = ComposeCompositionHelper.useState(Boolean.FALSE);
                composer.c0(rememberedDragging);
            }
            ConstraintState dragEnabled = (ConstraintState) rememberedDragging;

            Object stateValue = composer.J();
            if (stateValue == emptyVal) {
                // isActive is read only once, when the holder is first created.
                float initialFraction = ((Boolean) isActive.invoke()).booleanValue() ? 1.0f : 0.0f;
                FloatHolder holder = new FloatHolder(initialFraction);
                composer.c0(holder);
                stateValue = holder;
            }
            FloatHolder toggleFraction = (FloatHolder) stateValue;

            boolean resourceChanged = composer.f(resource);
            Object animValues = composer.J();
            if (resourceChanged || animValues == emptyVal) {
                // The renderer is rebuilt when resource changes, starting from the holder's
                // current fraction.
                animValues = new WallpaperRenderer(resource, toggleFraction.getValue(), new a50(1.0f), 1.5f,
                        new CombinerFunction(8),
                        new ToggleColorProvider(onToggle, isActive, dragEnabled, toggleFraction),
                        new DragAnimationAction(widthPx, isLtr, dragEnabled, toggleFraction));
                composer.c0(animValues);
            }
            WallpaperRenderer renderer = (WallpaperRenderer) animValues;

            boolean rendererChanged = composer.h(renderer);
            Object syncEffect = composer.J();
            if (rendererChanged || syncEffect == emptyVal) {
                syncEffect = new SideEffectAction(toggleFraction, renderer, null, 14);
                composer.c0(syncEffect);
            }
            BinaryIo.effect((df1) syncEffect, composer, renderer);

            int activeFlags = compositionFlags & 0xe;
            // Rebuilt when the contentColor field is 2048, the isActive field is 4, or the
            // renderer changed.
            boolean activeEffectChanged = (compositionFlags & 0x1c00) == 2048 | activeFlags == 4 | composer.h(renderer);
            Object activeEffect = composer.J();
            if (activeEffectChanged || activeEffect == emptyVal) {
                activeEffect = new ToggleEffect(contentColor, isActive, renderer, toggleFraction, null, 2);
                composer.c0(activeEffect);
            }
            BinaryIo.effect((df1) activeEffect, composer, isActive);

            ComposeScope coroutineScope = ColorOps.rememberScope(composer);
            Spacing base = Spacing.NONE;
            ComposeModifier paddedModifier = Modifiers.padding(base, 6.0f, 8.0f);

            // Rebuilt when any of tooltipTitle (16384), isActive (4), isEnabled (32) or onToggle
            // (256) shows its changed value.
            int semanticsChanged = ((0xe000 & compositionFlags) == 16384 ? 1 : 0) | (activeFlags == 4 ? 1 : 0)
                    | ((compositionFlags & 0x70) == 32 ? 1 : 0) | ((compositionFlags & 0x380) == 256 ? 1 : 0);
            Object semanticsValue = composer.J();
            if (semanticsChanged != 0 || semanticsValue == emptyVal) {
                ToggleColorProvider semanticsProvider = new ToggleColorProvider(isActive, tooltipTitle, isEnabled, onToggle, 3);
                composer.c0(semanticsProvider);
                semanticsValue = semanticsProvider;
            }
            pe1 indexCallback = (pe1) semanticsValue;

            AtomicInteger wrapperClass = IdCounter.nextId;
            ComposeModifier ancestorsList = paddedModifier.then(new ScrollEnabledModifier(indexCallback, true));

            ComposeKeyedValue measurePolicy = ModifierFactory.create(LayoutAlignments.DEFAULT_ALIGNMENT);
            int localScopeId = Long.hashCode(composer.T);
            kn3 globalState = composer.l();
            ComposeModifier modifierApplied = ComposeStateBinding.withSemantics(composer, ancestorsList);

            ComposeSettingsHolder.defaults.getClass();
            EmptyComposeLambda emptyLambda = ComposeSlotTable.EMPTY_LAMBDA;

            composer.V();
            if (composer.S) {
                composer.k(emptyLambda);
            } else {
                composer.f0();
            }

            BinaryIo.set(ComposeSlotTable.SET_MODIFIER, composer, measurePolicy);
            BinaryIo.set(ComposeSlotTable.SET_LOCALS, composer, globalState);
            Integer hashValue = localScopeId;
            BinaryIo.set(ComposeSlotTable.SET_HASH, composer, hashValue);
            BinaryIo.createNode(composer, ComposeSlotTable.SET_BLOCK);
            BinaryIo.set(ComposeSlotTable.SET_KEYED, composer, modifierApplied);

            // Track
            ComposeModifier cardModifier = AppUtilsKt.withDefaultParams(ComposeRenderer.observe(base, coroutineScope), l84.a);

            boolean trackChanged = composer.h(renderer);
            Object cachedRefs = composer.J();
            if (trackChanged || cachedRefs == emptyVal) {
                cachedRefs = new LiquidGlassAnimator(renderer, 8);
                composer.c0(cachedRefs);
            }
            ModifierFactory.box(SizeModifiers.withSize(ComposeCompositionHelper.applyModifier(cardModifier, (pe1) cachedRefs), 64.0f, 28.0f), composer, 0);

            // Thumb
            boolean layoutDirectionOrSpace = composer.h(renderer) | composer.g(isLtr) | composer.c(widthPx);
            Object layoutObject = composer.J();
            if (layoutDirectionOrSpace || layoutObject == emptyVal) {
                layoutObject = new ShadowOffsetAction(renderer, isLtr, widthPx);
                composer.c0(layoutObject);
            }
            ComposeModifier boundsDefinition = ModifierUtils.onTap(base, (pe1) layoutObject)
                    .then(((Boolean) isEnabled.invoke()).booleanValue() ? renderer.interactionModifier : base);

            boolean tapChanged = composer.h(renderer);
            Object interactiveObj = composer.J();
            if (tapChanged || interactiveObj == emptyVal) {
                interactiveObj = new ResolvedAction(8, renderer);
                composer.c0(interactiveObj);
            }
            df1 touchTapCallback = (df1) interactiveObj;
            touchTapCallback.getClass();

            boolean scopePropertyChanged = composer.f(coroutineScope) | composer.f(touchTapCallback);
            Object animListeners = composer.J();
            if (scopePropertyChanged || animListeners == emptyVal) {
                animListeners = new ForwardingHandler(coroutineScope, touchTapCallback);
                composer.c0(animListeners);
            }
            ForwardingHandler activeInteractive = (ForwardingHandler) animListeners;
            ComposeEffectState valueScope = DatabaseChanges.observe(NoOpHook.INSTANCE, activeInteractive, composer);

            Object yieldedObject = composer.J();
            if (yieldedObject == emptyVal) {
                // Depends on no input, so it is created once and never rebuilt.
                yieldedObject = new IndexProvider(27);
                composer.c0(yieldedObject);
            }
            ValueSupplier2 indexSupplier = (ValueSupplier2) yieldedObject;

            boolean animatorChanged = composer.h(renderer);
            Object animCompatable = composer.J();
            if (animatorChanged || animCompatable == emptyVal) {
                animCompatable = new LiquidGlassAnimator(renderer, 9);
                composer.c0(animCompatable);
            }
            pe1 animatorCallback = (pe1) animCompatable;

            boolean colorChanged = composer.h(renderer);
            Object dynamicErrorManager = composer.J();
            if (colorChanged || dynamicErrorManager == emptyVal) {
                dynamicErrorManager = new ColorProvider(renderer, 7);
                composer.c0(dynamicErrorManager);
            }
            ValueSupplier2 colorSupplier = (ValueSupplier2) dynamicErrorManager;

            Object targetObj = composer.J();
            if (targetObj == emptyVal) {
                // Like the supplier above, this is made once and kept.
                targetObj = new IndexProvider(28);
                composer.c0(targetObj);
            }
            ValueSupplier2 secondIndexSupplier = (ValueSupplier2) targetObj;

            boolean secondColorChanged = composer.h(renderer);
            Object functionCompat = composer.J();
            if (secondColorChanged || functionCompat == emptyVal) {
                functionCompat = new ColorProvider(renderer, 8);
                composer.c0(functionCompat);
            }
            ValueSupplier2 secondColorSupplier = (ValueSupplier2) functionCompat;

            boolean secondAnimatorChanged = composer.h(renderer);
            Object touchListenerVal = composer.J();
            if (secondAnimatorChanged || touchListenerVal == emptyVal) {
                touchListenerVal = new LiquidGlassAnimator(renderer, 10);
                composer.c0(touchListenerVal);
            }
            pe1 secondAnimatorCallback = (pe1) touchListenerVal;

            boolean thirdAnimatorChanged = composer.h(renderer);
            Object holderVal = composer.J();
            if (thirdAnimatorChanged || holderVal == emptyVal) {
                holderVal = new LiquidGlassAnimator(renderer, 11);
                composer.c0(holderVal);
            }

            ModifierFactory.box(SizeModifiers.withSize(ImageUtils.layout(boundsDefinition, valueScope, indexSupplier, animatorCallback,
                    colorSupplier, secondIndexSupplier, secondColorSupplier, secondAnimatorCallback, (pe1) holderVal, 2944),
                    40.0f, 24.0f), composer, 0);
            composer.p(true);
            toggleModifier = base;
        } else {
            composer.P();
            // When the body is skipped, the caller's modifier is handed on unchanged.
            toggleModifier = modifier;
        }

        // No scope means nothing to re-run. Otherwise the original changedFlags are passed, not
        // the computed ones.
        ComposeScopeUpdate scopeUpdate = composer.q();
        if (scopeUpdate != null) {
            scopeUpdate.block = new DeferredInvoker(isActive, isEnabled, onToggle, contentColor, tooltipTitle, toggleModifier, changedFlags);
        }
    }
}
