/*
 * Acts as a three-argument callback whose behaviour is picked by kind. Kind 0 lays out a row of
 * list items inside a composition, and any other kind puts a resolved typeface span on part of a
 * Spannable. value and function hold either the list and the item callback, or the spannable and
 * the holder of the text resources. invoke casts them, and its own three arguments, according to
 * kind.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Spannable;

import android.text.Spanned;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontStyle;
import androidx.compose.ui.text.font.FontSynthesis;
import androidx.compose.ui.text.font.FontWeight;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class ContentRenderer implements Function3 {
  /**
   * 0 selects the list rendering; every other value selects the span path.
   */
  public final int kind;
  public final Object value;
  public final Object function;

  public ContentRenderer(Object value, Object function, int kind) {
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
        Function1 function1 = (Function1) function;
        RowScope scope = (RowScope) self;
        ComposerImpl composer = (ComposerImpl) result;
        int changed = (Integer) direction;

        // When the caller's change bits for the scope (mask 6) are unset, the composer decides: 4
        // marks the scope changed, 2 marks it unchanged.
        if ((changed & 6) == 0) {
          changed |= composer.changed(scope) ? 4 : 2;
        }
        // The body runs unless the bits under mask 19 read exactly 18; in that case the group is
        // skipped below.
        if (composer.shouldExecute(changed & 1, (changed & 19) != 18)) {
          int index = 0;
          for (Object obj3 : list) {
            int index2 = index + 1;
            // Guards against the index wrapping past Integer.MAX_VALUE on a very long list.
            if (index < 0) {
              CollectionsKt.throwIndexOverflow();
              throw null;
            }
            NamedValue2 namedValue = (NamedValue2) obj3;
            ComposeRenderer renderer = ComposeRenderer.INSTANCE;
            // The click invoker is rebuilt only when the callback or this item's index changed, or
            // when nothing was stored yet; e.g. the item at index 3 keeps its invoker across
            // recompositions while function1 stays the same.
            boolean invalid = composer.changed(function1) | composer.changedInt(index);
            Object remembered = composer.rememberedValue();
            if (invalid || remembered == EmptySlotSentinel.EMPTY) {
              remembered = new IntArgInvoker(function1, index);
              composer.updateRememberedValue(remembered);
            }
            // Forwards the caller's change bits under mask 0xe, combined with the constant 0xd80.
            renderer.renderItem(
                scope,
                (ValueSupplier2) remembered,
                LambdaFactory.lambdaInstance(-1749257890, new DispatchFunction(1, namedValue), composer),
                composer,
                (changed & 0xe) | 0xd80);
            index = index2;
          }
        } else {
          composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
default:
    {
        Spannable spannable = (Spannable) value;
        SpanCallbackHolder maVar = (SpanCallbackHolder) function;
        SpanStyle spanStyle = (SpanStyle) self;
        int start = (Integer) result;
        int end = (Integer) direction;

        FontFamily fontFamily = spanStyle.fontFamily;
        FontWeight fontWeight = spanStyle.fontWeight;
        // Unset attributes get defaults before resolution: normal weight here, then style 0 and
        // synthesis 65535 below.
        if (fontWeight == null) fontWeight = FontWeightSpec.NORMAL;

        FontStyle fontStyle = spanStyle.fontStyle;
        int styleInt = fontStyle != null ? fontStyle.getValue() : 0;

        FontSynthesis fontSyntheticBold = spanStyle.fontSynthesis;
        int stretchInt = fontSyntheticBold != null ? fontSyntheticBold.getValue() : 65535;

        TextIntrinsics accessorRegistry = (TextIntrinsics) maVar.target;

        TypefaceValue typefaceAsyncValue =
                ((FontResolver) accessorRegistry.fontResolver).resolve(fontFamily, fontWeight, styleInt, stretchInt);

        Typeface typeface;
        // Any other result is wrapped in a MatchHolder chained to the previous tracker and stored
        // as the new tracker, and its resolved value becomes the typeface.
        if (!(typefaceAsyncValue instanceof TypefaceValue)) {
            MatchHolder matchHolder1 = new MatchHolder(typefaceAsyncValue, accessorRegistry.typefaceTracker);
            accessorRegistry.typefaceTracker = matchHolder1;
            Object a = matchHolder1.resolvedValue;
            typeface = (Typeface) a;
        } else {
            Object cast = typefaceAsyncValue.value;
            typeface = (Typeface) cast;
        }

        // Text typed at either edge is not given this typeface.
        spannable.setSpan(
                new CustomSpan(1, typeface),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return Unit.INSTANCE;
    }
    }
  }
}
