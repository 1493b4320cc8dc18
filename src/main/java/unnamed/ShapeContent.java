package unnamed;

import java.util.List;

/**
 * One drawable part of a Lottie layer (Lottie's Content): its name, and the contents before and
 * after it in its group, which it may use (a trim path trims the paths before it).
 */
public interface ShapeContent {
    String getName();

    void setContents(List contentsBefore, List contentsAfter);
}
