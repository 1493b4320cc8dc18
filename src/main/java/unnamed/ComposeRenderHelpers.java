/*
 * Two composable render functions that follow the restart-group protocol. renderContent keeps one
 * ComposeStateHolder in the composition's remembered slot and hands it, with the modifier and
 * content, to renderStateful. renderStateful emits a node, pushes the holder, density, content,
 * local values, materialized modifier and key hash into it through setters, and then runs an
 * effect keyed on the holder. Each function builds a dirty mask from the caller's change bits and
 * skips its body when every argument is known unchanged. Each also registers a wrapper with the
 * restart scope so the same call can be replayed on recomposition.
 */
package unnamed;

public abstract class ComposeRenderHelpers {

    public static final CachedLambdaFactory factoryCache = new CachedLambdaFactory(27);
    public static final Object emptyMarker = new Object();

    public static final void renderContent(ComposeModifier modifier, ComposableContent content, CompositionWriter composer, int i) {
        composer.startRestartGroup(-1298353104);

        int dirty = i;
        // There are two bits per argument. When the caller left them 0, the composer is asked and
        // sets 0x4 for changed or 0x2 for same; the modifier uses the 0x6 slot and the content
        // uses the 0x30 slot.
        if ((i & 0x6) == 0) {
            int changedBits = composer.changed(modifier) ? 0x4 : 0x2;
            dirty |= changedBits;
        }
        if ((i & 0x30) == 0) {
            int changedBits = composer.changedInstance(content) ? 0x20 : 0x10;
            dirty |= changedBits;
        }

        // The body may be skipped only when both arguments are marked same and bit 0 is clear: i =
        // 0 with nothing changed gives dirty 0x12, which equals 0x12 under mask 0x13.
        if (composer.shouldExecute(dirty & 0x1, (dirty & 0x13) != 0x12)) {
            Object first = composer.rememberedValue();

            // The first composition finds the empty sentinel, so the holder is created once and
            // then reused from the slot on later passes.
            if (first == EmptySlotSentinel.empty) {
                first = new ComposeStateHolder();

                composer.updateRememberedValue(first);
            }

            // Shifting left by 3 moves the modifier bits to 0x30 and the content bits to 0x180,
            // the slots renderStateful reads. It leaves the 0x6 holder slot empty so
            // renderStateful checks the holder itself; 0x12 becomes 0x90.
            renderStateful((ComposeStateHolder) first, modifier, content, composer, dirty << 0x3 & 0x3f0);
        } else {
            composer.skipToGroupEnd();
        }

        ComposeScopeUpdate scope = composer.endRestartGroup();

        if (scope != null) {
            // Captures the original i rather than dirty, so a replayed call recomputes its change
            // bits.
            scope.block = new ComposeContentWrapper(modifier, content, i);
        }

    }

    public static final void renderStateful(ComposeStateHolder stateHolder, ComposeModifier modifier, ComposableContent content, CompositionWriter composer, int i) {

        composer.startRestartGroup(-511989831);

        int dirty = i;
        if ((i & 0x6) == 0) {
            int changedBits = composer.changedInstance(stateHolder) ? 0x4 : 0x2;
            dirty |= changedBits;
        }

        if ((i & 0x30) == 0) {
            int changedBits = composer.changed(modifier) ? 0x20 : 0x10;
            dirty |= changedBits;
        }
        if ((i & 0x180) == 0) {
            int changedBits = composer.changedInstance(content) ? 0x100 : 0x80;
            dirty |= changedBits;
        }
        // Same skip rule over three arguments: holder, modifier and content all unchanged gives
        // 0x92.
        if (composer.shouldExecute(dirty & 0x1, (dirty & 0x93) != 0x92)) {
            int keyHash = Long.hashCode(composer.compoundKeyHash);
            CompositionDensity localDensity = BitmapUtil.getDensity(composer);

            ComposeModifier stampModifier = ComposeStateBinding.materializeModifier(composer, modifier);

            CompositionLocalValues currentLocalValues = composer.currentLocalMap();

            EmptyComposeLambda initFunction = EmptyComposeLambda.INSTANCE;
            composer.startNode();

            // A new node is created only while inserting; otherwise the node already at this
            // position is reused.
            if (composer.inserting) {
                composer.createNode(initFunction);
            } else {
                composer.useNode();
            }

            ThreadContextHelper.set(stateHolder.stateSetter, composer, stateHolder);
            ThreadContextHelper.set(stateHolder.densitySetter, composer, localDensity);
            ThreadContextHelper.set(stateHolder.contentSetter, composer, content);

            ComposeSettingsHolder.shared.getClass();

            ThreadContextHelper.set(ComposeSlotTable.localMapSetter, composer, currentLocalValues);
            ThreadContextHelper.initialize(composer, ComposeSlotTable.initializer);
            ThreadContextHelper.set(ComposeSlotTable.modifierSetter, composer, stampModifier);
            ThreadContextHelper.set(ComposeSlotTable.keyHashSetter, composer, Integer.valueOf(keyHash));

            composer.endGroup(true);

            // The effect is remembered against the holder instance, so a different holder forces a
            // new ComposeEffectLambda while the same holder reuses the stored one.
            if (!composer.isSkipping()) {
                composer.startReplaceGroup(-1259245908);
                boolean stateChanged = composer.changedInstance(stateHolder);
                Object valueHolder = composer.rememberedValue();

                if (stateChanged || valueHolder == EmptySlotSentinel.empty) {
                    valueHolder = new ComposeEffectLambda(14, stateHolder);

                    composer.updateRememberedValue(valueHolder);
                }

                ValueSupplier2 effect = (ValueSupplier2) valueHolder;

                ComposeNodeApplier nodeApplier = composer.composition.owner.nodeApplier;
                nodeApplier.setLayoutKind(ComposeLayoutKind.standard);
                ResultUtils.runWith(nodeApplier, 0, effect);

                composer.endGroup(false);
            } else {
                // The skipping path still opens and closes a replace group here, under a different
                // key, with nothing inside.
                composer.startReplaceGroup(-1259187287);
                composer.endGroup(false);
            }

        } else {
            composer.skipToGroupEnd();
        }

        ComposeScopeUpdate scope = composer.endRestartGroup();

        if (scope != null) {
            scope.block = new ComposeRenderWrapper(stateHolder, modifier, content, i);
        }
    }

}
