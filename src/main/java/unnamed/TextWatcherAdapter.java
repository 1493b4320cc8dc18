package unnamed;

import android.text.TextWatcher;

/**
 * A text watcher that subclasses fill in (Material's TextWatcherAdapter, obfuscated).
 */
public abstract class TextWatcherAdapter implements TextWatcher {
}
