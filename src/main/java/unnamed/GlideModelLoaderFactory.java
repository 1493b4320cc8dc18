package unnamed;

/**
 * A factory of one of Glide's model loaders (its ModelLoaderFactory, obfuscated): o builds the
 * loader, given the multi-model factory (here ChannelHolder) that builds the loaders it delegates to.
 * The decompiled factories name that method o or createDelegate; each implements one of the two,
 * and the other calls it.
 */
public interface GlideModelLoaderFactory {
    default GlideModelLoader o(ChannelHolder multiFactory) {
        return createDelegate(multiFactory);
    }

    default GlideModelLoader createDelegate(ChannelHolder multiFactory) {
        return o(multiFactory);
    }
}
