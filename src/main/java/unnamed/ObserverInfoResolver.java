/*
 * Classifies LifecycleObserver classes and caches the answer per class in kindCache. Kind 2 means
 * adapterCache holds a list of adapter constructors for the class; kind 1 means it holds none. A
 * class is kind 2 when a matching _LifecycleAdapter class exists beside it. It is also kind 2 when
 * it has no @OnLifecycleEvent methods and at least one observer superclass or interface exists,
 * all of kind 2, whose lists are then merged. getCallbackKind recurses up the type hierarchy, and
 * createAdapter invokes one such constructor.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import kotlin.collections.CollectionsKt;

public abstract class ObserverInfoResolver {
    public static final HashMap kindCache = new HashMap();
    public static final HashMap adapterCache = new HashMap();

    /**
     * Always ends in an exception: a ClassCastException after the constructor returns, or a
     * RuntimeException wrapping a reflective failure, including one thrown by the constructor
     * itself.
     */
    public static void createAdapter(Constructor constructor, LifecycleObserver observer) {
        try {
            constructor.newInstance(observer);
            // The created instance can never be used as an adapter.
            throw new ClassCastException();
        } catch (InstantiationException instantiationException) {
            throw new RuntimeException(instantiationException);
        } catch (InvocationTargetException invocationTargetException) {
            throw new RuntimeException(invocationTargetException);
        } catch (IllegalAccessException illegalAccessException) {
            throw new RuntimeException(illegalAccessException);
        }
    }

    /**
     * Results are never removed from kindCache, so each class is inspected once. Both caches are
     * plain static HashMaps shared by every caller.
     */
    public static int getCallbackKind(Class klass) {
        Integer cached = (Integer) kindCache.get(klass);
        if (cached != null) {
            return cached;
        }
        String canonicalName = klass.getCanonicalName();
        int kind = 1;
        // getCanonicalName is null for anonymous and local classes, which therefore stay kind 1
        // without any lookup.
        if (canonicalName != null) {
            List adapters = null;
            Constructor constructor;
            try {
                Package classPackage = klass.getPackage();
                String className = klass.getCanonicalName();
                String packageName = classPackage != null ? classPackage.getName() : "";
                // Strips the package and its dot. For example, com.a.Outer.Inner in package com.a
                // becomes Outer.Inner, then Outer_Inner_LifecycleAdapter, loaded as
                // com.a.Outer_Inner_LifecycleAdapter.
                if (packageName.length() != 0) {
                    className = className.substring(packageName.length() + 1);
                }
                String adapterName = StringUtils.replace(className, ".", "_").concat("_LifecycleAdapter");
                // The adapter must declare a constructor taking exactly this class. A missing
                // adapter class just means there is none, but an adapter class without that
                // constructor fails with a RuntimeException.
                constructor = Class.forName(packageName.length() != 0 ? packageName + "." + adapterName : adapterName).getDeclaredConstructor(klass);
                if (!constructor.isAccessible()) {
                    constructor.setAccessible(true);
                }
            } catch (ClassNotFoundException classNotFoundException) {
                constructor = null;
            } catch (NoSuchMethodException noSuchMethodException) {
                throw new RuntimeException(noSuchMethodException);
            }
            if (constructor != null) {
                // A matching adapter class takes precedence over inherited ones: the list holds
                // only this constructor.
                adapterCache.put(klass, CollectionsKt.listOf(constructor));
                kind = 2;
            } else {
                CallbackInfoCache infoCache = CallbackInfoCache.INSTANCE;
                HashMap hasLifecycleMethods = infoCache.hasLifecycleMethods;
                Boolean known = (Boolean) hasLifecycleMethods.get(klass);
                boolean hasMethods;
                if (known == null) {
                    Method[] methods;
                    try {
                        // Reflection throws NoClassDefFoundError when a method signature uses a
                        // class unavailable at runtime; it is rethrown with an explanation.
                        methods = klass.getDeclaredMethods();
                    } catch (NoClassDefFoundError noClassDefFoundError) {
                        throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.",
                                noClassDefFoundError);
                    }
                    hasMethods = false;
                    // Stops at the first annotated method; createInfo receives the whole method
                    // array.
                    for (Method method : methods) {
                        if (method.getAnnotation(OnLifecycleEvent.class) != null) {
                            infoCache.createInfo(klass, methods);
                            hasMethods = true;
                            break;
                        }
                    }
                    if (!hasMethods) {
                        hasLifecycleMethods.put(klass, Boolean.FALSE);
                    }
                } else {
                    hasMethods = known;
                }
                // A class with annotated methods stays kind 1 and merges no inherited adapters.
                if (!hasMethods) {
                    Class superclass = klass.getSuperclass();
                    if (superclass != null && LifecycleObserver.class.isAssignableFrom(superclass)) {
                        // One kind-1 observer ancestor makes this class kind 1 too, and the result
                        // is cached before the early return.
                        if (getCallbackKind(superclass) == 1) {
                            kindCache.put(klass, kind);
                            return kind;
                        }
                        // Copied so that appending interface adapters below leaves the
                        // superclass's cached list untouched.
                        adapters = new ArrayList((Collection) adapterCache.get(superclass));
                    }
                    Class[] interfaces = klass.getInterfaces();
                    for (Class intrface : interfaces) {
                        if (intrface != null && LifecycleObserver.class.isAssignableFrom(intrface)) {
                            if (getCallbackKind(intrface) == 1) {
                                kindCache.put(klass, kind);
                                return kind;
                            }
                            if (adapters == null) {
                                adapters = new ArrayList();
                            }
                            // Kind 2 is only set right after an adapterCache entry is stored, so
                            // an interface that passed the check above always has a list here.
                            adapters.addAll((Collection) adapterCache.get(intrface));
                        }
                    }
                    // adapters stays null only when no superclass or interface is a
                    // LifecycleObserver, which leaves kind 1.
                    if (adapters != null) {
                        adapterCache.put(klass, adapters);
                        kind = 2;
                    }
                }
            }
        }
        kindCache.put(klass, kind);
        return kind;
    }
}
