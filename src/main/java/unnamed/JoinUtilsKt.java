/*
 * Joins list elements into one string with a separator and an optional transform, and offers a
 * helper that always throws UnsupportedOperationException.
 */
package unnamed;

import java.util.List;
import kotlin.jvm.functions.Function1;

public abstract class JoinUtilsKt {
    // defaultsMask: bit 0 selects the default separator, bit 5 drops the transform
    public static String joinToString(List receiver, String separator, Function1 transform, int defaultsMask) {
        
        if ((defaultsMask & 1) != 0) {
            separator = ", ";
        }

		if ((defaultsMask & 0x20) != 0) {
			transform = null;
		}
		StringBuilder buffer = new StringBuilder();
		buffer.append("");
		int count = 0;
		// Size is read once, so the list must not change length while the loop runs.
		int size = receiver.size();

		for (int index = 0; index < size; index++) {
			Object element = receiver.get(index);
			++count;
			// The separator goes before every element after the first. With the default, [a, b, c]
			// gives "a, b, c", and an empty list gives an empty string.
			if (count > 1) {
				buffer.append(separator);
			}

			// A transform must return a CharSequence, or the cast throws.
			if (transform != null) {
				CharSequence transformed = (CharSequence) transform.invoke(element);
				buffer.append(transformed);
			} else if (!(element instanceof CharSequence) && (element != null)) {
				if (element instanceof Character) {
					buffer.append(((Character) element).charValue());
				} else {
					String str = String.valueOf(element);
					buffer.append(str);
				}
			} else {
				CharSequence sequence = (CharSequence) element;
				buffer.append(sequence);
			}
		}
		buffer.append("");
		return buffer.toString();
	}

	/**
	 * Never returns normally.
	 */
	public static final void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }
}
