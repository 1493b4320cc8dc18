/*
 * Provides the Kotlin reflection factory: the full ReflectionFactoryImpl when it can be loaded and
 * instantiated, otherwise the basic ReflectionFactory. createKotlinClass wraps a Java class in a
 * ClassReference without using the factory.
 */
package unnamed;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.ReflectionFactory;

public abstract class ReflectionHolder {

    public static final ReflectionFactory factory;

    static {
        ReflectionFactory instance = null;
        try {
            instance = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException
                 | ClassNotFoundException
                 | InstantiationException
                 | IllegalAccessException ignored) { }
        factory = instance != null ? instance : new ReflectionFactory();
    }

    public static ClassReference createKotlinClass(Class jClass) {
        return new ClassReference(jClass);
    }
}
