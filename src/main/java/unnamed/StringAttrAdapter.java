package unnamed;

import java.util.ArrayList;

/**
 * OpenTelemetry's array-backed attributes builder: the attributes put so far in one list, each key
 * followed by its value.
 */
public final class StringAttrAdapter {
    public final ArrayList entries = new ArrayList();
}
