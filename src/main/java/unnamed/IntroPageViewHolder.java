package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One page of the intro pager; the page's views are looked up when it is bound.
 */
public final class IntroPageViewHolder extends RecyclerView.ViewHolder {
    public IntroPageViewHolder(View itemView) {
        super(itemView);
    }
}
