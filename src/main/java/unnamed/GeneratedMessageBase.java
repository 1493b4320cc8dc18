package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the app's generated protobuf-lite messages (GeneratedMessageLite): the default instance
 * of each message class, the mutable flag, the unknown fields kept from parsing, and
 * dynamicMethod, through which a message class answers the runtime (1 memoized isInitialized,
 * 3 its RawMessageInfo, 4 a new mutable instance, 5 a new builder, 6 its default instance). A
 * message's known fields are written by its schema; what this base writes and sizes on its own
 * are the unknown fields.
 */
public abstract class GeneratedMessageBase implements Cloneable {
    private static final ConcurrentHashMap DEFAULT_INSTANCES = new ConcurrentHashMap();

    public UnknownFieldSet unknownFields = UnknownFieldSet.EMPTY;
    public boolean mutable = true;

    public abstract Object dynamicMethod(int method);

    public static void registerDefaultInstance(Class messageClass, GeneratedMessageBase defaultInstance) {
        defaultInstance.makeImmutable();
        DEFAULT_INSTANCES.put(messageClass, defaultInstance);
    }

    /** The default instance of a message class, loading the class when it has not registered yet. */
    public static GeneratedMessageBase defaultInstanceOf(Class messageClass) {
        GeneratedMessageBase instance = (GeneratedMessageBase) DEFAULT_INSTANCES.get(messageClass);
        if (instance == null) {
            try {
                Class.forName(messageClass.getName(), true, messageClass.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Class initialization cannot fail.", e);
            }
            instance = (GeneratedMessageBase) DEFAULT_INSTANCES.get(messageClass);
        }
        if (instance == null) {
            throw new IllegalStateException("Unable to get default instance for: " + messageClass.getName());
        }
        return instance;
    }

    /** Calls a getter of a message, passing on what the getter throws. */
    public static Object invokeGetter(Method method, Object message) {
        try {
            return method.invoke(message);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Couldn't use Java reflection to implement protocol message reflection.", e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException("Unexpected exception thrown by generated accessor method.", cause);
        }
    }

    public Object createBuilder() {
        return dynamicMethod(5);
    }

    public GeneratedMessageBase newEmptyInstance() {
        return (GeneratedMessageBase) dynamicMethod(4);
    }

    public boolean isMutable() {
        return mutable;
    }

    public void makeImmutable() {
        mutable = false;
        unknownFields.makeImmutable();
    }

    /** A mutable copy holding the same field values (what a builder edits before building). */
    public GeneratedMessageBase mutableCopy() {
        try {
            GeneratedMessageBase copy = (GeneratedMessageBase) super.clone();
            copy.mutable = true;
            copy.unknownFields = UnknownFieldSet.mutableCopyOf(UnknownFieldSet.EMPTY, unknownFields);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The size of what this base writes: the unknown fields. */
    public int getSerializedSize(Object schema) {
        return unknownFields.getSerializedSize();
    }

    public void writeTo(ProtoWriter writer) throws java.io.IOException {
        unknownFields.writeTo(writer);
    }
}
