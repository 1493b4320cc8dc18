package unnamed;

/**
 * A factory of one of Glide's model loaders (its ModelLoaderFactory, obfuscated): o builds the
 * loader, given the multi-model factory (here ChannelHolder) that builds the loaders it delegates to.
 */
public interface vv2 {
    uv2 o(ChannelHolder multiFactory);
}
