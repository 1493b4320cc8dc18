/*
 * A ViewPager2 adapter with exactly one page: a SquareFragment when shape is "square", otherwise a
 * RoundFragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class PreviewPagerAdapter extends FragmentStateAdapter {

    public String shape;

    public PreviewPagerAdapter(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public final int getItemCount() {
        return 1;
    }

    @Override
    public final Fragment createFragment(int i) {
        String shape = this.shape;
        // A null or any other shape value gives RoundFragment. shape is read when the page is
        // created, so later changes affect only pages created afterwards.
        return ("square".equals(shape) ? new SquareFragment() : new RoundFragment());
    }
}
