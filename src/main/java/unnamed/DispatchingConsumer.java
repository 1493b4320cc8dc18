package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.AttributesBuilder;

import okhttp3.Request;

/**
 * A single BiConsumer whose behaviour depends on kind; target must be of the type that kind casts
 * it to.
 */
public final class DispatchingConsumer implements BiConsumer {

    public final int kind;
    public final Object target;

    public DispatchingConsumer(int i, Object q) {
        this.kind = i;
        this.target = q;
    }

    @Override
    public final void accept(Object o, Object obj) {

        int i = this.kind;
        Object q = this.target;

        switch (i) {
            case 0: {
                AttributesBuilder sink = (AttributesBuilder) q;
                sink.put((AttributeKey) o, obj);
                return;
            }
            case 1: {
                StringAttrAdapter self = (StringAttrAdapter) q;
                NamedAttribute attribute = (NamedAttribute) o;
                ArrayList arrayList = self.entries;
                // Skips null values and null or empty-named attributes; otherwise appends the name
                // and value as a consecutive pair.
                if (attribute != null && !attribute.name.isEmpty() && obj != null) {
                    arrayList.add(attribute);
                    arrayList.add(obj);
                }
                return;
            }
            case 2: {
                TaggedWorkRequestBuilder workBuilder = (TaggedWorkRequestBuilder) q;
                workBuilder.putAttribute((AttributeKey) o, obj);
                return;
            }
            case 3: {
                EventBuilder eventBuilder = (EventBuilder) q;
                eventBuilder.put((AttributeKey) o, obj);
                return;
            }
            // Any kind other than 0 to 3 adds each value in the list as a header under the name o.
            default: {
                Request.Builder builder = (Request.Builder) q;
                String str = (String) o;
                ((List) obj).forEach(new HeaderAdder(builder, str));
                return;
            }
        }
    }
}
