/*
 * Keeps an item view plus thumbnail, title and subtitle view fields, which the constructor leaves
 * unset.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder6 extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView title;
    public TextView subtitle;

    public ItemViewHolder6(View itemView) {
        super(itemView);
    }
}
