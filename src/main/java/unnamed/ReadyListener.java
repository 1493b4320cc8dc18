package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.emoji2.text.EmojiCompat;

/**
 * Waits for emoji support to load for Compose text (the init callback of Compose's emoji status):
 * once loaded, loaded turns true and the handler keeps a fixed true as its load state; when loading
 * fails, the handler keeps a fixed false.
 */
public final class ReadyListener extends EmojiCompat.InitCallback {
    public final MutableState loaded;
    public final MultiTypeHandler handler;

    public ReadyListener(MutableState loaded, MultiTypeHandler handler) {
        this.loaded = loaded;
        this.handler = handler;
    }

    @Override
    public void onInitialized() {
        loaded.setValue(Boolean.TRUE);
        handler.target = new BooleanValue(true);
    }

    @Override
    public void onFailed(Throwable throwable) {
        handler.target = new BooleanValue(false);
    }
}
