/*
 * Models a property reference whose equality, hash and text come from its owner, name, receiver
 * and signature. A reflected form is obtained lazily through computeReflected and cached in
 * reflectedCache. equals and toString route through getReflected when the other object, or the
 * reflected form, is not this plain reference.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractPropertyReference extends AbstractCallableReference implements PropertyAccessor {
    public final boolean isBound;

    /**
     * Receiver, owner, name and signature go to the superclass in that order, with only the lowest
     * bit of flags passed on as its boolean: flags 3 gives true, flags 2 gives false.
     */
    public AbstractPropertyReference(int flags, Class owner, Object receiver, String name, String signature) {
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.isBound = false;
    }

    public final KPropertyReflection getReflected() {
        if (this.isBound) {
            return this;
        }
        // The reflected form is computed on the first call and reused on every later call.
        KPropertyReflection kPropertyReflection = this.reflectedCache;
        if (kPropertyReflection == null) {
            kPropertyReflection = computeReflected();
            this.reflectedCache = kPropertyReflection;
        }
        return kPropertyReflection;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof AbstractPropertyReference) {
            AbstractPropertyReference abstractPropertyReference = (AbstractPropertyReference) obj;
            if (getOwner().equals(abstractPropertyReference.getOwner()) && this.name.equals(abstractPropertyReference.name) && this.receiver.equals(abstractPropertyReference.receiver) && Intrinsics.areEqual(this.signature, abstractPropertyReference.signature)) {
                return true;
            }
        } else if (obj instanceof PropertyAccessor) {
            // Any other PropertyAccessor is compared against the reflected form, so a reflected
            // property can equal this reference.
            return obj.equals(getReflected());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The signature is left out of the hash, which still keeps equal references hashing alike.
        return this.receiver.hashCode() + StringFormatter.accumulateHash(this.name, getOwner().hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        KPropertyReflection reflected = getReflected();
        if (reflected != this) {
            return reflected.toString();
        }
        return WidgetHelper.concatBuilderStrings(new StringBuilder("property "), this.name, " (Kotlin reflection is not available)");
    }
}
