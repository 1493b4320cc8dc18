package unnamed;

import java.lang.reflect.Type;

/**
 * How Guava writes the name of a type for the running Java version (its Types.JavaVersion,
 * obfuscated): convert gives the name as Java 8 and later print it (Type.getTypeName), e.g.
 * "java.util.List<java.lang.String>".
 */
public class TypesJavaVersion {
    public String convert(Type type) {
        return type.getTypeName();
    }
}
