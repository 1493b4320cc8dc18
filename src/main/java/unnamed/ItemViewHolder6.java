package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder6 extends androidx.recyclerview.widget.i {
    public ImageView thumbnail;
    public TextView title;
    public TextView subtitle;

    /**
     * The view fields start null and must be assigned by whoever binds this holder.
     */
    public ItemViewHolder6(View itemView) {
        super(itemView);
    }
}
