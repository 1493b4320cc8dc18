package unnamed;

import java.util.TreeMap;

/**
 * The profile of one dex file (ProfileInstaller's DexProfileData): the apk and dex it belongs to,
 * the dex checksum, its type-id count, the classes of its startup set, the size of its hot-method
 * region and its method count, and the flags of each profiled method (1 hot, 2 startup, 4 post
 * startup) keyed by method index.
 */
public final class DexProfileData {
    public final String apkName;
    public final String dexName;
    public final long dexChecksum;
    public long typeIdCount;
    public int classSetSize;
    public final int hotMethodRegionSize;
    public final int numMethodIds;
    public int[] classes;
    public final TreeMap methods;

    public DexProfileData(String apkName, String dexName, long dexChecksum, int classSetSize, int hotMethodRegionSize, int numMethodIds, int[] classes, TreeMap methods) {
        this.apkName = apkName;
        this.dexName = dexName;
        this.dexChecksum = dexChecksum;
        this.typeIdCount = 0L;
        this.classSetSize = classSetSize;
        this.hotMethodRegionSize = hotMethodRegionSize;
        this.numMethodIds = numMethodIds;
        this.classes = classes;
        this.methods = methods;
    }
}
