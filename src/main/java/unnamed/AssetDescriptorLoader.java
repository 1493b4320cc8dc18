package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

import java.util.List;

/**
 * Glide's ResourceUriLoader: loads the application's android.resource Uris (by id,
 * android.resource://package/id, or by type and name, android.resource://package/type/name)
 * through the loader of the resource id (delegate).
 */
public final class AssetDescriptorLoader implements ModelLoader {
    private static final String TAG = "ResourceUriLoader";
    public final Context context;
    public final ModelLoader delegate;

    public AssetDescriptorLoader(Context context, ModelLoader delegate) {
        this.context = context.getApplicationContext();
        this.delegate = delegate;
    }

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        Uri uri = (Uri) model;
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() == 1) {
            return parseResourceIdUri(uri, width, height, options);
        } else if (pathSegments.size() == 2) {
            return parseResourceNameUri(uri, width, height, options);
        }
        if (Log.isLoggable(TAG, Log.WARN)) {
            Log.w(TAG, "Failed to parse resource uri: " + uri);
        }
        return null;
    }

    private ModelLoader.LoadData parseResourceNameUri(Uri uri, int width, int height, Options options) {
        List<String> pathSegments = uri.getPathSegments();
        String resourceType = pathSegments.get(0);
        String resourceName = pathSegments.get(1);
        int identifier = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
        if (identifier == 0) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Failed to find resource id for: " + uri);
            }
            return null;
        }
        return delegate.buildLoadData(identifier, width, height, options);
    }

    private ModelLoader.LoadData parseResourceIdUri(Uri uri, int width, int height, Options options) {
        try {
            int resourceId = Integer.parseInt(uri.getPathSegments().get(0));
            if (resourceId == 0) {
                if (Log.isLoggable(TAG, Log.WARN)) {
                    Log.w(TAG, "Failed to parse a valid non-0 resource id from: " + uri);
                }
                return null;
            }
            return delegate.buildLoadData(resourceId, width, height, options);
        } catch (NumberFormatException e) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                Log.w(TAG, "Failed to parse resource id from: " + uri, e);
            }
        }
        return null;
    }

    @Override
    public boolean handles(Object model) {
        Uri uri = (Uri) model;
        return "android.resource".equals(uri.getScheme()) && context.getPackageName().equals(uri.getAuthority());
    }
}
