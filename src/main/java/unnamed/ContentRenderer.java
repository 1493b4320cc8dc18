package unnamed;

import android.graphics.Typeface;
import android.text.Spannable;

import java.util.List;

public final class ContentRenderer implements TriFunction {
  public final int kind;
  public final Object value;
  public final Provider function;

  public ContentRenderer(Object value, Provider function, int kind) {
    this.kind = kind;
    this.value = value;
    this.function = function;
  }

  @Override
  public final Object invoke(Object self, Object result, Object direction) {
    switch (kind) {
      // Renders one item per list entry
case 0:
    {
        List list = (List) value;
        IndexCallback function1 = (IndexCallback) function;
        LayoutScope scope = (LayoutScope) self;
        ComposeEmitter composer = (ComposeEmitter) result;
        int changed = (Integer) direction;

        // Scope bits unset: record whether the scope changed (4) or not (2).
        if ((changed & 6) == 0) {
          changed |= composer.changed(scope) ? 4 : 2;
        }
        // Skips the whole list when nothing changed and skipping is allowed.
        if (composer.shouldExecute(changed & 1, (changed & 19) != 18)) {
          int index = 0;
          for (Object obj3 : list) {
            int index2 = index + 1;
            // Guards against the index overflowing past Integer.MAX_VALUE.
            if (index < 0) {
              RuntimeChecks.throwIndexOverflow();
              throw null;
            }
            NamedValue2 namedValue = (NamedValue2) obj3;
            ComposeRenderer renderer = ComposeRenderer.INSTANCE;
            // The index callback is rebuilt only when the function or index changed; otherwise the
            // remembered one is reused.
            boolean invalid = composer.changed(function1) | composer.changedInt(index);
            Object remembered = composer.rememberedValue();
            if (invalid || remembered == ComposerSentinel.EMPTY) {
              remembered = new IntArgInvoker(function1, index);
              composer.updateRememberedValue(remembered);
            }
            renderer.renderItem(
                scope,
                (ValueSupplier2) remembered,
                ComposableLambdas.lambdaInstance(-1749257890, new DispatchFunction(1, namedValue), composer),
                composer,
                (changed & 0xe) | 0xd80);
            index = index2;
          }
        } else {
          composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }
default:
    {
        Spannable spannable = (Spannable) value;
        SpanCallbackHolder maVar = (SpanCallbackHolder) function;
        SpanStyleSpec spanStyle = (SpanStyleSpec) self;
        int start = (Integer) result;
        int end = (Integer) direction;

        FontFamilySpec fontFamily = spanStyle.fontFamily;
        FontWeightSpec fontWeight = spanStyle.fontWeight;
        // Defaults: normal weight, style 0, and synthesis 65535 when the span leaves them unset.
        if (fontWeight == null) fontWeight = FontWeightSpec.NORMAL;

        FontStyleSpec fontStyle = spanStyle.fontStyle;
        int styleInt = fontStyle != null ? fontStyle.value : 0;

        FontSynthesisSpec fontSyntheticBold = spanStyle.fontSynthesis;
        int stretchInt = fontSyntheticBold != null ? fontSyntheticBold.value : 65535;

        TextIntrinsics accessorRegistry = (TextIntrinsics) maVar.target;

        TypefaceValue typefaceAsyncValue =
                ((FontResolver) accessorRegistry.fontResolver).resolve(fontFamily, fontWeight, styleInt, stretchInt);

        Typeface typeface;
        if (!(typefaceAsyncValue instanceof TypefaceValue)) {
            MatchHolder matchHolder1 = new MatchHolder(typefaceAsyncValue, accessorRegistry.typefaceTracker);
            accessorRegistry.typefaceTracker = matchHolder1;
            Object a = matchHolder1.resolvedValue;
            typeface = (Typeface) a;
        } else {
            Object cast = typefaceAsyncValue.value;
            typeface = (Typeface) cast;
        }

        // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not given this typeface.
        spannable.setSpan(
                new CustomSpan(1, typeface),
                start,
                end,
                33
        );

        return UnitValue.INSTANCE;
    }
    }
  }
}
