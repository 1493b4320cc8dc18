package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader: load fetches the emoji font of
 * request on executor (its own background thread when none was set) and builds the metadata
 * repository from it (TaskRunnable kind 27), which goes to callback; lock guards callback and
 * executor.
 */
public final class FontFetchLoader {
    public final Context context;
    public final FontRequest request;
    public final FontRequestConfig config;
    public final Object lock = new Object();
    public AbstractClientBuilder callback;
    public Executor executor;
    private ThreadPoolExecutor ownExecutor;

    public FontFetchLoader(Context context, FontRequest request, FontRequestConfig config) {
        this.context = context.getApplicationContext();
        this.request = request;
        this.config = config;
    }

    public void load(AbstractClientBuilder loaderCallback) {
        synchronized (this.lock) {
            this.callback = loaderCallback;
        }
        loadInternal();
    }

    private void loadInternal() {
        synchronized (this.lock) {
            if (this.callback == null) {
                return;
            }
            if (this.executor == null) {
                ThreadPoolExecutor background = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque<>(), new NamedThreadFactory2("emojiCompat"));
                background.allowCoreThreadTimeOut(true);
                this.ownExecutor = background;
                this.executor = background;
            }
            this.executor.execute(new TaskRunnable(27, this));
        }
    }

    /** The first font that the provider returns for the request; none is an error. */
    public FontsContractCompat.FontInfo fetchFonts() {
        FontsContractCompat.FontFamilyResult result;
        try {
            result = this.config.fetchFonts(this.context, this.request);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("provider not found", e);
        }
        if (result.getStatusCode() != 0) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    /** Drops the callback and stops the loader's own thread. */
    public void cleanUp() {
        synchronized (this.lock) {
            this.callback = null;
            if (this.ownExecutor != null) {
                this.ownExecutor.shutdown();
            }
            this.executor = null;
            this.ownExecutor = null;
        }
    }
}
