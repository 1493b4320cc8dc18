/*
 * Wraps a non-null Java Class and answers Kotlin-style name and instance queries about it.
 * getQualifiedName and getSimpleName pick a name by class kind: anonymous classes get none, arrays
 * are named from their component type, and other classes first try ModifierUtils' Kotlin-name
 * lookups before falling back to Java's own names. A static map built once at class load ties each
 * of Function0 through Function22 to its arity, which isInstanceOf uses to test function values.
 * Equality and hashing both go through DatabaseQueries.getJavaObjectType, so they agree with each
 * other.
 */
package unnamed;

import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.functions.Function7;
import kotlin.jvm.functions.Function8;
import kotlin.jvm.functions.Function9;
import kotlin.jvm.functions.Function10;
import kotlin.jvm.functions.Function11;
import kotlin.jvm.functions.Function12;
import kotlin.jvm.functions.Function13;
import kotlin.jvm.functions.Function14;
import kotlin.jvm.functions.Function15;
import kotlin.jvm.functions.Function16;
import kotlin.jvm.functions.Function17;
import kotlin.jvm.functions.Function18;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function19;
import kotlin.jvm.functions.Function20;
import kotlin.jvm.functions.Function21;
import kotlin.jvm.functions.Function22;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.text.StringsKt;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

/**
 * Wraps a Java class and answers name and instance queries about it without Kotlin reflection.
 */
@SuppressWarnings("unchecked, rawtypes")
public final class ClassReference implements KClassMarker, ClassBasedDeclarationContainer {
    public final Class jClass;

    public ClassReference(final Class jClass) {
        // A null class fails here with NullPointerException, so every method below can rely on
        // jClass being set.
        Objects.requireNonNull(jClass);
        this.jClass = jClass;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    public final String getQualifiedName() {
        // Qualified name isn't available for local or anonymous classes
        final Class<?> jClass = this.jClass;
        Objects.requireNonNull(jClass);
        if (jClass.isAnonymousClass() || jClass.isLocalClass()) {
            return null;
        }
        else if (jClass.isArray()) {
            // Arrays are named from their component: a primitive component whose name
            // ModifierUtils.findKotlinName maps gets "Array" appended, while object components and
            // unmapped primitives fall back to kotlin.Array, so String[] and Object[] report the
            // same name.
            final Class<?> componentType = jClass.getComponentType();
            final String name;
            if (componentType.isPrimitive() &&
                (name = ModifierUtils.findKotlinName(componentType.getName())) != null) {
                return name.concat("Array");
            }
            return "kotlin.Array";
        }
        final String name = ModifierUtils.findKotlinName(jClass.getName());
        // Other classes use the Kotlin-side name when findKotlinName knows the Java name,
        // otherwise Java's canonical name.
        return name != null ? name : jClass.getCanonicalName();
    }

    public final String getSimpleName() {
        // Simple name isn't available for anonymous classes
        final Class<?> jClass = this.jClass;
        Objects.requireNonNull(jClass);
        if (jClass.isAnonymousClass()) {
            return null;
        }
        else if (jClass.isLocalClass()) {
            // A local class's simple name is cut after the enclosing method's or constructor's
            // name plus '$', so "run$Helper" inside method run gives "Helper", and a name without
            // that prefix is returned whole.
            final String simpleName = jClass.getSimpleName();
            final Method enclosingMethod = jClass.getEnclosingMethod();
            if (enclosingMethod != null) {
                return StringsKt.substringAfter(simpleName, enclosingMethod.getName() + "$", simpleName);
            }
            final Constructor enclosingConstructor = jClass.getEnclosingConstructor();
            if (enclosingConstructor != null) {
                return StringsKt.substringAfter(simpleName, enclosingConstructor.getName() + "$", simpleName);
            }
            // With no enclosing method or constructor, everything after the first '$' is kept, so
            // "A$B" yields "B"; a name with no '$' is returned as is.
            final int dollarIndex = StringsKt.indexOf(simpleName, '$', 0, false);
            if (dollarIndex == -1) {
                return simpleName;
            }
            return simpleName.substring(dollarIndex + 1, simpleName.length());
        }
        else if (jClass.isArray()) {
            final Class<?> componentType = jClass.getComponentType();
            final String name;
            if (componentType.isPrimitive() &&
                (name = ModifierUtils.findKotlinSimpleName(componentType.getName())) != null) {
                // Mirrors getQualifiedName's array rule with simple names, so object arrays report
                // plain "Array".
                return name.concat("Array");
            }
            return "Array";
        }
        final String name = ModifierUtils.findKotlinSimpleName(jClass.getName());
        return name != null ? name : jClass.getSimpleName();
    }

    public final boolean isInstanceOf(final Object value) {
        final Class jClass = this.jClass;
        Objects.requireNonNull(jClass);
        Objects.requireNonNull(primitiveWrapperIds);
        // Keys of primitiveWrapperIds are Function0 to Function22, each mapped to its own arity;
        // for Function2 the lookup gives 2 and the answer is whether value is a function of arity
        // 2.
        final Integer primitiveIdObj = (Integer) primitiveWrapperIds.get(jClass);
        if (primitiveIdObj != null) {
            return TypeIntrinsics.isFunctionOfArity(value, primitiveIdObj.intValue());
        }
        // Class.isInstance is false for every object when called on a primitive class, so
        // primitives are tested against the class DatabaseQueries.getJavaObjectType returns for
        // their Kotlin class instead.
        return (jClass.isPrimitive() ?
                DatabaseQueries.getJavaObjectType(ReflectionHolder.createKotlinClass(jClass)) :
                jClass).isInstance(value);
    }

    @Override
    public final boolean equals(final Object other) {
        // Only another ClassReference can be equal; both sides are compared after
        // DatabaseQueries.getJavaObjectType, the same value hashCode uses, so equal references
        // hash alike.
        return other instanceof ClassReference &&
               DatabaseQueries.getJavaObjectType(this).equals(
               DatabaseQueries.getJavaObjectType((KClassMarker) other));
    }

    @Override
    public final int hashCode() {
        return DatabaseQueries.getJavaObjectType(this).hashCode();
    }

    @Override
    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }

    static {
        // The 23 function interfaces are listed in arity order, because the map built below stores
        // each one's list position as its arity.
        Iterable kotlinFunctionImplClasses =
                ArraysKt.asList(new Class[]{Function0.class,
                                   Function1.class,
                                   Function2.class,
                                   Function3.class,
                                   Function4.class,
                                   Function5.class,
                                   Function6.class,
                                   Function7.class,
                                   Function8.class,
                                   Function9.class,
                                   Function10.class,
                                   Function11.class,
                                   Function12.class,
                                   Function13.class,
                                   Function14.class,
                                   Function15.class,
                                   Function16.class,
                                   Function17.class,
                                   Function18.class,
                                   Function19.class,
                                   Function20.class,
                                   Function21.class,
                                   Function22.class});

        // Each class is paired with its position in the list
        final ArrayList pairs =
                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(kotlinFunctionImplClasses, 10));
        int index = 0;
        for (Object element : kotlinFunctionImplClasses) {
            int nextIndex = index + 1;
            // Guards the running index against int overflow; CollectionsKt.throwIndexOverflow
            // throws, so no pair is ever added with a negative index.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            pairs.add(new Pair((Class) element, Integer.valueOf(index)));
            index = nextIndex;
        }

        // The map from interface class to Integer arity is assigned here, so isInstanceOf can rely
        // on it after class initialization.
        primitiveWrapperIds = MapsKt.toMap(pairs);
    }

    public static final Map primitiveWrapperIds;
}
