package unnamed;

/**
 * ConstraintLayout's Flow.WidgetsList (obfuscated): one row or column of a flow; b creates its
 * constraints for the given index, in right-to-left order when rtl is set, last for the final one.
 */
public interface j81 {
    void b(int index, boolean rtl, boolean last);
}
