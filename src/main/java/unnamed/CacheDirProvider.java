package unnamed;

import android.content.Context;

/**
 * Gives Lottie's network cache its directory (Lottie's LottieNetworkCacheProvider, as the
 * application sets it up): the cache directory of context.
 */
public final class CacheDirProvider {
    public final Context context;

    public CacheDirProvider(Context context) {
        this.context = context.getApplicationContext();
    }
}
