package unnamed;

import com.renroza.liquidglass.widgets.activities.TikTokSelectActivity;

import java.util.Comparator;

/**
 * Orders used by several lists; kind picks the element type and the order. Each owner adds its
 * own case.
 */
public final class RankComparator implements Comparator<Object> {
    /** The TikTok picker's order. */
    private static final int KIND_TIKTOK = -1;

    public final int kind;

    public RankComparator(int kind) {
        this.kind = kind;
    }

    /**
     * The TikTok picker: the official app first, then other TikTok packages, then the rest, each
     * group by name.
     */
    public RankComparator(TikTokSelectActivity activity) {
        this.kind = KIND_TIKTOK;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case KIND_TIKTOK: {
                AppEntry3 x = (AppEntry3) a;
                AppEntry3 y = (AppEntry3) b;
                int byRank = Integer.compare(tikTokRank(x.packageName), tikTokRank(y.packageName));
                return byRank != 0 ? byRank : x.label.compareToIgnoreCase(y.label);
            }
            case 0:
                // Screen-time top apps, most used first.
                return Long.compare(((AppUsage) b).usageTime, ((AppUsage) a).usageTime);
            case 5:
                // Weather app picker rows, by name.
                return ((WeatherAppInfo) a).label.compareToIgnoreCase(((WeatherAppInfo) b).label);
            default:
                throw new IllegalStateException("RankComparator kind " + kind + " has no case");
        }
    }

    private static int tikTokRank(String packageName) {
        if ("com.ss.android.ugc.trill".equals(packageName)) return 0;
        return TikTokSelectActivity.isTikTokPackage(packageName) ? 1 : 2;
    }
}
