package unnamed;

public abstract class LabelComposablesKt {
    public static final long LabelTag = DatabaseQueries.colorOf(3004043283L);

    /**
     * Renders a full-width box, drawn at half opacity when disabled. Inside is a 48-high clickable
     * row with the glass effect, an optional 18-size icon and optional text.
     */
    public static final void IconLabel(
            final String text, final int iconRes, final long iconTintProvider, final boolean enabled, final ValueSupplier2 modifier,
            Composer composer, final int changed
    ) {
        composer.startRestartGroup(-1189654166);
        // bit flags recording which parameters changed since the last composition
        int dirty = changed | (composer.changed(text) ? 4 : 2) | (composer.changed(iconRes) ? 32 : 16)
                | (composer.changed(iconTintProvider) ? 256 : 128) | (composer.changed(enabled) ? 2048 : 1024)
                | (composer.changedInstance(modifier) ? 16384 : 8192);
        // Each parameter owns three bits: 2/16/128/1024/8192 mean same, and 4/32/256/2048/16384
        // mean changed. The mask 0x2493 gives 9362 only when all five are unchanged and bit 0 is
        // clear, and only then is the body skipped.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x2493) != 9362)) {
            Object scopeValue = composer.rememberedValue();
            Object empty = EmptySlotSentinel.EMPTY;
            // Remembered slots are matched by call order. Every composition must read and write
            // them in this same sequence.
            if (scopeValue == empty) {
                scopeValue = BinaryIo.createCoroutineScope(composer);
                composer.updateRememberedValue(scopeValue);
            }
            DataSourceProvider scope = (DataSourceProvider) scopeValue;
            boolean scopeChanged = composer.changed(scope);
            Object effectValue = composer.rememberedValue();
            // The effect is rebuilt only when the remembered coroutine scope changes.
            if (scopeChanged || effectValue == empty) {
                effectValue = new LiquidGlassEffect(scope);
                composer.updateRememberedValue(effectValue);
            }
            LiquidGlassEffect effect = (LiquidGlassEffect) effectValue;
            float alpha = enabled ? 1.0f : 0.5f;
            ComposeModifier alphaModifier = WorkUtils.alpha(SvgPathParser.FILL_MAX_WIDTH, alpha);
            LayoutPolicy measurePolicy = BoxLayouts.measurePolicyFor(Alignments.TOP_START);
            int compositeKeyHash = Long.hashCode(composer.compoundKeyHash);
            CompositionLocalValues compositionLocalMap = composer.currentCompositionLocalMap();
            ComposeModifier materialized = ComposeStateBinding.materialize(composer, alphaModifier);
            EmptyComposeLambda nodeFactory = ComposeSlotTable.nodeFactory;
            // On the first composition a node is created; later compositions reuse it. The setters
            // below apply in both cases.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            NodeSetter setMeasurePolicy = ComposeSlotTable.setMeasurePolicy;
            BinaryIo.set(setMeasurePolicy, composer, measurePolicy);
            NodeSetter setLocalMap = ComposeSlotTable.setLocalMap;
            BinaryIo.set(setLocalMap, composer, compositionLocalMap);
            NodeSetter setKeyHash = ComposeSlotTable.setKeyHash;
            BinaryIo.set(setKeyHash, composer, Integer.valueOf(compositeKeyHash));
            NodeCallback keyHashCallback = ComposeSlotTable.keyHashCallback;
            BinaryIo.applyNodeCallback(composer, keyHashCallback);
            NodeSetter setModifier = ComposeSlotTable.setModifier;
            BinaryIo.set(setModifier, composer, materialized);
            ComposeModifier labelModifier = PaddingModifiers.padding(SvgPathParser.fillMaxWidth(EmptyModifier.INSTANCE, 1.0f), 8.0f, 0.0f);
            Object wrapperValue = composer.rememberedValue();
            if (wrapperValue == empty) {
                wrapperValue = new DefaultValueLambda(24);
                composer.updateRememberedValue(wrapperValue);
            }
            ValueSupplier2 effectWrapper = (ValueSupplier2) wrapperValue;
            Object layoutValue = composer.rememberedValue();
            if (layoutValue == empty) {
                layoutValue = new IndexedCallback(12);
                composer.updateRememberedValue(layoutValue);
            }
            Function1 onLayout = (Function1) layoutValue;
            boolean effectChanged = composer.changedInstance(effect);
            Object drawValue = composer.rememberedValue();
            if (effectChanged || drawValue == empty) {
                drawValue = new GlassShaderInvoker(effect, 3);
                composer.updateRememberedValue(drawValue);
            }
            Function1 onDraw = (Function1) drawValue;
            // 0x380 isolates the tint parameter's bits, and 256 means it changed. TintCallback is
            // rebuilt only then.
            boolean tintChanged = (dirty & 0x380) == 256;
            Object tintValue = composer.rememberedValue();
            if (tintChanged || tintValue == empty) {
                tintValue = new TintCallback(3, iconTintProvider);
                composer.updateRememberedValue(tintValue);
            }
            Function1 onDraw2 = (Function1) tintValue;
            ComposeModifier buttonModifier = PaddingModifiers.padding(SvgPathParser.height(AppListUpdater.clickable(
                    ImageUtils.drawEffect(labelModifier, NoOpHook.INSTANCE, effectWrapper, onLayout, null, null, null, onDraw, onDraw2, 3000),
                    null, new RoleInfo(0), modifier, 12).then(effect.baseModifier).then(effect.overlayModifier), 48.0f), 16.0f, 0.0f);
            RowPolicy rowArrangement = RowLayouts.rowMeasurePolicy(
                    new SpacedArrangement(8.0f, true, new SpacingAlignment(9)),
                    composer,
                    54
            );
            int compositeKeyHash2 = Long.hashCode(composer.compoundKeyHash);
            CompositionLocalValues compositionLocalMap2 = composer.currentCompositionLocalMap();
            ComposeModifier materialized2 = ComposeStateBinding.materialize(composer, buttonModifier);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            BinaryIo.set(setMeasurePolicy, composer, rowArrangement);
            BinaryIo.set(setLocalMap, composer, compositionLocalMap2);
            BinaryIo.set(setKeyHash, composer, Integer.valueOf(compositeKeyHash2));
            BinaryIo.applyNodeCallback(composer, keyHashCallback);
            BinaryIo.set(setModifier, composer, materialized2);
            // Empty groups with their own keys keep the slot layout the same when the icon appears
            // or disappears.
            if (iconRes != 0) {
                composer.startReplaceGroup(-235651334);
                // Shifting by 3 moves the iconRes flags into the first parameter slot of
                // painterResource.
                PainterBase painter = ArrayUtils.painterResource(iconRes, composer, dirty >> 3 & 14);
                long tint = ColorPalette.contentColor;
                ActionHandler2 tintFilter = new ActionHandler2(5, tint);
                SuspendHelper.image(painter, null, SvgPathParser.size(18.0f), null, null, 0.0f, tintFilter, composer, 1573304, 56);
                composer.end(false);
            } else {
                composer.startReplaceGroup(-235402962);
                composer.end(false);
            }
            // Null or empty text renders nothing.
            if (text != null && text.length() != 0) {
                composer.startReplaceGroup(-235354106);
                TextComposables.text(text, null, new TextStyle(ColorPalette.contentColor, BinaryIo.sp(16), FontWeightValues.medium, 16777208), 0, false, 0, 0, composer, (dirty & 14) | 0x180);
                composer.end(false);
            } else {
                composer.startReplaceGroup(-235069650);
                composer.end(false);
            }
            // The two end(true) calls close the row node and then the outer box, matching the two
            // startReusableNode calls.
            composer.end(true);
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        // A null result means this group will never be restarted. Otherwise the block below
        // re-runs IconLabel with the same arguments.
        ComposeScopeUpdate scopeUpdate = composer.endRestartGroup();
        if (scopeUpdate != null) {
            // The original changed value is passed, not dirty, so the next run recomputes its own
            // flags.
            scopeUpdate.block = new IconLabelRecomposer(text, iconRes, iconTintProvider, enabled, modifier, changed);
        }
    }
}
