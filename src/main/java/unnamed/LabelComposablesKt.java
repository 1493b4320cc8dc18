/*
 * Composable that draws a full-width label button: an outer box, dimmed when disabled, holding a
 * row with an optional white icon and optional text. Remembered state links the pieces: a
 * composition coroutine scope feeds a LiquidGlassEffect. The effect instance keys the draw
 * callback, and its shaderHolder and blurState extend the button modifier. The tint callback is
 * rebuilt only when iconTintProvider changes. The body follows the restart-group protocol: compare
 * parameters, then emit or skip, then register IconLabelRecomposer so the same arguments can be
 * replayed.
 */
package unnamed;

import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.AlphaKt;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;

import com.kyant.backdrop.backdrops.EmptyBackdropKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public abstract class LabelComposablesKt {
    public static final long LabelTag = ColorKt.Color(3004043283L);

    /**
     * The last argument is the caller's changed bitmask. A null or empty text leaves out the text,
     * and an iconRes of 0 leaves out the icon.
     */
    public static final void IconLabel(
            final String text, final int iconRes, final long iconTintProvider, final boolean enabled, final Function0 modifier,
            Composer composer, final int changed
    ) {
        // The group key must stay constant so the composer can match this call's slots across
        // recompositions; endRestartGroup below closes the group.
        composer.startRestartGroup(-1189654166);
        // bit flags recording which parameters changed since the last composition
        int dirty = changed | (composer.changed(text) ? 4 : 2) | (composer.changed(iconRes) ? 32 : 16)
                | (composer.changed(iconTintProvider) ? 256 : 128) | (composer.changed(enabled) ? 2048 : 1024)
                | (composer.changedInstance(modifier) ? 16384 : 8192);
        // Each parameter owns a 3-bit slot starting at bit 1. The unchanged bits 2, 16, 128, 1024
        // and 8192 add up to 9362. So when every slot reads unchanged and bit 0 is clear, the
        // masked value equals 9362 and the composer may skip the body.
        if (composer.shouldExecute((dirty & 0x2493) != 9362, dirty & 1)) {
            // Remembered values are read in a fixed order, one slot per read, so adding or
            // reordering rememberedValue calls shifts every later slot.
            Object scopeValue = composer.rememberedValue();
            Object empty = Composer.Companion.getEmpty();
            if (scopeValue == empty) {
                scopeValue = EffectsKt.createCompositionCoroutineScope(EmptyCoroutineContext.INSTANCE, composer);
                composer.updateRememberedValue(scopeValue);
            }
            CoroutineScope scope = (CoroutineScope) scopeValue;
            boolean scopeChanged = composer.changed(scope);
            Object effectValue = composer.rememberedValue();
            // A new effect is built whenever the remembered scope differs from the one seen last
            // time, keeping the effect paired with the current scope.
            if (scopeChanged || effectValue == empty) {
                effectValue = new LiquidGlassEffect(scope);
                composer.updateRememberedValue(effectValue);
            }
            LiquidGlassEffect effect = (LiquidGlassEffect) effectValue;
            // Within this method enabled affects only this alpha value; the click handler below is
            // attached either way.
            float alpha = enabled ? 1.0f : 0.5f;
            Modifier alphaModifier = AlphaKt.alpha(SizeKt.fillMaxWidth(Modifier.Companion, 1.0f), alpha);
            MeasurePolicy measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.getTopStart(), false);
            int compositeKeyHash = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap compositionLocalMap = composer.getCurrentCompositionLocalMap();
            Modifier materialized = ComposedModifierKt.materializeModifier(composer, alphaModifier);
            Function0<ComposeUiNode> nodeFactory = ComposeUiNode.Companion.getConstructor();
            // The outer box node is created on first composition and reused afterwards. It is then
            // given its measure policy, composition locals, key hash and materialized modifier
            // before its children are emitted.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            Function2 setMeasurePolicy = ComposeUiNode.Companion.getSetMeasurePolicy();
            ComposeInterop.set(setMeasurePolicy, composer, measurePolicy);
            Function2 setLocalMap = ComposeUiNode.Companion.getSetResolvedCompositionLocals();
            ComposeInterop.set(setLocalMap, composer, compositionLocalMap);
            Function2 setKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
            ComposeInterop.set(setKeyHash, composer, Integer.valueOf(compositeKeyHash));
            Function1 keyHashCallback = ComposeUiNode.Companion.getApplyOnDeactivatedNodeAssertion();
            ComposeInterop.reconcile(composer, keyHashCallback);
            Function2 setModifier = ComposeUiNode.Companion.getSetModifier();
            ComposeInterop.set(setModifier, composer, materialized);
            Modifier labelModifier = ComposeInterop.padding(SizeKt.fillMaxWidth(Modifier.Companion, 1.0f), 8.0f, 0.0f);
            Object wrapperValue = composer.rememberedValue();
            if (wrapperValue == empty) {
                // These two callbacks take no inputs, so they are built only when their slot is
                // empty and are kept from then on.
                wrapperValue = new DefaultValueLambda(24);
                composer.updateRememberedValue(wrapperValue);
            }
            Function0 effectWrapper = (Function0) wrapperValue;
            Object layoutValue = composer.rememberedValue();
            if (layoutValue == empty) {
                layoutValue = new IndexedCallback(12);
                composer.updateRememberedValue(layoutValue);
            }
            Function1 onLayout = (Function1) layoutValue;
            // The draw callback captures the effect, so it is rebuilt whenever a different effect
            // instance appears.
            boolean effectChanged = composer.changedInstance(effect);
            Object drawValue = composer.rememberedValue();
            if (effectChanged || drawValue == empty) {
                drawValue = new GlassShaderInvoker(effect, 3);
                composer.updateRememberedValue(drawValue);
            }
            Function1 onDraw = (Function1) drawValue;
            // Bits 7 to 9 (mask 0x380) form iconTintProvider's slot, and 256 is its changed bit. A
            // caller reporting 128 (unchanged) therefore keeps the old TintCallback.
            boolean tintChanged = (dirty & 0x380) == 256;
            Object tintValue = composer.rememberedValue();
            if (tintChanged || tintValue == empty) {
                tintValue = new TintCallback(3, iconTintProvider);
                composer.updateRememberedValue(tintValue);
            }
            Function1 onDraw2 = (Function1) tintValue;
            // Modifier order matters: the backdrop drawing comes first, then the click handler
            // with modifier as its callback, then the effect's shaderHolder and blurState, and
            // last a height of 48 and padding of 16.
            Modifier buttonModifier = ComposeInterop.padding(ComposeInterop.height(ComposeInterop.clickable(
                    ComposeInterop.drawBackdrop(labelModifier, EmptyBackdropKt.emptyBackdrop(), effectWrapper, onLayout, null, null, null, onDraw, onDraw2, 3000),
                    null, ComposeInterop.role(0), modifier).then(effect.shaderHolder).then(effect.blurState), 48.0f), 16.0f, 0.0f);
            MeasurePolicy rowArrangement = RowKt.rowMeasurePolicy(
                    ComposeInterop.spacedBy(8.0f, Alignment.Companion.getCenterHorizontally()),
                    Alignment.Companion.getCenterVertically(),
                    composer,
                    54
            );
            int compositeKeyHash2 = Long.hashCode(composer.getCompositeKeyHashCode());
            CompositionLocalMap compositionLocalMap2 = composer.getCurrentCompositionLocalMap();
            Modifier materialized2 = ComposedModifierKt.materializeModifier(composer, buttonModifier);
            // The inner row node goes through the same create-or-reuse and configuration steps,
            // reusing the setter functions fetched for the box.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(nodeFactory);
            } else {
                composer.useNode();
            }
            ComposeInterop.set(setMeasurePolicy, composer, rowArrangement);
            ComposeInterop.set(setLocalMap, composer, compositionLocalMap2);
            ComposeInterop.set(setKeyHash, composer, Integer.valueOf(compositeKeyHash2));
            ComposeInterop.reconcile(composer, keyHashCallback);
            ComposeInterop.set(setModifier, composer, materialized2);
            if (iconRes != 0) {
                // Both branches open a replace group with its own key, even when empty, so
                // toggling the icon replaces one group instead of shifting later slots.
                composer.startReplaceGroup(-235651334);
                // dirty >> 3 & 14 moves iconRes's slot into the first parameter slot: a changed
                // iconRes (32) becomes 4, and an unchanged one (16) becomes 2.
                Painter painter = PainterResources_androidKt.painterResource(iconRes, composer, dirty >> 3 & 14);
                // The icon is tinted with ComposeInterop.WHITE regardless of iconTintProvider,
                // which reaches only the TintCallback and the recomposer.
                long tint = ComposeInterop.WHITE;
                ColorFilter tintFilter = ComposeInterop.tint(5, tint);
                ImageKt.Image(painter, null, ComposeInterop.size(Modifier.Companion, 18.0f), null, null, 0.0f, tintFilter, composer, 1573304, 56);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-235402962);
                composer.endReplaceGroup();
            }
            // Null and empty text both skip the text element, leaving just the icon, or an empty
            // row when iconRes is also 0.
            if (text != null && text.length() != 0) {
                composer.startReplaceGroup(-235354106);
                // (dirty & 14) forwards text's own change bits so the text call can skip when text
                // is unchanged.
                ComposeInterop.text(text, null, ComposeInterop.textStyle(ComposeInterop.WHITE, 16, FontWeight.Companion.getMedium()), 0, false, 0, 0, composer, (dirty & 14) | 0x180);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(-235069650);
                composer.endReplaceGroup();
            }
            // The two endNode calls close the row node and then the outer box, matching the two
            // startReusableNode calls.
            composer.endNode();
            composer.endNode();
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateScope scopeUpdate = composer.endRestartGroup();
        if (scopeUpdate != null) {
            // The recomposer receives changed rather than dirty, so a replay recompares every
            // parameter itself.
            scopeUpdate.updateScope(new IconLabelRecomposer(text, iconRes, iconTintProvider, enabled, modifier, changed));
        }
    }
}
