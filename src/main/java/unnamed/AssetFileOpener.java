/*
 * Opens asset files and reports errors for a caller that supplies an executor and a listener, or
 * else holds the context, config, callbacks and two observer objects for another use. openAsset
 * reads an asset through its file descriptor, and reportError posts a UiUpdateRunnable onto the
 * stored executor. Both rely on fields that only the second constructor fills with the right
 * types. openAsset casts owner to Listener3 and reportError casts context to Executor, so an
 * instance built with the first constructor throws ClassCastException on either path.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetFileOpener {
    /**
     * Starts as InitialState.INSTANCE under the first constructor. The second constructor leaves
     * it null.
     */
    public Serializable tag;
    /**
     * A StateObserver built with false under the first constructor. The second constructor never
     * sets it.
     */
    public Object fallback;
    /**
     * Holds either an Android Context or an Executor, depending on the constructor. reportError
     * casts it to Executor.
     */
    public final Object context;
    public final Object name;
    /**
     * Holds a ClientConfig or a Listener3. The compressed-asset path in openAsset needs the
     * Listener3.
     */
    public final Object owner;
    public final Object file;
    public boolean initialized;

    /**
     * Sets tag to the shared initial state and keeps context, config and callbacks. It creates two
     * StateObserver objects that point back at this instance, one flagged true and one false.
     */
    public AssetFileOpener(Context context, ClientConfig config, ClientCallbacks callbacks) {
        int defaults = Defaults.VALUE;
        this.tag = InitialState.INSTANCE;
        this.context = context;
        this.owner = config;
        this.file = callbacks;
        this.name = new StateObserver(this, true);
        this.fallback = new StateObserver(this, false);
    }

    /**
     * The constructor for asset opening. It ignores the AssetManager argument, so each openAsset
     * call must pass its own manager.
     */
    public AssetFileOpener(AssetManager assetManager, Executor executor, Listener3 listener, String name, File file) {
        initialized = false;
        this.context = executor;
        this.owner = listener;
        this.name = name;
        this.file = file;
    }

    /**
     * Returns a stream over the asset, or null when the asset can't be opened as a file
     * descriptor. IOExceptions other than FileNotFoundException propagate to the caller.
     */
    public FileInputStream openAsset(AssetManager mgr, String fileName) throws IOException
    {
        try
        {
            // openFd only works for assets stored uncompressed in the package, so compressed
            // assets land in the catch below.
            FileInputStream is = mgr.openFd(fileName).createInputStream();
            return is;
        }
        catch (FileNotFoundException e)
        {
            String message = e.getMessage();
            // Only a not-found message mentioning "compressed" tells the listener. Any other
            // not-found case returns null with no callback.
            if (message != null && message.contains("compressed"))
            {
                Listener3 listener = (Listener3) this.owner;
                listener.onFinished();
            }
        }
        // Reached only after a FileNotFoundException, because the success path returns inside the
        // try.
        return null;
    }


    /**
     * Hands the code and error to a UiUpdateRunnable with kind 4 and runs it on the stored
     * executor. The thread it runs on depends on that executor.
     */
    public void reportError(int code, IOException error) {
        ((Executor) this.context).execute(new UiUpdateRunnable(this, code, error, 4));
    }
}
