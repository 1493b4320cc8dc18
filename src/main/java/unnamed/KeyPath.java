package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A path of names to elements of a Lottie animation (Lottie's KeyPath): "*" matches one element
 * of any name, "**" any number of them; resolvedElement is the element a resolved key path names.
 */
public final class KeyPath {
    public final List<String> keys;
    public KeyPathElement resolvedElement;

    public KeyPath(String... keys) {
        this.keys = Arrays.asList(keys);
    }

    private KeyPath(KeyPath other) {
        this.keys = new ArrayList<>(other.keys);
        this.resolvedElement = other.resolvedElement;
    }

    /** A copy with key added at the end. */
    public KeyPath addKey(String key) {
        KeyPath newKeyPath = new KeyPath(this);
        newKeyPath.keys.add(key);
        return newKeyPath;
    }

    /** A copy that names element. */
    public KeyPath resolve(KeyPathElement element) {
        KeyPath keyPath = new KeyPath(this);
        keyPath.resolvedElement = element;
        return keyPath;
    }

    private boolean isGlobstar(String key) {
        return "**".equals(key);
    }

    private boolean matches(String key, String name) {
        return "*".equals(key) || "**".equals(key) || key.equals(name);
    }

    /** Whether the element named key at depth is the last this key path names. */
    public boolean fullyResolvesTo(String key, int depth) {
        if (depth >= keys.size()) {
            return false;
        }
        boolean isLastDepth = depth == keys.size() - 1;
        String keyAtDepth = keys.get(depth);
        if (!isGlobstar(keyAtDepth)) {
            boolean matches = matches(keyAtDepth, key);
            return (isLastDepth || (depth == keys.size() - 2 && isGlobstar(keys.get(keys.size() - 1)))) && matches;
        }
        if (!isLastDepth && keys.get(depth + 1).equals(key)) {
            return depth == keys.size() - 2 || (depth == keys.size() - 3 && isGlobstar(keys.get(keys.size() - 1)));
        }
        if (isLastDepth) {
            return true;
        }
        if (depth + 1 < keys.size() - 1) {
            return false;
        }
        return keys.get(depth + 1).equals(key);
    }

    /** Whether the element named key at depth is named by this key path (so far). */
    public boolean matches(String key, int depth) {
        if ("__container".equals(key)) {
            return true;
        }
        if (depth >= keys.size()) {
            return false;
        }
        return matches(keys.get(depth), key) || isGlobstar(keys.get(depth));
    }

    /** How many keys the element named key at depth takes up (none for the root container). */
    public int incrementDepthBy(String key, int depth) {
        if ("__container".equals(key)) {
            return 0;
        }
        if (!isGlobstar(keys.get(depth))) {
            return 1;
        }
        if (depth == keys.size() - 1) {
            return 0;
        }
        return keys.get(depth + 1).equals(key) ? 2 : 0;
    }

    /** Whether the children of the element named key at depth can be named by this key path. */
    public boolean propagateToChildren(String key, int depth) {
        if ("__container".equals(key)) {
            return true;
        }
        return depth < keys.size() - 1 || isGlobstar(keys.get(depth));
    }
}
