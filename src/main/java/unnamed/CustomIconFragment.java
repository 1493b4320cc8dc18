/*
 * Shows a fixed set of drawable icons in a four-column grid. onCreateView inflates the layout and
 * finds its RecyclerView. It gives that view a GridLayoutManager and an IconGridAdapter built from
 * the icon list and a holder that carries this fragment.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;

import java.util.Arrays;
import java.util.List;

public class CustomIconFragment extends Fragment {
    /**
     * Each pair joins the icon's string name with its drawable resource id. List order is grid
     * order, left to right and then top to bottom. There are 79 entries, so at 4 columns they fill
     * 19 full rows plus a last row of 3. Arrays.asList gives a fixed-size list: set works, but add
     * or remove throws UnsupportedOperationException. Each fragment instance builds its own list.
     */
    public final List<LabelIndexPair> icons = Arrays.asList(new LabelIndexPair("browser_1_ic", R.drawable.browser_1_ic), new LabelIndexPair("browser_2_ic", R.drawable.browser_2_ic), new LabelIndexPair("browser_ic", R.drawable.browser_ic), new LabelIndexPair("emoji_1_ic", R.drawable.emoji_1_ic), new LabelIndexPair("emoji_2_ic", R.drawable.emoji_2_ic), new LabelIndexPair("emoji_3_ic", R.drawable.emoji_3_ic), new LabelIndexPair("emoji_4_ic", R.drawable.emoji_4_ic), new LabelIndexPair("emoji_5_ic", R.drawable.emoji_5_ic), new LabelIndexPair("emoji_6_ic", R.drawable.emoji_6_ic), new LabelIndexPair("emoji2_ic", R.drawable.emoji2_ic), new LabelIndexPair("fingerprint_1_ic", R.drawable.fingerprint_1_ic), new LabelIndexPair("fingerprint_2_ic", R.drawable.fingerprint_2_ic), new LabelIndexPair("food_1_ic", R.drawable.food_1_ic), new LabelIndexPair("food_2_ic", R.drawable.food_2_ic), new LabelIndexPair("food_3_ic", R.drawable.food_3_ic), new LabelIndexPair("food_4_ic", R.drawable.food_4_ic), new LabelIndexPair("hand_1_ic", R.drawable.hand_1_ic), new LabelIndexPair("hand_2_ic", R.drawable.hand_2_ic), new LabelIndexPair("hand2_ic", R.drawable.hand2_ic), new LabelIndexPair("heart_1_ic", R.drawable.heart_1_ic), new LabelIndexPair("heart_2_ic", R.drawable.heart_2_ic), new LabelIndexPair("play_1_ic", R.drawable.play_1_ic), new LabelIndexPair("play_2_ic", R.drawable.play_2_ic), new LabelIndexPair("play_3_ic", R.drawable.play_3_ic), new LabelIndexPair("shape_1_ic", R.drawable.shape_1_ic), new LabelIndexPair("shape_2_ic", R.drawable.shape_2_ic), new LabelIndexPair("shape_3_ic", R.drawable.shape_3_ic), new LabelIndexPair("shape1_ic", R.drawable.shape1_ic), new LabelIndexPair("animal_1_ic", R.drawable.animal_1_ic), new LabelIndexPair("animal_2_ic", R.drawable.animal_2_ic), new LabelIndexPair("animal_3_ic", R.drawable.animal_3_ic), new LabelIndexPair("animal1_ic", R.drawable.animal1_ic), new LabelIndexPair("arrow_1_ic", R.drawable.arrow_1_ic), new LabelIndexPair("arrow_2_ic", R.drawable.arrow_2_ic), new LabelIndexPair("arrow_3_ic", R.drawable.arrow_3_ic), new LabelIndexPair("arrow_ic", R.drawable.arrow_ic), new LabelIndexPair("asset_5_ic", R.drawable.asset_5_ic), new LabelIndexPair("asset_6_ic", R.drawable.asset_6_ic), new LabelIndexPair("asset_7_ic", R.drawable.asset_7_ic), new LabelIndexPair("asset_9_ic", R.drawable.asset_9_ic), new LabelIndexPair("asset_16_ic", R.drawable.asset_16_ic), new LabelIndexPair("asset_17_ic", R.drawable.asset_17_ic), new LabelIndexPair("asset_19_ic", R.drawable.asset_19_ic), new LabelIndexPair("asset_22_ic", R.drawable.asset_22_ic), new LabelIndexPair("asset_23_ic", R.drawable.asset_23_ic), new LabelIndexPair("asset_24_ic", R.drawable.asset_24_ic), new LabelIndexPair("asset_25_ic", R.drawable.asset_25_ic), new LabelIndexPair("asset_27_ic", R.drawable.asset_27_ic), new LabelIndexPair("asset_28_ic", R.drawable.asset_28_ic), new LabelIndexPair("asset_30_ic", R.drawable.asset_30_ic), new LabelIndexPair("asset_31_ic", R.drawable.asset_31_ic), new LabelIndexPair("asset_32_ic", R.drawable.asset_32_ic), new LabelIndexPair("asset_33_ic", R.drawable.asset_33_ic), new LabelIndexPair("asset_34_ic", R.drawable.asset_34_ic), new LabelIndexPair("asset_35_ic", R.drawable.asset_35_ic), new LabelIndexPair("asset_36_ic", R.drawable.asset_36_ic), new LabelIndexPair("asset_42_ic", R.drawable.asset_42_ic), new LabelIndexPair("asset_43_ic", R.drawable.asset_43_ic), new LabelIndexPair("asset_47_ic", R.drawable.asset_47_ic), new LabelIndexPair("asset_48_ic", R.drawable.asset_48_ic), new LabelIndexPair("asset_50_ic", R.drawable.asset_50_ic), new LabelIndexPair("asset_51_ic", R.drawable.asset_51_ic), new LabelIndexPair("asset_53_ic", R.drawable.asset_53_ic), new LabelIndexPair("asset_55_ic", R.drawable.asset_55_ic), new LabelIndexPair("asset_57_ic", R.drawable.asset_57_ic), new LabelIndexPair("asset_58_ic", R.drawable.asset_58_ic), new LabelIndexPair("asset_61_ic", R.drawable.asset_61_ic), new LabelIndexPair("asset_62_ic", R.drawable.asset_62_ic), new LabelIndexPair("asset_66_ic", R.drawable.asset_66_ic), new LabelIndexPair("asset_74_ic", R.drawable.asset_74_ic), new LabelIndexPair("asset_77_ic", R.drawable.asset_77_ic), new LabelIndexPair("asset_78_ic", R.drawable.asset_78_ic), new LabelIndexPair("asset_81_ic", R.drawable.asset_81_ic), new LabelIndexPair("asset_82_ic", R.drawable.asset_82_ic), new LabelIndexPair("asset_84_ic", R.drawable.asset_84_ic), new LabelIndexPair("asset_85_ic", R.drawable.asset_85_ic), new LabelIndexPair("asset_86_ic", R.drawable.asset_86_ic), new LabelIndexPair("asset_87_ic", R.drawable.asset_87_ic), new LabelIndexPair("asset_92_ic", R.drawable.asset_92_ic));
    /**
     * Replaced on every onCreateView, so it always points at the RecyclerView of the most recently
     * inflated view.
     */
    public RecyclerView recyclerView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the fragment manager
        // adds it to the container. Attaching it here as well would make that later add fail,
        // since the view would already have a parent.
        View view = inflater.inflate(R.layout.fragment_custom_icon, container, false);
        // The cast assumes the id refers to a RecyclerView in this layout. If the id is missing,
        // findViewById returns null and the setLayoutManager call below throws.
        this.recyclerView = (RecyclerView) view.findViewById(R.id.custom_icon_recycler_view);
        getContext();
        // The span count of 4 sets the number of columns; items fill each row before the next.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // This holder receives the fragment itself and goes to the adapter with the icon list; a
        // tap reads the fragment back from it to reach the config activity.
        TargetHolder bindingTypes = new TargetHolder(25, this);
        // The adapter reads this fragment's own list, so adding an entry to icons adds a grid cell
        // with no other change here.
        IconGridAdapter colorAdapter = new IconGridAdapter(this.icons, bindingTypes, 2);
        this.recyclerView.setAdapter(colorAdapter);
        // The returned root is the view the fragment manager attaches; recyclerView stays tied to
        // this view until the next inflate.
        return view;
    }
}
