/*
 * Holds one app row's views for a RecyclerView: two image buttons and two text views, all left
 * null by the constructor for callers to assign.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public final class AppItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ImageButton firstButton;
    public TextView labelView;
    public ImageButton secondButton;
    public TextView subtitleView;

    public AppItemViewHolder(View itemView) {
        super(itemView);
    }
}
