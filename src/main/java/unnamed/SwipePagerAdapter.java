/*
 * Pager adapter with two pages whose fragments depend on variant. Variant 0 gives
 * PresetIconFragment then CustomIconFragment, variant 1 the numbered pair, and any other value
 * gives CategoryWidgetCatalog then WidgetCatalog2.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class SwipePagerAdapter extends FragmentStateAdapter {
    public final int variant;

    public SwipePagerAdapter(BaseActivity host, int variant) {
        super(host);
        this.variant = variant;
    }

    @Override
    public final Fragment createFragment(int position) {
        switch (this.variant) {
            case 0 -> {
                // Every position other than 0 gets the second fragment. Each call creates a new
                // instance.
                return position == 0 ? new PresetIconFragment() : new CustomIconFragment();
            }
            case 1 -> {
                return position == 0 ? new PresetIconFragment2() : new CustomIconFragment2();
            }
        }
        return position == 0 ? new CategoryWidgetCatalog() : new WidgetCatalog2();
    }

    /**
     * Every variant reports exactly two pages.
     */
    @Override
    public final int getItemCount() {
        switch (this.variant) {
            case 0 -> {
                return 2;
            }
            case 1 -> {
                return 2;
            }
        }
        return 2;
    }
}
