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

  public ListAnimationContent(ValueSupplier2 valueSupplier2, Function1 offsetProvider, Backdrop scrollState,
      long startTime, ComposeColors content, Backdrop backgroundScope, int itemCount, long animationTime) {
    this.countProvider = valueSupplier2;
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
    dg1 composer = (dg1) x1;
    int iIntValue = (Integer) x2;
    measureScope.getClass();
    // When bits 1 and 2 of the flags are both clear, they are filled with 4 or 2 from
    // composer.f(measureScope).
    if ((iIntValue & 6) == 0) {
      iIntValue |= composer.f(measureScope) ? 4 : 2;
    }
    // (flags & 19) == 18 is the only pattern that allows the else-branch to be skipped via P().
    if (!composer.M(iIntValue & 1, (iIntValue & 19) != 18)) {
      composer.P();
    } else {
      Request3 density = (Request3) composer.j(CompositionLocals.LOCAL_DENSITY);
      // The 8 dp inset is converted to pixels first. For example, a 1080 px maximum width at
      // density 3 leaves 1056 px, which four items split into 264 px each. An itemCount of 0 makes
      // itemWidth infinite through float division rather than throwing.
      float availableWidth = SizeUtils.maxWidth(measureScope.constraints) - density.toPixels(8.0f);
      int count = this.itemCount;
      float countAsFloat = count;
      float itemWidth = availableWidth / countAsFloat;
      Object objJ = composer.J();
      Object empty = EmptySlotSentinel.EMPTY;
      // Each block below reuses the object from composer.J() unless it is the EMPTY sentinel or
      // one of the checked inputs flagged a change. In that case a new object is built and stored
      // with c0.
      if (objJ == empty) {
        objJ = LocationStoreProvider.create(0.0f, 0.01f);
        composer.c0(objJ);
      }
      Animatable contentListeners = (Animatable) objJ;
      boolean zF = composer.f(density);
      Object objJ2 = composer.J();
      if (zF || objJ2 == empty) {
        objJ2 = ComposeCompositionHelper.derived(new CapturedLambda(4, contentListeners, measureScope, density));
        composer.c0(objJ2);
      }
      ValueHolder2 values = (ValueHolder2) objJ2;
      boolean isLtr;
      if (composer.j(CompositionLocals.LOCAL_LAYOUT_DIRECTION) == LayoutDirection.Ltr) {
        isLtr = true;
      } else {
        isLtr = false;
      }
      Object objJ3 = composer.J();
      if (objJ3 == empty) {
        objJ3 = BinaryIo.newScope(composer);
        composer.c0(objJ3);
      }
      CoroutineScope intrinsicValues = (CoroutineScope) objJ3;
      ValueSupplier2 valueSupplier22 = this.countProvider;
      boolean zF2 = composer.f(valueSupplier22);
      Object objJ4 = composer.J();
      if (zF2 || objJ4 == empty) {
        // widgetState is rebuilt only when the countProvider instance changes, not when the number
        // it returns changes.
        int iIntValue2 = ((Number) valueSupplier22.invoke()).intValue();
        objJ4 = new WidgetInfo3(iIntValue2);
        composer.c0(objJ4);
      }
      WidgetInfo3 widgetState = (WidgetInfo3) objJ4;
      boolean zF3 = composer.f(intrinsicValues);
      Object objJ5 = composer.J();
      if (zF3 || objJ5 == empty) {
        int iIntValue3 = ((Number) valueSupplier22.invoke()).intValue();
        // The last valid index, for example 4 for five items; an itemCount of 0 gives -1.
        int lastIndex = count - 1;
        IndexLimit dragHandler = new IndexLimit(lastIndex);
        objJ5 = new WallpaperRenderer(intrinsicValues, iIntValue3, dragHandler, 1.3928572f, new CombinerFunction(6), new BlockInvoker(count, intrinsicValues, widgetState, contentListeners),
            new DragPositionAction(itemWidth, isLtr, count, intrinsicValues, contentListeners));
        composer.c0(objJ5);
      }
      WallpaperRenderer itemManager = (WallpaperRenderer) objJ5;
      boolean zF4 = composer.f(valueSupplier22) | composer.f(widgetState);
      Object objJ6 = composer.J();
      if (zF4 || objJ6 == empty) {
        objJ6 = new SuspendBlock(valueSupplier22, widgetState, null, 10);
        composer.c0(objJ6);
      }
      // This effect is keyed on countProvider, and the one below on itemManager.
      BinaryIo.runEffect((Function2) objJ6, composer, valueSupplier22);
      boolean zF5 = composer.f(widgetState) | composer.h(itemManager);
      Function1 offsetProvider = this.offsetProvider;
      boolean zF6 = zF5 | composer.f(offsetProvider);
      Object objJ7 = composer.J();
      if (zF6 || objJ7 == empty) {
        objJ7 = new SuspendBlock(widgetState, itemManager, offsetProvider, null, 3);
        composer.c0(objJ7);
      }
      BinaryIo.runEffect((Function2) objJ7, composer, itemManager);
      boolean zF7 = composer.f(intrinsicValues);
      Object objJ8 = composer.J();
      if (zF7 || objJ8 == empty) {
        objJ8 = new LiquidGlassEffect(intrinsicValues, new DragUpdateAction(isLtr, itemManager, itemWidth, values));
        composer.c0(objJ8);
      }
      LiquidGlassEffect effects = (LiquidGlassEffect) objJ8;
      boolean zF8 = composer.f(values);
      Object objJ9 = composer.J();
      if (zF8 || objJ9 == empty) {
        objJ9 = new ScopeCallback(values, 0);
        composer.c0(objJ9);
      }
      Function1 bounds = (Function1) objJ9;
      Modifier frameProvider = ModifierRoot.INSTANCE;
      Modifier passControlToParent = ModifierUtils.offsetBy(frameProvider, bounds);
      Object objJ10 = composer.J();
      if (objJ10 == empty) {
        objJ10 = new SupplierLambda(12);
        composer.c0(objJ10);
      }
      ValueSupplier2 drawColorSupplier = (ValueSupplier2) objJ10;
      Object objJ11 = composer.J();
      if (objJ11 == empty) {
        objJ11 = new FunctionLambda(5);
        composer.c0(objJ11);
      }
      Function1 blendMode = (Function1) objJ11;
      boolean zF9 = composer.h(itemManager);
      Object objJ12 = composer.J();
      if (zF9 || objJ12 == empty) {
        objJ12 = new LiquidGlassAnimator(itemManager, 6);
        composer.c0(objJ12);
      }
      Function1 colorFilter = (Function1) objJ12;
      long time = this.startTime;
      boolean zE = composer.e(time);
      Object objJ13 = composer.J();
      if (zE || objJ13 == empty) {
        objJ13 = new TimeFunction(1, time);
        composer.c0(objJ13);
      }
      Function1 timeFunction = (Function1) objJ13;
      Backdrop scrollState = this.scrollState;
      // The modifiers apply in chain order: gestures and the shader first, then the fixed height
      // of 64, full width and padding of 4.
      Modifier offsetAnim = SharedHelpers.paddingAll(SvgPathParser.fillWidth(SvgPathParser.fixedHeight(ImageUtils.withGestures(passControlToParent, scrollState, drawColorSupplier, blendMode, null, null, null, colorFilter, timeFunction, 3000).then(effects.shaderHolder), 64.0f), 1.0f), 4.0f);
      MeasurePolicy viewConfiguration = LayoutPolicies.row(Singletons.mainCache, composer, 48);
      int keyHash = Long.hashCode(composer.T);
      CompositionLocalMap compositionLocalsProvider = composer.l();
      Modifier modifier = ModifierMaterializer.materialize(composer, offsetAnim);
      ComposeSettingsHolder.COMPANION.getClass();
      Function0 factory = ComposeSlotTable.NODE_FACTORY;
      // The row node is set up in this order: policy, locals, key hash, modifier, then content,
      // closed by p(true).
      composer.V();
      if (composer.S) {
        composer.k(factory);
      } else {
        composer.f0();
      }
      BinaryIo.setNodeValue(ComposeSlotTable.SET_POLICY, composer, viewConfiguration);
      BinaryIo.setNodeValue(ComposeSlotTable.SET_LOCALS, composer, compositionLocalsProvider);
      Integer appKey = keyHash;
      BinaryIo.setNodeValue(ComposeSlotTable.SET_KEY_HASH, composer, appKey);
      BinaryIo.applyUpdater(composer, ComposeSlotTable.KEY_HASH_UPDATER);
      BinaryIo.setNodeValue(ComposeSlotTable.SET_MODIFIER, composer, modifier);
      RowScopeInstance slotScope = RowScopeInstance.INSTANCE;
      Integer num = 6;
      ComposeColors content = this.content;
      content.invoke(slotScope, composer, num);
      composer.p(true);
      ProvidableCompositionLocal composable = ComposeRenderer.SHARED_LOCAL;
      boolean preferencesChange = composer.h(itemManager);
      Object objJ14 = composer.J();
      if (preferencesChange || objJ14 == empty) {
        objJ14 = new RendererSupplier(itemManager, 2);
        composer.c0(objJ14);
      }
      Backdrop itemAnimator = this.background;
      LocalProviders.provide(composable.provides((ValueSupplier2) objJ14), LambdaFactory.remember(-227509313, new ListItemContent(itemAnimator, values, scrollState, itemManager, time, effects, this.animationTime, content), composer), composer, 56);
      Modifier frameProvider0 = SharedHelpers.paddingSymmetric(frameProvider, 4.0f, 0.0f);
      // All four values captured by TranslateOffsetAction are checked, so a change in direction,
      // width or values rebuilds it.
      boolean densityChanged = composer.g(isLtr) | composer.h(itemManager) | composer.c(itemWidth) | composer.f(values);
      Object objJ15 = composer.J();
      if (densityChanged || objJ15 == empty) {
        objJ15 = new TranslateOffsetAction(isLtr, itemManager, itemWidth, values);
        composer.c0(objJ15);
      }
      Modifier passControlToParent2 = ModifierUtils.offsetBy(frameProvider0, (Function1) objJ15).then(effects.blurState).then(itemManager.dragModifier);
      Backdrop opticsProvider = DatabaseChanges.combine(scrollState, itemAnimator, composer);
      Object objJ16 = composer.J();
      if (objJ16 == empty) {
        objJ16 = new SupplierLambda(11);
        composer.c0(objJ16);
      }
      ValueSupplier2 supplier = (ValueSupplier2) objJ16;
      boolean backgroundChanged = composer.h(itemManager);
      Object objJ17 = composer.J();
      if (backgroundChanged || objJ17 == empty) {
        objJ17 = new LiquidGlassAnimator(itemManager, 3);
        composer.c0(objJ17);
      }
      Function1 shaderColor = (Function1) objJ17;
      boolean updateState = composer.h(itemManager);
      Object objJ18 = composer.J();
      if (updateState || objJ18 == empty) {
        objJ18 = new RendererSupplier(itemManager, 3);
        composer.c0(objJ18);
      }
      ValueSupplier2 supplier1 = (ValueSupplier2) objJ18;
      boolean color = composer.h(itemManager);
      Object objJ19 = composer.J();
      if (color || objJ19 == empty) {
        objJ19 = new RendererSupplier(itemManager, 4);
        composer.c0(objJ19);
      }
      ValueSupplier2 supplier2 = (ValueSupplier2) objJ19;
      boolean grayColorize = composer.h(itemManager);
      Object objJ20 = composer.J();
      if (grayColorize || objJ20 == empty) {
        objJ20 = new RendererSupplier(itemManager, 5);
        composer.c0(objJ20);
      }
      ValueSupplier2 supplier3 = (ValueSupplier2) objJ20;
      boolean waveAfterTouch = composer.h(itemManager);
      Object objJ21 = composer.J();
      if (waveAfterTouch || objJ21 == empty) {
        objJ21 = new LiquidGlassAnimator(itemManager, 4);
        composer.c0(objJ21);
      }
      Function1 animator = (Function1) objJ21;
      boolean heightFrameForElevation = composer.h(itemManager);
      Object objJ22 = composer.J();
      if (heightFrameForElevation || objJ22 == empty) {
        objJ22 = new LiquidGlassAnimator(itemManager, 5);
        composer.c0(objJ22);
      }
      Modifier costMap = ImageUtils.withGestures(passControlToParent2, opticsProvider, supplier, shaderColor, supplier1, supplier2, supplier3, animator, (Function1) objJ22, 2944);
      float point = 56.0f;
      // Each item takes 1/itemCount of the row width, for example 0.25 for four items.
      Modifier lineMaterial = SvgPathParser.fillWidth(SvgPathParser.fixedHeight(costMap, point), 1.0f / countAsFloat);
      ModifierBox.render(lineMaterial, composer, 0);
    }
    return Unit.INSTANCE;
  }
}
