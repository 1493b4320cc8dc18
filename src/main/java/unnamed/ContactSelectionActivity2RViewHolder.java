package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Contact row of ContactSelectionActivity2R:
 * holds title and subtitle views only. The constructor leaves both null.
 */
public final class ContactSelectionActivity2RViewHolder extends RecyclerView.ViewHolder
{
    public TextView titleView;
    public TextView subtitleView;

    public ContactSelectionActivity2RViewHolder( View view )
    {
        super( view );
    }
}
