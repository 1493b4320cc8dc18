/*
 * Comparator whose ordering is chosen by a kind code fixed at construction. Each kind casts both
 * arguments to one element type, so a comparator must only sort elements of the type its kind
 * expects; other types throw ClassCastException. Most kinds compare a label, app name, key or
 * first string case-insensitively. Other kinds delegate to AppUsageHelper or CompareFunctions, or
 * order byte arrays, ranges, indexes or layout nodes.
 */
package unnamed;

import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivity;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivity2;
import com.renroza.liquidglass.widgets.activities.PersonalizeNameWithAppActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityRN;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityResp;
import com.renroza.liquidglass.widgets.helper.AppUsageHelper;
import com.renroza.liquidglass.widgets.helper.AppUsageInfo;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class NameComparator implements Comparator<Object> {

    public final int kind;

    public NameComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 0:
                AppEntry p0 = (AppEntry) a;
                AppEntry p1 = (AppEntry) b;
                int i0 = AppSelectionActivity.NO_RESULT;
                // compareToIgnoreCase folds case char by char. For example, "apple" sorts before
                // "Banana", whereas plain compareTo would put "Banana" first because 'B' is lower
                // than 'a'.
                return p0.label.compareToIgnoreCase(p1.label);

            case 1:
                AppEntry2 p2 = (AppEntry2) a;
                AppEntry2 p3 = (AppEntry2) b;
                int i1 = AppSelectionActivityLargeR.NO_RESULT;
                return p2.label.compareToIgnoreCase(p3.label);

            case 2:
                AppEntry4 p4 = (AppEntry4) a;
                AppEntry4 p5 = (AppEntry4) b;
                int i2 = AppSelectionActivityR.DEFAULT_VALUE;
                return p4.label.compareToIgnoreCase(p5.label);

            case 3:
                AppEntry5 p6 = (AppEntry5) a;
                AppEntry5 p7 = (AppEntry5) b;
                int i3 = AppSelectionActivitySquare.DEFAULT_VALUE;
                return p6.label.compareToIgnoreCase(p7.label);

            case 4:
                AppEntry6 p8 = (AppEntry6) a;
                AppEntry6 p9 = (AppEntry6) b;
                int i4 = AppSelectionActivitySquareR.NO_WIDGET_ID;
                return p8.label.compareToIgnoreCase(p9.label);

            case 5:
                AppEntry7 p10 = (AppEntry7) a;
                AppEntry7 p11 = (AppEntry7) b;
                int i5 = AppSelectionActivityVertical.NO_WIDGET_ID;
                return p10.label.compareToIgnoreCase(p11.label);

            case 6:
                AppUsageInfo p12 = (AppUsageInfo) a;
                AppUsageInfo p13 = (AppUsageInfo) b;
                // Ordering of usage entries is left entirely to
                // AppUsageHelper.compareByForegroundTime.
                return AppUsageHelper.compareByForegroundTime(p12, p13);

            case 7:
                // Kinds 7 and 8 unbox the Number returned by the shared comparison functions. Both
                // arguments are passed on uncast.
                return ((Number) CompareFunctions.SECOND_COMPARISON.invoke(a, b)).intValue();

            case 8:
                return ((Number) CompareFunctions.FIRST_COMPARISON.invoke(a, b)).intValue();

            case 9:
                // Shorter arrays first, equal lengths byte by byte
                byte[] b0 = (byte[]) a;
                byte[] b1 = (byte[]) b;
                if (b0.length != b1.length) {
                    // Lengths are never negative, so this difference cannot overflow. For example,
                    // lengths 3 and 5 give -2.
                    return b0.length - b1.length;
                }
                for (int i6 = 0; i6 < b0.length; i6++) {
                    byte b2 = b0[i6];
                    byte b3 = b1[i6];
                    if (b2 != b3) {
                        // Bytes are signed, so 0xFF is read as -1 and sorts before 1. For example,
                        // {-1} against {1} returns -2.
                        return b2 - b3;
                    }
                }
                return 0;

            case 10:
                TaggedItem firstItem = (TaggedItem) a;
                TaggedItem secondItem = (TaggedItem) b;
                // Intrinsics.compare yields -1, 0 or 1 without subtracting indexes, so large
                // indexes cannot overflow the result.
                return Intrinsics.compare(firstItem.index, secondItem.index);

            case 11:
                // Orders ranges by their length
                IntProgression firstRange = (IntRange) a;
                IntProgression secondRange = (IntRange) b;
                // The span is last minus first. For example, 2..5 spans 3 and 0..10 spans 10,
                // which gives -7. An empty range such as 5..2 has span -3 and sorts before 0..0.
                return (firstRange.getLast() - firstRange.getFirst()) - (secondRange.getLast() - secondRange.getFirst());

            case 12:
                LayoutNodeHolder layoutNodeHolder0 = (LayoutNodeHolder) a;
                LayoutNodeHolder layoutNodeHolder1 = (LayoutNodeHolder) b;
                float f0 = layoutNodeHolder0.layout.pass.drawOrder;
                float f1 = layoutNodeHolder1.layout.pass.drawOrder;
                // The == check treats 0.0f and -0.0f as equal, so such nodes fall back to
                // placeIndex. Float.compare alone would order them apart.
                return f0 == f1 ? Intrinsics.compare(layoutNodeHolder0.placeIndex(), layoutNodeHolder1.placeIndex()) : Float.compare(f0, f1);

            case 13:
                AppEntry9 musicEntry0 = (AppEntry9) a;
                AppEntry9 musicEntry1 = (AppEntry9) b;
                String[][] strArr = MusicAppSelectActivity.MUSIC_APPS;
                return musicEntry0.label.compareToIgnoreCase(musicEntry1.label);

            case 14:
                NameAppEntry n0 = (NameAppEntry) a;
                NameAppEntry n1 = (NameAppEntry) b;
                int i7 = PersonalizeNameWithAppActivity.UNSET_VALUE;
                return n0.appName.compareToIgnoreCase(n1.appName);

            case 15:
                NameAppEntry n2 = (NameAppEntry) a;
                NameAppEntry n3 = (NameAppEntry) b;
                int i8 = PersonalizeNameWithAppActivity2.UNSET_VALUE;
                return n2.appName.compareToIgnoreCase(n3.appName);

            case 16:
                NameAppEntry n4 = (NameAppEntry) a;
                NameAppEntry n5 = (NameAppEntry) b;
                int i9 = PersonalizeNameWithAppActivityR.UNSET_VALUE;
                return n4.appName.compareToIgnoreCase(n5.appName);

            case 17:
                SortEntry r0 = (SortEntry) a;
                SortEntry r1 = (SortEntry) b;
                // Unlike the label cases, this kind uses the key's own compareTo instead of
                // compareToIgnoreCase.
                return r0.key.compareTo(r1.key);

            case 18:
                KeyValuePair keyValuePair0 = (KeyValuePair) a;
                KeyValuePair keyValuePair1 = (KeyValuePair) b;
                int i10 = WidgetCustomAppConfigActivityRN.DEFAULT_RESULT;
                return keyValuePair0.key.compareToIgnoreCase(keyValuePair1.key);

            // Every kind not listed above, including 19 and above and negative values, compares
            // StringPair.first case-insensitively.
            default:
                StringPair stringPair0 = (StringPair) a;
                StringPair stringPair1 = (StringPair) b;
                int i11 = WidgetCustomAppConfigActivityResp.DEFAULT_RESULT;
                return stringPair0.first.compareToIgnoreCase(stringPair1.first);
        }
    }
}
