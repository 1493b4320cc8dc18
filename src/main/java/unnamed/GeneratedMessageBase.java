package unnamed;

import java.io.IOException;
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

    /**
     * Parses a message of the default instance's class from its wire form
     * (GeneratedMessageLite.parseFrom). The message info gives the fields in order, numbered from
     * 1 (its encoded string, which could say otherwise, is empty in the app's messages); a field
     * name followed by a message class is a repeated message field, filled by parsing each entry.
     * All other fields are kept as unknown fields. Malformed input throws IllegalArgumentException.
     */
    public static GeneratedMessageBase parseMessage(GeneratedMessageBase defaultInstance, byte[] data) {
        try {
            GeneratedMessageBase message = defaultInstance.newEmptyInstance();
            message.mergeFrom(androidx.health.platform.client.proto.CodedInputStream.newInstance(data));
            message.makeImmutable();
            // A built message's repeated fields are frozen with it.
            for (java.lang.reflect.Field field : message.getClass().getDeclaredFields()) {
                if (MessageList.class.isAssignableFrom(field.getType()) && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    ((MessageList) field.get(message)).makeImmutable();
                }
            }
            return message;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not parse " + defaultInstance.getClass().getName(), e);
        }
    }

    /** Reads fields until the end of the input (or of the group being read). */
    public void mergeFrom(androidx.health.platform.client.proto.CodedInputStream input)
            throws IOException, ReflectiveOperationException {
        RawMessageInfo info = (RawMessageInfo) dynamicMethod(3);
        Object[] objects = info != null && info.objects != null ? info.objects : new Object[0];
        java.util.List<String> fieldNames = new java.util.ArrayList<>();
        java.util.Map<String, Class> messageClasses = new java.util.HashMap<>();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof String) {
                fieldNames.add((String) objects[i]);
                if (i + 1 < objects.length && objects[i + 1] instanceof Class) {
                    messageClasses.put((String) objects[i], (Class) objects[i + 1]);
                }
            }
        }
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return;
            }
            int fieldNumber = tag >>> 3;
            int wireType = tag & 7;
            String fieldName = fieldNumber >= 1 && fieldNumber <= fieldNames.size() ? fieldNames.get(fieldNumber - 1) : null;
            Class messageClass = fieldName != null ? messageClasses.get(fieldName) : null;
            if (messageClass != null && wireType == 2) {
                GeneratedMessageBase element = parseMessage(defaultInstanceOf(messageClass), input.readByteArray());
                java.lang.reflect.Field field = getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                MessageList list = (MessageList) field.get(this);
                if (!list.isModifiable()) {
                    ArrayMessageList copy = new ArrayMessageList();
                    copy.addAll(list);
                    list = copy;
                    field.set(this, list);
                }
                list.add(element);
            } else if (!mergeUnknownField(tag, input)) {
                return;
            }
        }
    }

    /** Keeps one field as unknown; false at the end of a group. */
    private boolean mergeUnknownField(int tag, androidx.health.platform.client.proto.CodedInputStream input) throws IOException {
        if (!unknownFields.mutable) {
            unknownFields = UnknownFieldSet.mutableCopyOf(UnknownFieldSet.EMPTY, unknownFields);
        }
        switch (tag & 7) {
            case 0:
                unknownFields.storeField(tag, input.readInt64());
                return true;
            case 1:
                unknownFields.storeField(tag, input.readFixed64());
                return true;
            case 2:
                unknownFields.storeField(tag, input.readBytes());
                return true;
            case 3: {
                UnknownFieldSet outer = unknownFields;
                unknownFields = UnknownFieldSet.newInstance();
                int endTag = (tag & ~7) | 4;
                while (true) {
                    int groupTag = input.readTag();
                    if (groupTag == 0 || groupTag == endTag) {
                        break;
                    }
                    mergeUnknownField(groupTag, input);
                }
                input.checkLastTagWas(endTag);
                UnknownFieldSet group = unknownFields;
                group.makeImmutable();
                unknownFields = outer;
                unknownFields.storeField(tag, group);
                return true;
            }
            case 4:
                return false;
            case 5:
                unknownFields.storeField(tag, input.readFixed32());
                return true;
            default:
                throw new IOException("Protocol message had an invalid wire type.");
        }
    }
}
