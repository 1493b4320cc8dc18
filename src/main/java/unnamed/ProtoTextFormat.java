/*
 * Renders protocol buffer messages as indented text, finding their fields by reflection on public
 * getters rather than from a schema. appendMessageFields sorts the message's getters by name,
 * decides for each whether it is a list, map or single field and whether it is present, and passes
 * each printable value to appendValue. appendValue expands lists and maps into one entry per
 * element, escapes strings and bytes, and recurses into nested messages and map entries with two
 * more spaces of indent. Unknown fields go last, named by field number.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import androidx.health.platform.client.proto.ByteString;
import androidx.health.platform.client.proto.Internal;

public abstract class ProtoTextFormat {
    /**
     * Shared run of spaces that appendIndent copies from; indents wider than 80 take several
     * copies.
     */
    public static final char[] SPACES = new char[80];

    static {
        Arrays.fill(SPACES, ' ');
    }

    /**
     * Appends one field on a new line at the given indent; list and map values recurse per element
     * with the same name and indent, so an empty list or map prints nothing.
     */
    public static void appendValue(StringBuilder sb, int indent, String name, Object value) {
        if (value instanceof List) {
            Iterator it = ((List) value).iterator();
            while (it.hasNext()) {
                appendValue(sb, indent, name, it.next());
            }
            return;
        }
        if (value instanceof Map) {
            Iterator it2 = ((Map) value).entrySet().iterator();
            while (it2.hasNext()) {
                appendValue(sb, indent, name, (Map.Entry) it2.next());
            }
            return;
        }
        sb.append('\n');
        appendIndent(indent, sb);
        // Convert the camel-case field name to snake case.
        if (!name.isEmpty()) {
            StringBuilder snakeCase = new StringBuilder();
            // Only the first character is lowered without an underscore: FooBar becomes foo_bar,
            // URL becomes u_r_l, and the numeric names of unknown fields stay unchanged.
            snakeCase.append(Character.toLowerCase(name.charAt(0)));
            for (int i = 1; i < name.length(); i++) {
                char charAt = name.charAt(i);
                if (Character.isUpperCase(charAt)) {
                    snakeCase.append("_");
                }
                snakeCase.append(Character.toLowerCase(charAt));
            }
            name = snakeCase.toString();
        }
        sb.append(name);
        if (value instanceof String) {
            sb.append(": \"");
            String text = (String) value;
            boolean hasBackslash = false;
            boolean hasSingleQuote = false;
            boolean hasDoubleQuote = false;
            boolean escapedAsBytes = false;
            for (int i = 0; i < text.length(); i++) {
                char charAt = text.charAt(i);
                // Any character outside the printable ASCII range (space to tilde) sends the whole
                // string to EscaperAndFlowBufferUtil.escapeBytes as UTF-8 bytes. The quote escaping below is then
                // skipped.
                if (charAt < ' ' || charAt > '~') {
                    text = EscaperAndFlowBufferUtil.escapeBytes(text.getBytes(StandardCharsets.UTF_8));
                    escapedAsBytes = true;
                    break;
                }
                if (charAt == '\"') {
                    hasDoubleQuote = true;
                } else if (charAt == '\'') {
                    hasSingleQuote = true;
                } else if (charAt == '\\') {
                    hasBackslash = true;
                }
            }
            // Backslashes are doubled before quotes get theirs, so the added escapes are not
            // doubled again: a'b\ becomes a\'b\\.
            if (!escapedAsBytes) {
                if (hasBackslash) {
                    text = text.replace("\\", "\\\\");
                }
                if (hasSingleQuote) {
                    text = text.replace("'", "\\'");
                }
                if (hasDoubleQuote) {
                    text = text.replace("\"", "\\\"");
                }
            }
            sb.append(text);
            sb.append('\"');
            return;
        }
        if (value instanceof ByteString) {
            sb.append(": \"");
            ByteString byteSequence = (ByteString) value;
            int size = byteSequence.size();
            byte[] bytes;
            // An empty ByteString uses the shared empty array; otherwise the bytes are copied out
            // before escaping.
            if (size == 0) {
                bytes = Internal.EMPTY_BYTE_ARRAY;
            } else {
                bytes = new byte[size];
                byteSequence.copyTo(bytes, 0);
            }
            sb.append(EscaperAndFlowBufferUtil.escapeBytes(bytes));
            sb.append('\"');
            return;
        }
        if (value instanceof GeneratedMessageBase) {
            sb.append(" {");
            // Nested fields go two spaces deeper, and the closing brace returns to this field's
            // own indent.
            appendMessageFields((GeneratedMessageBase) value, sb, indent + 2);
            sb.append("\n");
            appendIndent(indent, sb);
            sb.append("}");
            return;
        }
        if (!(value instanceof Map.Entry)) {
            // Numbers, booleans, enums and anything else not handled above print through toString;
            // a null value prints as null.
            sb.append(": ");
            sb.append(value);
            return;
        }
        sb.append(" {");
        Map.Entry entry = (Map.Entry) value;
        // A map entry prints as a block holding a key field and a value field, each one indent
        // level deeper.
        int childIndent = indent + 2;
        appendValue(sb, childIndent, "key", entry.getKey());
        appendValue(sb, childIndent, "value", entry.getValue());
        sb.append("\n");
        appendIndent(indent, sb);
        sb.append("}");
    }

    public static void appendIndent(int indent, StringBuilder sb) {
        // Copies at most 80 spaces per pass: an indent of 100 appends 80, then 20; zero or
        // negative appends nothing.
        while (indent > 0) {
            int min = Math.min(80, indent);
            sb.append(SPACES, 0, min);
            indent -= min;
        }
    }

    public static void appendMessageFields(GeneratedMessageBase message, StringBuilder sb, int indent) {
        HashSet setters = new HashSet();
        HashMap hasMethods = new HashMap();
        TreeMap getters = new TreeMap();
        // Only methods declared by the message's own class are seen, not inherited ones.
        for (Method method : message.getClass().getDeclaredMethods()) {
            // Static methods and names shorter than three characters are ignored; any set method
            // counts as a setter whatever its visibility or parameters, while has and get methods
            // must be public with no parameters.
            if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
                if (method.getName().startsWith("set")) {
                    setters.add(method.getName());
                } else if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
                    if (method.getName().startsWith("has")) {
                        hasMethods.put(method.getName(), method);
                    } else if (method.getName().startsWith("get")) {
                        getters.put(method.getName(), method);
                    }
                }
            }
        }
        // The TreeMap walks getters in name order, so fields print alphabetically, not by field
        // number.
        for (Map.Entry entry : (Set<Map.Entry>) getters.entrySet()) {
            String fieldName = ((String) entry.getKey()).substring(3);
            // A getter such as getTagsList returning exactly List prints each element under Tags;
            // OrBuilderList views and a bare getList fall through to the later checks.
            if (fieldName.endsWith("List") && !fieldName.endsWith("OrBuilderList") && !fieldName.equals("List")) {
                Method listGetter = (Method) entry.getValue();
                if (listGetter != null && listGetter.getReturnType().equals(List.class)) {
                    appendValue(sb, indent, fieldName.substring(0, fieldName.length() - 4), GeneratedMessageBase.invokeGetter(listGetter, message));
                    continue;
                }
            }
            if (fieldName.endsWith("Map") && !fieldName.equals("Map")) {
                Method mapGetter = (Method) entry.getValue();
                // A map getter must return exactly Map, be public and lack @Deprecated; getFooMap
                // then prints under Foo.
                if (mapGetter != null && mapGetter.getReturnType().equals(Map.class) && !mapGetter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(mapGetter.getModifiers())) {
                    appendValue(sb, indent, fieldName.substring(0, fieldName.length() - 3), GeneratedMessageBase.invokeGetter(mapGetter, message));
                    continue;
                }
            }
            // Skip the "...Bytes" accessor of a string field that has its own getter.
            if (setters.contains("set".concat(fieldName))
                    && (!fieldName.endsWith("Bytes") || !getters.containsKey("get".concat(fieldName.substring(0, fieldName.length() - 5))))) {
                // Reached only when a matching setter exists; getNameBytes was skipped above when
                // getName also exists, but is kept when it does not.
                Method getter = (Method) entry.getValue();
                Method hasMethod = (Method) hasMethods.get("has".concat(fieldName));
                if (getter != null) {
                    Object value = GeneratedMessageBase.invokeGetter(getter, message);
                    boolean isSet = false;
                    // Without a has method, presence is inferred from a non-default value: false,
                    // 0, empty string or bytes, and ordinal-0 enums count as unset.
                    if (hasMethod == null) {
                        if (value instanceof Boolean) {
                            if (((Boolean) value).booleanValue()) {
                                isSet = true;
                            }
                        } else if (value instanceof Integer) {
                            if (((Integer) value).intValue() != 0) {
                                isSet = true;
                            }
                        } else if (value instanceof Float) {
                            // Raw bits keep the sign, so -0.0 counts as set while 0.0 does not.
                            if (Float.floatToRawIntBits(((Float) value).floatValue()) != 0) {
                                isSet = true;
                            }
                        } else if (value instanceof Double) {
                            if (Double.doubleToRawLongBits(((Double) value).doubleValue()) != 0) {
                                isSet = true;
                            }
                        } else if (value instanceof String) {
                            if (!value.equals("")) {
                                isSet = true;
                            }
                        } else if (value instanceof ByteString) {
                            if (!value.equals(ByteString.EMPTY)) {
                                isSet = true;
                            }
                        } else if (value instanceof GeneratedMessageBase) {
                            isSet = true;
                            // A nested message counts as unset when it is the very object its own
                            // dynamicMethod(6) returns.
                            if (value == ((GeneratedMessageBase) ((GeneratedMessageBase) value).dynamicMethod(6))) {
                                isSet = false;
                            }
                        } else if (value instanceof Enum) {
                            isSet = ((Enum) value).ordinal() != 0;
                        } else {
                            isSet = true;
                        }
                    } else {
                        // A has method decides presence by itself, so a field set explicitly to
                        // its default value still prints.
                        isSet = ((Boolean) GeneratedMessageBase.invokeGetter(hasMethod, message)).booleanValue();
                    }
                    if (isSet) {
                        appendValue(sb, indent, fieldName, value);
                    }
                }
            }
        }
        UnknownFieldSet unknownFields = message.unknownFields;
        if (unknownFields == null) {
            return;
        }
        // Unknown fields print after known ones; shifting each tag right by three drops the wire
        // type and leaves the field number used as the name.
        for (int i = 0; i < unknownFields.count; i++) {
            appendValue(sb, indent, String.valueOf(unknownFields.tags[i] >>> 3), unknownFields.values[i]);
        }
    }
}
