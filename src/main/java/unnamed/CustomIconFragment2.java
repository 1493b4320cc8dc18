/*
 * Shows a fixed catalogue of drawable icons as a four-column scrolling grid inside a fragment. The
 * constructor builds the list of label and drawable resource pairs once per fragment instance.
 * onCreateView then inflates the layout, finds the RecyclerView, gives it a grid layout and binds
 * an IconGridAdapter over that same list. The adapter also receives a TargetHolder built from the
 * fragment itself, so icon handling can reach back to this fragment. The list always exists before
 * onCreateView runs, because the constructor fills it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;

import java.util.Arrays;
import java.util.List;

public class CustomIconFragment2 extends androidx.fragment.app.Fragment {
    /**
     * Built once in the constructor and never reassigned. Each entry pairs a string label with the
     * matching drawable resource id, and list order is the order passed to the adapter.
     */
    public final List<NamedValue3> icons;
    /**
     * Null until onCreateView runs. It is replaced with a fresh view each time the fragment's view
     * is recreated.
     */
    public RecyclerView iconRecyclerView;

    /**
     * Fragments need a public no-argument constructor because the framework recreates them
     * reflectively, so setup that needs no Context lives here.
     */
    public CustomIconFragment2() {
        // Arrays.asList gives a fixed-size list backed by the array: entries can be replaced, but
        // adding or removing throws UnsupportedOperationException. With 79 entries and four
        // columns, the grid has 19 full rows plus a last row of 3.
        icons = Arrays.asList(new NamedValue3[]{
            new NamedValue3("browser_1_ic", R.drawable.browser_1_ic),
            new NamedValue3("browser_2_ic", R.drawable.browser_2_ic),
            new NamedValue3("browser_ic", R.drawable.browser_ic),
            new NamedValue3("emoji_1_ic", R.drawable.emoji_1_ic),
            new NamedValue3("emoji_2_ic", R.drawable.emoji_2_ic),
            new NamedValue3("emoji_3_ic", R.drawable.emoji_3_ic),
            new NamedValue3("emoji_4_ic", R.drawable.emoji_4_ic),
            new NamedValue3("emoji_5_ic", R.drawable.emoji_5_ic),
            new NamedValue3("emoji_6_ic", R.drawable.emoji_6_ic),
            new NamedValue3("emoji2_ic", R.drawable.emoji2_ic),
            new NamedValue3("fingerprint_1_ic", R.drawable.fingerprint_1_ic),
            new NamedValue3("fingerprint_2_ic", R.drawable.fingerprint_2_ic),
            new NamedValue3("food_1_ic", R.drawable.food_1_ic),
            new NamedValue3("food_2_ic", R.drawable.food_2_ic),
            new NamedValue3("food_3_ic", R.drawable.food_3_ic),
            new NamedValue3("food_4_ic", R.drawable.food_4_ic),
            new NamedValue3("hand_1_ic", R.drawable.hand_1_ic),
            new NamedValue3("hand_2_ic", R.drawable.hand_2_ic),
            new NamedValue3("hand2_ic", R.drawable.hand2_ic),
            new NamedValue3("heart_1_ic", R.drawable.heart_1_ic),
            new NamedValue3("heart_2_ic", R.drawable.heart_2_ic),
            new NamedValue3("play_1_ic", R.drawable.play_1_ic),
            new NamedValue3("play_2_ic", R.drawable.play_2_ic),
            new NamedValue3("play_3_ic", R.drawable.play_3_ic),
            new NamedValue3("shape_1_ic", R.drawable.shape_1_ic),
            new NamedValue3("shape_2_ic", R.drawable.shape_2_ic),
            new NamedValue3("shape_3_ic", R.drawable.shape_3_ic),
            new NamedValue3("shape1_ic", R.drawable.shape1_ic),
            new NamedValue3("animal_1_ic", R.drawable.animal_1_ic),
            new NamedValue3("animal_2_ic", R.drawable.animal_2_ic),
            new NamedValue3("animal_3_ic", R.drawable.animal_3_ic),
            new NamedValue3("animal1_ic", R.drawable.animal1_ic),
            new NamedValue3("arrow_1_ic", R.drawable.arrow_1_ic),
            new NamedValue3("arrow_2_ic", R.drawable.arrow_2_ic),
            new NamedValue3("arrow_3_ic", R.drawable.arrow_3_ic),
            new NamedValue3("arrow_ic", R.drawable.arrow_ic),
            new NamedValue3("asset_5_ic", R.drawable.asset_5_ic),
            new NamedValue3("asset_6_ic", R.drawable.asset_6_ic),
            new NamedValue3("asset_7_ic", R.drawable.asset_7_ic),
            new NamedValue3("asset_9_ic", R.drawable.asset_9_ic),
            new NamedValue3("asset_16_ic", R.drawable.asset_16_ic),
            new NamedValue3("asset_17_ic", R.drawable.asset_17_ic),
            new NamedValue3("asset_19_ic", R.drawable.asset_19_ic),
            new NamedValue3("asset_22_ic", R.drawable.asset_22_ic),
            new NamedValue3("asset_23_ic", R.drawable.asset_23_ic),
            new NamedValue3("asset_24_ic", R.drawable.asset_24_ic),
            new NamedValue3("asset_25_ic", R.drawable.asset_25_ic),
            new NamedValue3("asset_27_ic", R.drawable.asset_27_ic),
            new NamedValue3("asset_28_ic", R.drawable.asset_28_ic),
            new NamedValue3("asset_30_ic", R.drawable.asset_30_ic),
            new NamedValue3("asset_31_ic", R.drawable.asset_31_ic),
            new NamedValue3("asset_32_ic", R.drawable.asset_32_ic),
            new NamedValue3("asset_33_ic", R.drawable.asset_33_ic),
            new NamedValue3("asset_34_ic", R.drawable.asset_34_ic),
            new NamedValue3("asset_35_ic", R.drawable.asset_35_ic),
            new NamedValue3("asset_36_ic", R.drawable.asset_36_ic),
            new NamedValue3("asset_42_ic", R.drawable.asset_42_ic),
            new NamedValue3("asset_43_ic", R.drawable.asset_43_ic),
            new NamedValue3("asset_47_ic", R.drawable.asset_47_ic),
            new NamedValue3("asset_48_ic", R.drawable.asset_48_ic),
            new NamedValue3("asset_50_ic", R.drawable.asset_50_ic),
            new NamedValue3("asset_51_ic", R.drawable.asset_51_ic),
            new NamedValue3("asset_53_ic", R.drawable.asset_53_ic),
            new NamedValue3("asset_55_ic", R.drawable.asset_55_ic),
            new NamedValue3("asset_57_ic", R.drawable.asset_57_ic),
            new NamedValue3("asset_58_ic", R.drawable.asset_58_ic),
            new NamedValue3("asset_61_ic", R.drawable.asset_61_ic),
            new NamedValue3("asset_62_ic", R.drawable.asset_62_ic),
            new NamedValue3("asset_66_ic", R.drawable.asset_66_ic),
            new NamedValue3("asset_74_ic", R.drawable.asset_74_ic),
            new NamedValue3("asset_77_ic", R.drawable.asset_77_ic),
            new NamedValue3("asset_78_ic", R.drawable.asset_78_ic),
            new NamedValue3("asset_81_ic", R.drawable.asset_81_ic),
            new NamedValue3("asset_82_ic", R.drawable.asset_82_ic),
            new NamedValue3("asset_84_ic", R.drawable.asset_84_ic),
            new NamedValue3("asset_85_ic", R.drawable.asset_85_ic),
            new NamedValue3("asset_86_ic", R.drawable.asset_86_ic),
            new NamedValue3("asset_87_ic", R.drawable.asset_87_ic),
            new NamedValue3("asset_92_ic", R.drawable.asset_92_ic)
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here would add it twice.
        View rootView = inflater.inflate(R.layout.fragment_custom_icon, container, false);
        // If the inflated layout lacks this id, the lookup returns null and the next line throws.
        iconRecyclerView = rootView.findViewById(R.id.custom_icon_recycler_view);
        // Span count 4 fixes the number of columns. Items fill left to right, so index 5 lands in
        // row 2, column 2.
        iconRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The fragment itself is handed to the holder so that the holder can refer back to it.
        TargetHolder iconHolder = new TargetHolder(26, this);
        // A new adapter is built each time the view is created, always bound to the same icons
        // list.
        IconGridAdapter adapter = new IconGridAdapter(icons, iconHolder, 3);
        iconRecyclerView.setAdapter(adapter);
        return rootView;
    }
}
