package unnamed;

import android.content.res.Resources;

import java.io.IOException;

/**
 * How a resource loader (ContextBackedLoader) opens a resource id and closes what it opened, as
 * Glide's DirectResourceLoader.ResourceOpener does (package-private there): load opens the
 * resource with the given theme and resources, write closes an opened one, getResourceClass is
 * the class of what load gives.
 */
public interface RawResourceOpener {
    Class getResourceClass();

    void write(Object model) throws IOException;

    Object load(int id, Resources.Theme theme, Resources resources);
}
