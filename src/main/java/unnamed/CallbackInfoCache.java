package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * What the lifecycle library learned about observer classes that declare their callbacks with
 * OnLifecycleEvent (its ClassesInfoCache): whether a class has such methods, and for each class
 * its callback methods with the event that calls them.
 */
public final class CallbackInfoCache {
    public static final CallbackInfoCache INSTANCE = new CallbackInfoCache();

    /** Class to Boolean: whether the class declares annotated callback methods. */
    public final HashMap hasLifecycleMethods = new HashMap();
    /** Class to a HashMap of Method to the Lifecycle.Event it handles. */
    public final HashMap callbackMap = new HashMap();

    /**
     * Collects the annotated methods of the class: a callback takes no argument, the owner, or the
     * owner and the event (the last only for ON_ANY); anything else is an error of the observer.
     */
    public HashMap createInfo(Class klass, Method[] methods) {
        HashMap handlers = new HashMap();
        for (Method method : methods) {
            OnLifecycleEvent annotation = method.getAnnotation(OnLifecycleEvent.class);
            if (annotation == null) {
                continue;
            }
            Class[] params = method.getParameterTypes();
            if (params.length > 0 && !params[0].isAssignableFrom(LifecycleOwner.class)) {
                throw new IllegalArgumentException("invalid parameter type. Must be one and instanceof LifecycleOwner");
            }
            Lifecycle.Event event = annotation.value();
            if (params.length > 1) {
                if (!Lifecycle.Event.class.isAssignableFrom(params[1])) {
                    throw new IllegalArgumentException("invalid parameter type. second arg must be an event");
                }
                if (event != Lifecycle.Event.ON_ANY) {
                    throw new IllegalArgumentException("Second arg is supported only for ON_ANY value");
                }
            }
            if (params.length > 2) {
                throw new IllegalArgumentException("cannot have more than 2 params");
            }
            method.setAccessible(true);
            handlers.put(method, event);
        }
        callbackMap.put(klass, handlers);
        hasLifecycleMethods.put(klass, !handlers.isEmpty());
        return handlers;
    }
}
