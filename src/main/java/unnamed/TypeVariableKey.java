/*
 * Wraps a non-null TypeVariable as a map or set key: keys are equal when their variables share a
 * generic declaration and name, and the hash is built from the same two values, so equal keys hash
 * alike.
 */
package unnamed;

import java.lang.reflect.TypeVariable;
import java.util.Objects;

public final class TypeVariableKey {
    public final TypeVariable variable;

    public TypeVariableKey(final TypeVariable variable) {
        this.variable = Objects.requireNonNull(variable);
    }

    /**
     * A null otherVariable throws NullPointerException.
     */
    public final boolean matches(final TypeVariable otherVariable) {
        final TypeVariable variable = this.variable;
        return variable.getGenericDeclaration().equals(otherVariable.getGenericDeclaration()) &&
               variable.getName().equals(otherVariable.getName());
    }

    @Override
    public final boolean equals(final Object other) {
        return other instanceof TypeVariableKey && this.matches(((TypeVariableKey) other).variable);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(new Object[] { this.variable.getGenericDeclaration(), this.variable.getName() });
    }

    @Override
    public final String toString() {
        return this.variable.toString();
    }
}
