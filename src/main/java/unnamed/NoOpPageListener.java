/*
 * Implements every ViewPager page-change callback with an empty body, so it reacts to no paging
 * event.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

public final class NoOpPageListener implements ViewPager.OnPageChangeListener {
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
    }
}
