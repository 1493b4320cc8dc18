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
}
