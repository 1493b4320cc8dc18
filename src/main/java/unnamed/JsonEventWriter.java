package unnamed;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a batch of log requests as JSON to output, indented by indentLevel spaces when that is
 * positive (datatransport's JSON object encoder context).
 */
public final class JsonEventWriter {
    public final Writer output;
    public final int indentLevel;
    public final boolean sortKeys;
    public final boolean escapeStrings;
    public final boolean includeNulls;

    public JsonEventWriter(Writer output, int indentLevel, boolean sortKeys, boolean escapeStrings, boolean includeNulls) {
        this.output = output;
        this.indentLevel = indentLevel;
        this.sortKeys = sortKeys;
        this.escapeStrings = escapeStrings;
        this.includeNulls = includeNulls;
    }

    public void writeBatch(EventBatch batch) throws IOException {
        try {
            output.write(indentLevel > 0 ? batch.body.toString(indentLevel) : batch.body.toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** Ends the batch: what was written goes on to the output's stream. */
    public void finishBatch() throws IOException {
        output.flush();
    }
}
