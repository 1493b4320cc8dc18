/*
 * Log message that groups records under an instrumentation scope and a schema URL, keeps unknown
 * fields in the base holder, and shares one MessageAdapter.
 */
package unnamed;

import okio.ByteString;

import java.util.List;

public final class ScopeLogs extends ValueHolder {
    public final List logRecords;
    public final String schemaUrl;
    public final InstrumentationScope scope;

    public ScopeLogs(InstrumentationScope instrumentationScope, CopyOnWriteList copyOnWriteList, String schemaUrl, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.scope = instrumentationScope;
        // Stores an immutable copy made by ConstraintUtils under the field name log_records.
        this.logRecords = ConstraintUtils.immutableCopyOf("log_records", copyOnWriteList);
        this.schemaUrl = schemaUrl;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ScopeLogs)) {
            return false;
        }
        ScopeLogs scopeLogs = (ScopeLogs) other;
        return getValue().equals(scopeLogs.getValue()) && ConstraintUtils.nullSafeEquals(this.scope, scopeLogs.scope) && this.logRecords.equals(scopeLogs.logRecords) && ConstraintUtils.nullSafeEquals(this.schemaUrl, scopeLogs.schemaUrl);
    }

    @Override
    public final int hashCode() {
        // A cached value of 0 means not yet computed, so a hash that really is 0 is recomputed on
        // every call.
        int cacheKey = this.cacheKey;
        if (cacheKey != 0) {
            return cacheKey;
        }
        // Folds the base value, scope, records and schema URL with multiplier 37, with null fields
        // counting as 0.
        int hashCode = (((((getValue().hashCode() * 37) + (this.scope != null ? this.scope.hashCode() : 0)) * 37) + this.logRecords.hashCode()) * 37) + (this.schemaUrl != null ? this.schemaUrl.hashCode() : 0);
        this.cacheKey = hashCode;
        return hashCode;
    }

    @Override
    public final String toString() {
        // Each present field is appended with a leading ", ", and the first two characters are
        // then replaced by the prefix. For example, only schema_url x yields
        // ScopeLogs{schema_url=x}, and no fields yields ScopeLogs{}.
        StringBuilder sb = new StringBuilder();
        if (this.scope != null) {
            sb.append(", scope=");
            sb.append(this.scope);
        }
        if (!this.logRecords.isEmpty()) {
            sb.append(", log_records=");
            sb.append(this.logRecords);
        }
        if (this.schemaUrl != null) {
            sb.append(", schema_url=");
            sb.append(ConstraintUtils.sanitize(this.schemaUrl));
        }
        return sb.replace(0, 2, "ScopeLogs{").append('}').toString();
    }

    public static final MessageAdapter ADAPTER = new MessageAdapter(ScopeLogs.class);
}
