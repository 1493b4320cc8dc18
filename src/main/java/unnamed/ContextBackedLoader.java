package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.util.List;

/**
 * Glide's loaders of Android resources, which the library keeps package-private: built with an
 * opener (DirectResourceLoader), it loads a resource id by opening it with the theme given in the
 * options (else the context's resources); built with a loader of resource ids
 * (ResourceUriLoader), it loads an android.resource Uri of this app by handing that loader the id
 * the Uri names (by number, or by type and name).
 */
public final class ContextBackedLoader implements ModelLoader, GlideModelLoader {
    private final Context context;
    private final RawResourceOpener opener;
    private final ModelLoader idLoader;

    public ContextBackedLoader(Context context, RawResourceOpener opener) {
        this.context = context.getApplicationContext();
        this.opener = opener;
        this.idLoader = null;
    }

    public ContextBackedLoader(Context context, ModelLoader idLoader) {
        this.context = context.getApplicationContext();
        this.opener = null;
        this.idLoader = idLoader;
    }

    @Override
    public boolean handles(Object model) {
        if (opener != null) {
            return model instanceof Integer;
        }
        if (!(model instanceof Uri)) {
            return false;
        }
        Uri uri = (Uri) model;
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())
                && context.getPackageName().equals(uri.getAuthority());
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        if (opener != null) {
            Resources.Theme theme = options.get(ResourceDrawableDecoder.THEME);
            Resources resources = theme != null ? theme.getResources() : context.getResources();
            return new LoadData(new ObjectKey(model), new OpenFetcher(theme, resources, opener, (Integer) model));
        }
        int id = idOf((Uri) model);
        return id == 0 ? null : idLoader.buildLoadData(Integer.valueOf(id), width, height, options);
    }

    /** The resource id an android.resource Uri names, or 0 when it names none. */
    private int idOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1) {
            try {
                return Integer.parseInt(segments.get(0));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        if (segments.size() == 2) {
            return context.getResources().getIdentifier(segments.get(1), segments.get(0), context.getPackageName());
        }
        return 0;
    }

    /** Opens one resource id when the load runs, and closes it on cleanup. */
    private static final class OpenFetcher implements DataFetcher {
        private final Resources.Theme theme;
        private final Resources resources;
        private final RawResourceOpener opener;
        private final int id;
        private Object data;

        OpenFetcher(Resources.Theme theme, Resources resources, RawResourceOpener opener, int id) {
            this.theme = theme;
            this.resources = resources;
            this.opener = opener;
            this.id = id;
        }

        @Override
        public void loadData(Priority priority, DataCallback callback) {
            try {
                data = opener.load(id, theme, resources);
                callback.onDataReady(data);
            } catch (Resources.NotFoundException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (data != null) {
                try {
                    opener.write(data);
                } catch (IOException e) {
                    // Closing failed; the data is dropped anyway.
                }
            }
        }

        @Override
        public void cancel() {
            // Opening a resource is not interrupted.
        }

        @Override
        public Class getDataClass() {
            return opener.getResourceClass();
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    // The same loader as the decompiled loaders see it (GlideModelLoader): a is handles, b is buildLoadData.

    @Override
    public boolean a(Object model) {
        return handles(model);
    }

    @Override
    public LoadData b(Object model, int width, int height, Options options) {
        return buildLoadData(model, width, height, options);
    }
}
