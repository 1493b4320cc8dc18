/*
 * Composable content that lays out a row of itemCount slots with a draggable overlay drawn above
 * them. invoke splits the available width evenly among the items. It remembers an Animatable,
 * derived values, a coroutine scope, a WidgetInfo3 seeded from countProvider, and a
 * WallpaperRenderer built with drag and position actions. Two effects tie countProvider and
 * offsetProvider to that state. The method then emits the row node with the caller's content and
 * provides the renderer through a composition local around ListItemContent. Last, it renders an
 * overlay box one item wide, with offset, blur and drag modifiers taken from the renderer and
 * effect objects.
 */
package unnamed;

import androidx.compose.animation.core.Animatable;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.unit.LayoutDirection;

import com.kyant.backdrop.Backdrop;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

/**
 * Composable content for a row of {@link #itemCount} items with a draggable overlay on top.
 */
public final class ListAnimationContent implements Function3 {

  public final ValueSupplier2 countProvider;
  public final Function1 offsetProvider;
  public final Backdrop scrollState;
  public final long startTime;
  public final ComposeColors content;
  public final Backdrop background;
  public final int itemCount;
  public final long animationTime;

  public ListAnimationContent(ValueSupplier2 countProvider, Function1 offsetProvider, Backdrop scrollState,
      long startTime, ComposeColors content, Backdrop backgroundScope, int itemCount, long animationTime) {
    this.countProvider = countProvider;
    this.offsetProvider = offsetProvider;
    this.scrollState = scrollState;
    this.startTime = startTime;
    this.content = content;
    this.background = backgroundScope;
    this.itemCount = itemCount;
    this.animationTime = animationTime;
  }

  @Override
  public final Object invoke(Object x0, Object x1, Object x2) {
    ConstraintsScope measureScope = (ConstraintsScope) x0;
    ComposerImpl composer = (ComposerImpl) x1;
    int flags = (Integer) x2;
    measureScope.getClass();
    // When neither bit of 6 is set in the incoming flags, one of them is filled in from
    // composer.f(measureScope): 4 when it returns true, 2 otherwise.
    if ((flags & 6) == 0) {
      flags |= composer.f(measureScope) ? 4 : 2;
    }
    // The second argument is false only when the bits of 19 equal exactly 18. For example, flags
    // 18 gives false and flags 22 gives true. When M returns false, P is called and nothing below
    // runs.
    if (!composer.M(flags & 1, (flags & 19) != 18)) {
      composer.P();
    } else {
      Request3 density = (Request3) composer.j(CompositionLocals.LOCAL_DENSITY);
      // The subtracted density.toPixels(8.0f) is twice the 4.0f that paddingAll applies to the row
      // below. For example, a max width of 1000 with toPixels returning 24 and four items gives
      // (1000 - 24) / 4 = 244 per item. With itemCount 0 the float division gives Infinity, or NaN
      // when the width is also 0, and does not throw.
      float availableWidth = SizeUtils.maxWidth(measureScope.constraints) - density.toPixels(8.0f);
      int count = this.itemCount;
      float countAsFloat = count;
      float itemWidth = availableWidth / countAsFloat;
      Object animatableSlot = composer.J();
      Object empty = EmptySlotSentinel.EMPTY;
      // Each remembered object below follows one pattern. The object read from composer.J() is
      // kept unless its key checks report true or it is the EMPTY sentinel, and a newly built
      // object is passed to composer.c0. Slots are read in a fixed order, so adding, removing or
      // reordering a slot here shifts every later one.
      if (animatableSlot == empty) {
        // This slot has no key checks, so the Animatable is built only when the slot is empty, and
        // density or count changes never replace it.
        animatableSlot = LocationStoreProvider.create(0.0f, 0.01f);
        composer.c0(animatableSlot);
      }
      Animatable animatable = (Animatable) animatableSlot;
      boolean densityChanged = composer.f(density);
      Object valuesSlot = composer.J();
      // The derived values read the Animatable, the measure scope and the density, so they are
      // rebuilt when the density object changes.
      if (densityChanged || valuesSlot == empty) {
        valuesSlot = ComposeCompositionHelper.derived(new CapturedLambda(4, animatable, measureScope, density));
        composer.c0(valuesSlot);
      }
      ValueHolder2 values = (ValueHolder2) valuesSlot;
      boolean isLtr;
      if (composer.j(CompositionLocals.LOCAL_LAYOUT_DIRECTION) == LayoutDirection.Ltr) {
        isLtr = true;
      } else {
        isLtr = false;
      }
      Object scopeSlot = composer.J();
      if (scopeSlot == empty) {
        // The coroutine scope is built only for an empty slot. It is shared by the renderer, the
        // glass effect and the drag actions below.
        scopeSlot = BinaryIo.newScope(composer);
        composer.c0(scopeSlot);
      }
      CoroutineScope coroutineScope = (CoroutineScope) scopeSlot;
      ValueSupplier2 countProvider = this.countProvider;
      boolean countProviderChanged = composer.f(countProvider);
      Object widgetStateSlot = composer.J();
      if (countProviderChanged || widgetStateSlot == empty) {
        // The state is seeded with the provider's value at creation time and is rebuilt only when
        // the provider object itself changes.
        int initialCount = ((Number) countProvider.invoke()).intValue();
        widgetStateSlot = new WidgetInfo3(initialCount);
        composer.c0(widgetStateSlot);
      }
      WidgetInfo3 widgetState = (WidgetInfo3) widgetStateSlot;
      boolean scopeChanged = composer.f(coroutineScope);
      Object itemManagerSlot = composer.J();
      if (scopeChanged || itemManagerSlot == empty) {
        // Keyed only on the coroutine scope, so the renderer keeps the itemWidth, isLtr and count
        // captured when it was built.
        int currentCount = ((Number) countProvider.invoke()).intValue();
        // IndexLimit receives the highest zero-based index, for example 3 for four items.
        int lastIndex = count - 1;
        IndexLimit indexLimit = new IndexLimit(lastIndex);
        itemManagerSlot = new WallpaperRenderer(coroutineScope, currentCount, indexLimit, 1.3928572f, new CombinerFunction(6), new BlockInvoker(count, coroutineScope, widgetState, animatable),
            new DragPositionAction(itemWidth, isLtr, count, coroutineScope, animatable));
        composer.c0(itemManagerSlot);
      }
      WallpaperRenderer itemManager = (WallpaperRenderer) itemManagerSlot;
      boolean countEffectKeysChanged = composer.f(countProvider) | composer.f(widgetState);
      Object countEffect = composer.J();
      if (countEffectKeysChanged || countEffect == empty) {
        // The count effect captures the provider and the widget state. runEffect receives
        // countProvider as its key.
        countEffect = new SuspendBlock(countProvider, widgetState, null, 10);
        composer.c0(countEffect);
      }
      BinaryIo.runEffect((Function2) countEffect, composer, countProvider);
      boolean stateOrManagerChanged = composer.f(widgetState) | composer.h(itemManager);
      Function1 offsetProvider = this.offsetProvider;
      boolean offsetEffectKeysChanged = stateOrManagerChanged | composer.f(offsetProvider);
      Object offsetEffect = composer.J();
      if (offsetEffectKeysChanged || offsetEffect == empty) {
        // The offset effect captures the widget state, the renderer and offsetProvider, and is run
        // with the renderer as its key.
        offsetEffect = new SuspendBlock(widgetState, itemManager, offsetProvider, null, 3);
        composer.c0(offsetEffect);
      }
      BinaryIo.runEffect((Function2) offsetEffect, composer, itemManager);
      boolean effectsScopeChanged = composer.f(coroutineScope);
      Object effectsSlot = composer.J();
      if (effectsScopeChanged || effectsSlot == empty) {
        // The glass effect wraps a DragUpdateAction holding the direction, renderer, item width
        // and derived values. Its shaderHolder goes onto the row modifier and its blurState onto
        // the overlay.
        effectsSlot = new LiquidGlassEffect(coroutineScope, new DragUpdateAction(isLtr, itemManager, itemWidth, values));
        composer.c0(effectsSlot);
      }
      LiquidGlassEffect effects = (LiquidGlassEffect) effectsSlot;
      boolean valuesChanged = composer.f(values);
      Object boundsSlot = composer.J();
      if (valuesChanged || boundsSlot == empty) {
        boundsSlot = new ScopeCallback(values, 0);
        composer.c0(boundsSlot);
      }
      Function1 bounds = (Function1) boundsSlot;
      Modifier baseModifier = ModifierRoot.INSTANCE;
      Modifier offsetModifier = ModifierUtils.offsetBy(baseModifier, bounds);
      Object drawColorSlot = composer.J();
      if (drawColorSlot == empty) {
        // The draw-color supplier and blend function below have no keys and are built only when
        // their slots are empty.
        drawColorSlot = new SupplierLambda(12);
        composer.c0(drawColorSlot);
      }
      ValueSupplier2 drawColorSupplier = (ValueSupplier2) drawColorSlot;
      Object blendModeSlot = composer.J();
      if (blendModeSlot == empty) {
        blendModeSlot = new FunctionLambda(5);
        composer.c0(blendModeSlot);
      }
      Function1 blendMode = (Function1) blendModeSlot;
      boolean itemManagerChanged = composer.h(itemManager);
      Object colorFilterSlot = composer.J();
      if (itemManagerChanged || colorFilterSlot == empty) {
        colorFilterSlot = new LiquidGlassAnimator(itemManager, 6);
        composer.c0(colorFilterSlot);
      }
      Function1 colorFilter = (Function1) colorFilterSlot;
      long time = this.startTime;
      boolean timeChanged = composer.e(time);
      Object timeFunctionSlot = composer.J();
      if (timeChanged || timeFunctionSlot == empty) {
        // The time function depends only on startTime, so a new startTime rebuilds it.
        timeFunctionSlot = new TimeFunction(1, time);
        composer.c0(timeFunctionSlot);
      }
      Function1 timeFunction = (Function1) timeFunctionSlot;
      Backdrop scrollState = this.scrollState;
      // The row chain, read inside out: offset by the derived bounds, gestures over scrollState,
      // the glass shader, fixed height 64.0f, full width, then 4.0f padding on every side.
      Modifier rowModifier = SharedHelpers.paddingAll(SvgPathParser.fillWidth(SvgPathParser.fixedHeight(ImageUtils.withGestures(offsetModifier, scrollState, drawColorSupplier, blendMode, null, null, null, colorFilter, timeFunction, 3000).then(effects.shaderHolder), 64.0f), 1.0f), 4.0f);
      MeasurePolicy rowPolicy = LayoutPolicies.row(Singletons.mainCache, composer, 48);
      int keyHash = Long.hashCode(composer.T);
      CompositionLocalMap compositionLocalsProvider = composer.l();
      Modifier modifier = ModifierMaterializer.materialize(composer, rowModifier);
      ComposeSettingsHolder.COMPANION.getClass();
      Function0 factory = ComposeSlotTable.NODE_FACTORY;
      composer.V();
      // A new node is created from NODE_FACTORY when composer.S is true; otherwise composer.f0 is
      // called. The measure policy, the locals, the key hash and the modifier are then set in that
      // order.
      if (composer.S) {
        composer.k(factory);
      } else {
        composer.f0();
      }
      BinaryIo.setNodeValue(ComposeSlotTable.SET_POLICY, composer, rowPolicy);
      BinaryIo.setNodeValue(ComposeSlotTable.SET_LOCALS, composer, compositionLocalsProvider);
      Integer boxedKeyHash = keyHash;
      BinaryIo.setNodeValue(ComposeSlotTable.SET_KEY_HASH, composer, boxedKeyHash);
      BinaryIo.applyUpdater(composer, ComposeSlotTable.KEY_HASH_UPDATER);
      BinaryIo.setNodeValue(ComposeSlotTable.SET_MODIFIER, composer, modifier);
      RowScopeInstance slotScope = RowScopeInstance.INSTANCE;
      Integer contentFlags = 6;
      ComposeColors content = this.content;
      // The caller's content receives RowScopeInstance, so it composes as children of the row node
      // just emitted, before composer.p(true).
      content.invoke(slotScope, composer, contentFlags);
      composer.p(true);
      ProvidableCompositionLocal sharedLocal = ComposeRenderer.SHARED_LOCAL;
      boolean localSupplierKeyChanged = composer.h(itemManager);
      Object localSupplierSlot = composer.J();
      if (localSupplierKeyChanged || localSupplierSlot == empty) {
        localSupplierSlot = new RendererSupplier(itemManager, 2);
        composer.c0(localSupplierSlot);
      }
      Backdrop background = this.background;
      // SHARED_LOCAL provides a supplier bound to the same renderer. ListItemContent, composed
      // inside, therefore shares the renderer, effects, derived values and timing used by the row.
      LocalProviders.provide(sharedLocal.provides((ValueSupplier2) localSupplierSlot), LambdaFactory.remember(-227509313, new ListItemContent(background, values, scrollState, itemManager, time, effects, this.animationTime, content), composer), composer, 56);
      Modifier paddedModifier = SharedHelpers.paddingSymmetric(baseModifier, 4.0f, 0.0f);
      // The translate action is the only drag-related slot keyed on the direction, the renderer,
      // the item width and the derived values together, so a change to any of them rebuilds it.
      boolean translateKeysChanged = composer.g(isLtr) | composer.h(itemManager) | composer.c(itemWidth) | composer.f(values);
      Object translateSlot = composer.J();
      if (translateKeysChanged || translateSlot == empty) {
        translateSlot = new TranslateOffsetAction(isLtr, itemManager, itemWidth, values);
        composer.c0(translateSlot);
      }
      // The overlay is padded horizontally by 4.0f, then offset by the translate action, then
      // given the effect's blur and the renderer's drag modifier.
      Modifier overlayModifier = ModifierUtils.offsetBy(paddedModifier, (Function1) translateSlot).then(effects.blurState).then(itemManager.dragModifier);
      Backdrop combinedBackdrop = DatabaseChanges.combine(scrollState, background, composer);
      Object supplierSlot = composer.J();
      if (supplierSlot == empty) {
        supplierSlot = new SupplierLambda(11);
        composer.c0(supplierSlot);
      }
      ValueSupplier2 supplier = (ValueSupplier2) supplierSlot;
      // These five slots are keyed only on the renderer, so they are rebuilt together whenever it
      // changes. The code passed alongside the renderer selects what each object produces.
      boolean shaderColorKeyChanged = composer.h(itemManager);
      Object shaderColorSlot = composer.J();
      if (shaderColorKeyChanged || shaderColorSlot == empty) {
        shaderColorSlot = new LiquidGlassAnimator(itemManager, 3);
        composer.c0(shaderColorSlot);
      }
      Function1 shaderColor = (Function1) shaderColorSlot;
      boolean supplier1KeyChanged = composer.h(itemManager);
      Object supplier1Slot = composer.J();
      if (supplier1KeyChanged || supplier1Slot == empty) {
        supplier1Slot = new RendererSupplier(itemManager, 3);
        composer.c0(supplier1Slot);
      }
      ValueSupplier2 supplier1 = (ValueSupplier2) supplier1Slot;
      boolean supplier2KeyChanged = composer.h(itemManager);
      Object supplier2Slot = composer.J();
      if (supplier2KeyChanged || supplier2Slot == empty) {
        supplier2Slot = new RendererSupplier(itemManager, 4);
        composer.c0(supplier2Slot);
      }
      ValueSupplier2 supplier2 = (ValueSupplier2) supplier2Slot;
      boolean supplier3KeyChanged = composer.h(itemManager);
      Object supplier3Slot = composer.J();
      if (supplier3KeyChanged || supplier3Slot == empty) {
        supplier3Slot = new RendererSupplier(itemManager, 5);
        composer.c0(supplier3Slot);
      }
      ValueSupplier2 supplier3 = (ValueSupplier2) supplier3Slot;
      boolean animatorKeyChanged = composer.h(itemManager);
      Object animatorSlot = composer.J();
      if (animatorKeyChanged || animatorSlot == empty) {
        animatorSlot = new LiquidGlassAnimator(itemManager, 4);
        composer.c0(animatorSlot);
      }
      Function1 animator = (Function1) animatorSlot;
      boolean lastAnimatorKeyChanged = composer.h(itemManager);
      Object lastAnimatorSlot = composer.J();
      if (lastAnimatorKeyChanged || lastAnimatorSlot == empty) {
        lastAnimatorSlot = new LiquidGlassAnimator(itemManager, 5);
        composer.c0(lastAnimatorSlot);
      }
      Modifier overlayGestures = ImageUtils.withGestures(overlayModifier, combinedBackdrop, supplier, shaderColor, supplier1, supplier2, supplier3, animator, (Function1) lastAnimatorSlot, 2944);
      float overlayHeight = 56.0f;
      // The overlay is 56.0f high and takes 1 / itemCount of the width. For example, four items
      // give 0.25, which is one slot.
      Modifier itemModifier = SvgPathParser.fillWidth(SvgPathParser.fixedHeight(overlayGestures, overlayHeight), 1.0f / countAsFloat);
      ModifierBox.render(itemModifier, composer, 0);
    }
    return Unit.INSTANCE;
  }
}
