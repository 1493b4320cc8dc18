package unnamed;

import android.os.ext.SdkExtensions;

import java.util.Set;

public abstract class FeatureSupport {
    // Features that need extension version 10 of API level 34
    public static final Set restrictedFeatures = ArrayUtils.toSet(new FeatureType[]{
            FeatureTypeGroup.FOURTH, FeatureTypeGroup.SIXTH, FeatureTypeGroup.FIFTH,
            FeatureTypeGroup.FIRST, FeatureTypeGroup.THIRD, FeatureTypeGroup.SECOND,
            FeatureTypeSet.FIRST, FeatureTypeSet.THIRD, FeatureTypeSet.SECOND,
            FeatureTypeHolder.GATED_TYPE,
            FeatureTypeTable.FIRST, FeatureTypeTable.THIRD, FeatureTypeTable.SECOND,
            FeatureTypeList.FIRST, FeatureTypeList.THIRD, FeatureTypeList.SECOND});

    /**
     * With extension version 10 or higher of API 34, every feature is supported; below it, only
     * features outside the set. SdkExtensions requires API 30.
     */
    public static final boolean isSupported(FeatureType feature) {
        if (SdkExtensions.getExtensionVersion(34) >= 10) {
            return true;
        }
        return !restrictedFeatures.contains(feature);
    }
}
