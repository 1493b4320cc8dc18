package unnamed;

/**
 * ConstraintLayout's Flow.WidgetsList (obfuscated): one row or column of a flow; b creates its
 * constraints for the given index, in right-to-left order when rtl is set, last for the final one.
 */
public interface FlowWidgetsList {
    void b(int index, boolean rtl, boolean last);
}
