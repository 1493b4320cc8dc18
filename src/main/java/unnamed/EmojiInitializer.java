/*
 * Multi-role helper whose behaviour is picked by kind: it supplies drawables from resources and a
 * connectivity manager, builds a loader delegate, and starts one-off initialization on a
 * background thread. Most methods treat every kind the same. Only createDelegate branches,
 * returning a context-backed loader for 0 and a media URI loader factory otherwise.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EmojiInitializer implements GlideModelLoaderFactory, RawResourceOpener, ServiceSource, SystemServiceSource {
    public final int kind;
    public final Context context;

    public EmojiInitializer(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    /**
     * The one-argument constructor fixes kind 1 and keeps the application context instead of the
     * given one.
     */
    public EmojiInitializer(Context context) {
        this.kind = 1;
        this.context = context.getApplicationContext();
    }

    @Override
    public final Class getResourceClass() {
        switch (this.kind) {
            case 0:
            default:
                return Drawable.class;
        }
    }

    @Override
    public final void initialize(AbstractClientBuilder callback) {
        switch (this.kind) {
            case 0:
            default:
                NamedThreadFactory2 namedThreadFactory2 = new NamedThreadFactory2("EmojiCompatInitializer");
                LinkedBlockingDeque<Runnable> linkedBlockingDeque = new LinkedBlockingDeque();
                // Zero core threads with a maximum of one give a single worker; with core timeout
                // allowed it is released after 15 idle seconds, and the unbounded deque queues
                // further tasks.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, linkedBlockingDeque, namedThreadFactory2);
                threadPoolExecutor.allowCoreThreadTimeOut(true);
                // The executor is passed to the task together with the callback.
                threadPoolExecutor.execute(new ActionRunnable(11, this, callback, threadPoolExecutor));
                return;
        }
    }

    @Override
    public final void write(Object resource) {
        switch (this.kind) {
            case 0:
            default:
                // Nothing to release; the cast only checks the type
                Drawable drawable = (Drawable) resource;
                return;
        }
    }

    @Override
    public final Object load(int i, Resources.Theme theme, Resources resources) {
        switch (this.kind) {
            case 0:
            default:
                Context context = this.context;
                return DatabaseChanges.loadDrawable(context, context, i, theme);
        }
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
            default:
                // The service is looked up by its literal name on every call, not cached.
                return (ConnectivityManager) this.context.getSystemService("connectivity");
        }
    }

    @Override
    public final GlideModelLoader createDelegate(ChannelHolder channelHolder) {
        Context context = this.context;
        switch (this.kind) {
            case 0:
                return new ContextBackedLoader(context, this);
            default:
                return new MediaUriLoaderFactory(context, 0);
        }
    }
}
