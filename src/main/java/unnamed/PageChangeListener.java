package unnamed;

import androidx.viewpager2.widget.ViewPager2;

import com.renroza.liquidglass.widgets.activities.IntroActivity;
import com.renroza.liquidglass.widgets.ui.IntroDots;

/**
 * Page callbacks of the intro pager: kind 2 updates the intro's Back and Next buttons for the
 * selected page; kind 3 moves the page dots, fractionally while swiping.
 */
public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object target;

    public PageChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (kind == 3) {
            IntroDots dots = (IntroDots) target;
            dots.position = position + positionOffset;
            dots.invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (kind == 2) {
            ((IntroActivity) target).updateNavButtons(position);
        } else if (kind == 3) {
            IntroDots dots = (IntroDots) target;
            dots.position = position;
            dots.invalidate();
        }
    }
}
