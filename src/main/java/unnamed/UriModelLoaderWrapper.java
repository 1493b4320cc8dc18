/*
 * Glide model-loader adapter with two modes in front of a delegate handler. Mode 0 turns a String
 * into a Uri and passes it on. Any other mode wraps a URL in a GlideUrl. canHandle returns true
 * for any model that casts to the mode's type.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.net.URL;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

public final class UriModelLoaderWrapper implements ModelHandler {

    public UriModelLoaderWrapper(ModelHandler delegate, int mode) {
        this.mode = mode;
        this.delegate = delegate;
    }
    public final int mode;
    public final ModelHandler delegate;
    @Override
    public final boolean canHandle(Object model) {
        switch (this.mode) {
            // The casts make a model of the wrong type fail with ClassCastException.
            case 0: String path = (String)model; break;
            default: URL url = (URL)model; break; } return true; }
    @Override
    public final ModelLoader.LoadData load(Object model, int width, int height, Options options) {
       switch(this.mode) { case 0:
           String path = (String) model; boolean isEmpty = TextUtils.isEmpty(path);
           Uri uri = null;
           // A null or empty string leaves uri null, so load returns null.
           if (!isEmpty) {
               // Absolute paths and scheme-less strings are treated as files
               if (path.charAt(0) == '/') { uri = Uri.fromFile(new File(path)); } else { uri = Uri.parse(path); if (uri.getScheme() == null) { uri = Uri.fromFile(new File(path)); } }
               }
           // Mode 0 also returns null when the delegate rejects the Uri, while the URL mode loads
           // without asking the delegate.
           return uri != null && this.delegate.canHandle(uri) ? this.delegate.load(uri, width, height, options) : null; default:
               URL url = (URL)model; return this.delegate.load(new GlideUrl(url), width, height, options); } }
}
