package unnamed;

import java.util.ArrayList;

/** A sink that arrays are written to through their writer. */
public class ArrayWriteSink {
    public final ArrayList written = new ArrayList();

    public void H(Object writer, Object[] items) {
        written.add(new ArrayWriteDescription(writer, items));
    }
}
