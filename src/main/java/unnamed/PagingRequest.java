/*
 * Describes one paged read as an immutable value: record class, time range, filter set,
 * placeholder flag, positive page size and optional tag. The short constructor fills defaults from
 * bit flags and delegates to the full one, which rejects nulls and non-positive page sizes. equals
 * and hashCode cover every field.
 */
package unnamed;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import java.util.Set;

public final class PagingRequest
{
    public final TimeRange context;
    public final Set filters;
    public final boolean placeholders;
    public final int pageSize;
    public final KClass source;
    public final String tag;

    // Bits of mask pick the defaults: 4 for filters, 8 turns placeholders on, 16 for the page size.
    public PagingRequest(KClass source, TimeRange context, Set filters, int i, int mask) {
        // For example, mask 20 sets bits 4 and 16, which gives an empty filter set, placeholders
        // off and a page size of 1000. The tag is always null on this path.
        this(source, context, (mask & 4) != 0 ? EmptySet.INSTANCE : filters, (mask & 8) != 0, (mask & 16) != 0 ? 1000 : i, null);
    }

    public PagingRequest(KClass source, TimeRange context, Set filters, boolean placeholders, int pageSize, String tag) {
        // Calling getClass on a null reference throws NullPointerException, so these three calls
        // reject a null source, context or filters.
        source.getClass();
        context.getClass();
        filters.getClass();
        this.source = source;
        this.context = context;
        this.filters = filters;
        this.placeholders = placeholders;
        this.pageSize = pageSize;
        this.tag = tag;
        // The fields are already set when this check runs, but a failing check throws, so no
        // object is returned.
        if (pageSize <= 0) {
            // fail always throws
            Preconditions.fail("pageSize must be positive.");
            throw null;
        }
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Class<?> cls = null;
        if (other != null) {
            cls = other.getClass();
        }
        // Needs the exact class, so a null argument, with cls still null, returns false.
        if (!PagingRequest.class.equals(cls)) {
            return false;
        }
        other.getClass();
        PagingRequest pagingRequest = (PagingRequest) other;
        return Intrinsics.areEqual(this.source, pagingRequest.source) && Intrinsics.areEqual(this.context, pagingRequest.context) && Intrinsics.areEqual(this.filters, pagingRequest.filters) && this.placeholders == pagingRequest.placeholders && this.pageSize == pagingRequest.pageSize && Intrinsics.areEqual(this.tag, pagingRequest.tag);
    }

    public final int hashCode() {
        // Each field is multiplied in with 31. The source must be a ClassReference, or the cast
        // throws ClassCastException.
        return Integer.hashCode(0) + (((WidgetHelpers.hashWithBoolean((this.filters.hashCode() + ((this.context.hashCode() + (((ClassReference) this.source).hashCode() * 31)) * 31)) * 31, 31, this.placeholders) + this.pageSize) * 31 + (this.tag != null ? this.tag.hashCode() : 0)) * 31);
    }
}
