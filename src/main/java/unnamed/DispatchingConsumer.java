/*
 * Routes a key and value pair to one of several builders, chosen by the kind code fixed at
 * construction. Kinds 0, 2 and 3 pass an AttributeKey and its value to an OpenTelemetry
 * AttributesBuilder, a TaggedWorkRequestBuilder or an EventBuilder. Kind 1 appends pairs to a
 * StringAttrAdapter's entries list. Any other kind adds a list of header values to an OkHttp
 * Request.Builder. The target must be of the type its kind expects, or the cast throws
 * ClassCastException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.AttributesBuilder;

import okhttp3.Request;

public final class DispatchingConsumer implements BiConsumer {

    public final int kind;
    public final Object target;

    public DispatchingConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object key, Object value) {

        int kind = this.kind;
        Object target = this.target;

        switch (kind) {
            case 0: {
                AttributesBuilder sink = (AttributesBuilder) target;
                sink.put((AttributeKey) key, value);
                return;
            }
            case 1: {
                StringAttrAdapter self = (StringAttrAdapter) target;
                NamedAttribute attribute = (NamedAttribute) key;
                ArrayList arrayList = self.entries;
                // A null attribute, an empty name or a null value adds nothing. Otherwise the
                // attribute and then its value are appended, so entries holds alternating
                // attribute and value items and its size stays even.
                if (attribute != null && !attribute.name.isEmpty() && value != null) {
                    arrayList.add(attribute);
                    arrayList.add(value);
                }
                return;
            }
            case 2: {
                TaggedWorkRequestBuilder workBuilder = (TaggedWorkRequestBuilder) target;
                workBuilder.putAttribute((AttributeKey) key, value);
                return;
            }
            case 3: {
                EventBuilder eventBuilder = (EventBuilder) target;
                eventBuilder.put((AttributeKey) key, value);
                return;
            }
            // Any kind other than 0 to 3 adds each value in the list as a header under the name key.
            default: {
                Request.Builder builder = (Request.Builder) target;
                String name = (String) key;
                ((List) value).forEach(new HeaderAdder(builder, name));
                return;
            }
        }
    }
}
