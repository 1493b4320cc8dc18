package unnamed;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

/**
 * A reference to a callable (kotlin.jvm.internal.CallableReference): its bound receiver, the class
 * that declares it, its name and JVM signature. Without kotlin-reflect the reference is its own
 * reflected form.
 */
public abstract class AbstractCallableReference implements KPropertyReflection {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;
    public KPropertyReflection reflectedCache;

    public AbstractCallableReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    /**
     * The Kotlin package (for a top-level callable) or class that declares the callable.
     */
    public KDeclarationContainer getOwner() {
        if (this.owner == null) {
            return null;
        }
        return this.isTopLevel ? Reflection.getOrCreateKotlinPackage(this.owner) : Reflection.getOrCreateKotlinClass(this.owner);
    }

    /**
     * The reflected form; without kotlin-reflect on the class path that is this reference itself.
     */
    public KPropertyReflection computeReflected() {
        return this;
    }

    /**
     * The Kotlin property this reference stands for.
     */
    public KPropertyReflection toKotlinProperty() {
        return computeReflected();
    }
}
