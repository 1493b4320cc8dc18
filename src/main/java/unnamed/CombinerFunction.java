/*
 * Implements many small two-argument functions in one Function2 class, with kind choosing which
 * body invoke runs. Kinds 0 to 9 are folds and callbacks: joining strings with commas, merging or
 * adding coroutine context elements, counting, invoking a function, or returning Unit. Kinds 10 to
 * 28 and the default flatten text values into lists and scalars: annotated strings, links,
 * indents, shadows, text units, offsets, style attributes and annotation ranges. Nested parts go
 * to RendererUtils.encode with the receiver as the scope.
 */
package unnamed;

import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.LinkAnnotation;
import androidx.compose.ui.text.ParagraphStyle;
import androidx.compose.ui.text.SpanStyle;
import androidx.compose.ui.text.StringAnnotation;
import androidx.compose.ui.text.UrlAnnotation;
import androidx.compose.ui.text.VerbatimTtsAnnotation;
import androidx.compose.ui.text.font.FontStyle;
import androidx.compose.ui.text.font.FontSynthesis;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.intl.Locale;
import androidx.compose.ui.text.style.BaselineShift;
import androidx.compose.ui.text.style.TextDecoration;
import androidx.compose.ui.text.style.TextDirection;
import androidx.compose.ui.text.style.TextGeometricTransform;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.Unit;
import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import java.util.ArrayList;
import java.util.List;

public final class CombinerFunction implements Function2 {
	/**
	 * Chooses which body invoke runs; it cannot change after construction.
	 */
	public final int kind;
	
	public CombinerFunction(
			int kind) {
		this.kind = kind;
	}
	
	
	@Override
	public final Object invoke(Object receiver, Object element) {
		Unit unit = Unit.INSTANCE;
		switch (this.kind) {
			case 0: {
				String acc = (String)receiver;
				// Joins with ", " unless the accumulator is empty: "" and "a" give "a", then "a"
				// and "b" give "a, b".
				String var0 = acc.length() == 0 ? element.toString() : acc + ", " + element;
				return var0;
			}
			
			case 1: {
				CoroutineContext var1 = (CoroutineContext)receiver;
				ContextElement var2 = (ContextElement)element;
				
				CoroutineContext result = var2;
				
				CoroutineContext keyed = var1.minusKey(var2.getKey());
				final EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
				// When nothing else remains, the element alone is the result.
				if (keyed != emptyContext) {
					ContinuationInterceptor.Key typeKey = ContinuationInterceptor.Key;
					ContinuationInterceptor dispatcher =
							keyed.get(typeKey);
					// No interceptor is left, so the remainder and element are simply paired.
					if (dispatcher == null) {
						result = new CombinedContext(
								keyed,
								var2
						);
					} else {
						CoroutineContext mainDispatcher =
								keyed.minusKey(typeKey);
						// If only the interceptor remained, the result is element then
						// interceptor. Otherwise the rest and element are paired first and the
						// interceptor goes last.
						if (mainDispatcher == emptyContext) {
							result = new CombinedContext(
									result,
									dispatcher
							);
						} else {
							result = new CombinedContext(
									new CombinedContext(
											mainDispatcher,
											var2
									),
									dispatcher
							);
						}
					}
				}
				
				return result;
			}
			
			case 2: {
				// Returns the accumulator unchanged and ignores element.
				Boolean acc = (Boolean)receiver;
				return acc;
			}
			
			// Cases 3 and 4 both add the element to the context with plus.
			case 3:
				return ((CoroutineContext)receiver).plus((ContextElement)element);
			
			case 4:
				return ((CoroutineContext)receiver).plus((ContextElement)element);
			
			case 5: {
				Function1 handlerMethod = (Function1)element;
				// Calls the element function with the receiver as its argument and discards what
				// it returns.
				handlerMethod.invoke(receiver);
				
				return unit;
			}
			
			// Cases 6 and 8 ignore both arguments.
			case 6:
				return unit;
			
			case 7:
				// Ignores the receiver; only the cast is applied to element.
				return (OffsetValue)element;

      case 8:
         return unit;

      case 9: {
         int count = (Integer) receiver;
         // Counts calls: an accumulator of 2 yields 3, whatever element is.
         return count + 1;
      }

      case 10: {
         // Text comes first, then the annotations encoded through RendererUtils with the receiver
         // as scope.
         Object[] result = new Object[2];
         AbstractRenderer entityKey = (AbstractRenderer) receiver;
         AnnotatedString entityValue = (AnnotatedString) element;
         result[0] = entityValue.getText();
         result[1] = RendererUtils.encode(entityValue.getAnnotations$ui_text(), RendererUtils.ANNOTATION_LIST_ENCODER, entityKey);
         return CollectionsKt.listOf(result);
      }

      case 11:
         return ((BaselineShift) element).getMultiplier();

      case 12: {
         Float[] floatResult = new Float[2];
         TextGeometricTransform transform = (TextGeometricTransform) element;
         // The order is scaleX, then skewX.
         floatResult[0] = transform.getScaleX();
         floatResult[1] = transform.getSkewX();
         return CollectionsKt.listOf(floatResult);
      }

      case 13: {
         Object[] indentList = new Object[2];
         AbstractRenderer indentKey = (AbstractRenderer) receiver;
         IndentSpec indent = (IndentSpec) element;
         // The first-line and rest-line indents are each rewrapped as TextUnitValue and encoded
         // with the same encoder.
         long indentValue = indent.firstLine;
         TextUnitValue firstIndent = new TextUnitValue(indentValue);
         Function2 unitEncoder = RendererUtils.TEXT_UNIT_ENCODER;
         indentList[0] = RendererUtils.encode(firstIndent, unitEncoder, indentKey);
         long secondIndent = indent.restLine;
         indentList[1] = RendererUtils.encode(new TextUnitValue(secondIndent), unitEncoder, indentKey);
         return CollectionsKt.listOf(indentList);
      }

      case 14:
         return ((FontWeight) element).getWeight();

      case 15: {
         Object[] linkList = new Object[2];
         AbstractRenderer linkKey = (AbstractRenderer) receiver;
         LinkAnnotation.Url linkValue = (LinkAnnotation.Url) element;
         linkList[0] = linkValue.getUrl();
         linkList[1] = RendererUtils.encode(linkValue.getStyles(), RendererUtils.LINK_STYLES_ENCODER, linkKey);
         return CollectionsKt.listOf(linkList);
      }

      case 16:
         return ((ValueHolder) element).value;

      case 17: {
         AbstractRenderer itemKey = (AbstractRenderer) receiver;
         List items = (List) element;
         // The list is presized to the input, and ranges keep their order.
         ArrayList itemList = new ArrayList(items.size());
         int itemSize = items.size();
         for (int i = 0; i < itemSize; i++) {
            itemList.add(RendererUtils.encode((AnnotatedString.Range) items.get(i), RendererUtils.ANNOTATION_RANGE_ENCODER, itemKey));
         }
         return itemList;
      }

      case 18: {
         Integer[] integerResult = new Integer[2];
         PackedRange range = (PackedRange) element;
         // Splits the 64-bit packed value into its upper and lower 32-bit halves: (3L << 32) | 7
         // gives [3, 7].
         integerResult[0] = (int) (range.packedValue >> 32);
         integerResult[1] = (int) (range.packedValue & 4294967295L);
         return CollectionsKt.listOf(integerResult);
      }

      case 19: {
         Object[] textList = new Object[3];
         AbstractRenderer textKey = (AbstractRenderer) receiver;
         ShadowSpec textValue = (ShadowSpec) element;
         long textCode = textValue.color;
         textList[0] = RendererUtils.encode(new ColorValue(textCode), RendererUtils.COLOR_ENCODER, textKey);
         long textSize = textValue.offset;
         textList[1] = RendererUtils.encode(new OffsetValue(textSize), RendererUtils.OFFSET_ENCODER, textKey);
         // blurRadius is stored as is, while color and offset go through their encoders.
         textList[2] = textValue.blurRadius;
         return CollectionsKt.listOf(textList);
      }

      case 20:
         return ((TextDecoration) element).getMask();

      case 21:
         return ((TextDirection) element).getValue();

      case 22:
         return ((Locale) element).toLanguageTag();

      case 23:
         return ((FontStyle) element).getValue();

      case 24:
         return ((FontSynthesis) element).getValue();

      case 25: {
         AbstractRenderer renderer = (AbstractRenderer) receiver;
         TextUnitValue textUnit = (TextUnitValue) element;
         Object encoded;
         // A text unit equal to UNSPECIFIED is written as false instead of a list. Other units
         // become [value, encoded unit kind].
         if (textUnit != null && TextUnitValue.isSame(textUnit.packedValue, TextUnitValue.UNSPECIFIED)) {
            encoded = Boolean.FALSE;
         } else {
            Object[] unitList = new Object[2];
            unitList[0] = TextUnitValue.getValue(textUnit.packedValue);
            long unitType = TextUnitValue.getType(textUnit.packedValue);
            unitList[1] = RendererUtils.encode(new TextUnitKind(unitType), RendererUtils.TEXT_UNIT_TYPE_ENCODER, renderer);
            encoded = CollectionsKt.listOf(unitList);
         }
         return encoded;
      }

      case 26: {
         Object[] clickableList = new Object[2];
         AbstractRenderer clickableKey = (AbstractRenderer) receiver;
         LinkAnnotation.Clickable clickableValue = (LinkAnnotation.Clickable) element;
         clickableList[0] = clickableValue.getTag();
         clickableList[1] = RendererUtils.encode(clickableValue.getStyles(), RendererUtils.LINK_STYLES_ENCODER, clickableKey);
         return CollectionsKt.listOf(clickableList);
      }

      case 27: {
         long baselineResult = ((TextUnitKind) element).packedValue;
         // A kind of 8589934592 (2 << 32) maps to 0, 4294967296 (1 << 32) maps to 1, and any other
         // kind maps to false.
         return TextUnitKind.isSame(baselineResult, 8589934592L) ? Integer.valueOf(0)
                 : TextUnitKind.isSame(baselineResult, 4294967296L) ? (Object) Integer.valueOf(1) : Boolean.FALSE;
      }

      case 28: {
         OffsetValue offsetValue = (OffsetValue) element;
         // A packed value equal to 9205357640488583168 is written as false. Any other offset
         // becomes two floats built from the raw bits of its upper and lower 32-bit halves.
         return (offsetValue != null && OffsetValue.isSame(offsetValue.packedValue, 9205357640488583168L)) ? Boolean.FALSE
                 : CollectionsKt.listOf(new Float[]{Float.valueOf(Float.intBitsToFloat((int) (offsetValue.packedValue >> 32))), Float.valueOf(Float.intBitsToFloat((int) (offsetValue.packedValue & 4294967295L)))});
      }

      default: {
         // Each annotation range becomes [type, encoded item, start, end, tag]. The item's class,
         // tested in this order, picks the type and the encoder.
         AbstractRenderer scope = (AbstractRenderer) receiver;
         Object encodable = ((AnnotatedString.Range) element).getItem();
         if (encodable instanceof ParagraphStyle) {
            return CollectionsKt.listOf(AnnotationType.Paragraph, RendererUtils.encode((ParagraphStyle) encodable, RendererUtils.PARAGRAPH_STYLE_ENCODER, scope), ((AnnotatedString.Range) element).getStart(), ((AnnotatedString.Range) element).getEnd(), ((AnnotatedString.Range) element).getTag());
         }
         if (encodable instanceof SpanStyle) {
            return CollectionsKt.listOf(AnnotationType.Span, RendererUtils.encode((SpanStyle) encodable, RendererUtils.SPAN_STYLE_ENCODER, scope), ((AnnotatedString.Range) element).getStart(), ((AnnotatedString.Range) element).getEnd(), ((AnnotatedString.Range) element).getTag());
         }
         if (encodable instanceof VerbatimTtsAnnotation) {
            return CollectionsKt.listOf(AnnotationType.VerbatimTts, RendererUtils.encode((VerbatimTtsAnnotation) encodable, RendererUtils.VERBATIM_TTS_ENCODER, scope), ((AnnotatedString.Range) element).getStart(), ((AnnotatedString.Range) element).getEnd(), ((AnnotatedString.Range) element).getTag());
         }
         if (encodable instanceof UrlAnnotation) {
            return CollectionsKt.listOf(AnnotationType.Url, RendererUtils.encode((UrlAnnotation) encodable, RendererUtils.URL_ENCODER, scope), ((AnnotatedString.Range) element).getStart(), ((AnnotatedString.Range) element).getEnd(), ((AnnotatedString.Range) element).getTag());
         }
         if (encodable instanceof LinkAnnotation.Url) {
            return CollectionsKt.listOf(AnnotationType.Link, RendererUtils.encode((LinkAnnotation.Url) encodable, RendererUtils.LINK_ENCODER, scope), ((AnnotatedString.Range) element).getStart(), ((AnnotatedString.Range) element).getEnd(), ((AnnotatedString.Range) element).getTag());
         }
         if (encodable instanceof LinkAnnotation.Clickable) {
            return CollectionsKt.listOf(AnnotationType.Clickable, RendererUtils.encode((LinkAnnotation.Clickable) encodable, RendererUtils.CLICKABLE_ENCODER, scope), ((AnnotatedString.Range) element).getStart(), ((AnnotatedString.Range) element).getEnd(), ((AnnotatedString.Range) element).getTag());
         }
         if (encodable instanceof StringAnnotation) {
            // String annotations keep their raw value and use no encoder.
            return CollectionsKt.listOf(AnnotationType.String, ((StringAnnotation) encodable).getValue(), ((AnnotatedString.Range) element).getStart(), ((AnnotatedString.Range) element).getEnd(), ((AnnotatedString.Range) element).getTag());
         }
         // Any other item class goes to ThrowingHelpers.throwUnsupported; the null return is
         // reached only if that call returns.
         ThrowingHelpers.throwUnsupported();
         return null;
      }
		}
	}
}
