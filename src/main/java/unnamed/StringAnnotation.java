/*
 * Wraps one string as a Compose text annotation with value-based equality, so two instances
 * holding equal strings are equal and hash alike.
 */
package unnamed;

import androidx.compose.ui.text.AnnotatedString;

public final class StringAnnotation implements AnnotatedString.Annotation {
    public final String value;

    public StringAnnotation(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        // Both equals and hashCode call methods on this.value, so a null value throws
        // NullPointerException.
        return (other instanceof StringAnnotation) && this.value.equals(((StringAnnotation) other).value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return "StringAnnotation(value=" + this.value + ')';
    }
}
