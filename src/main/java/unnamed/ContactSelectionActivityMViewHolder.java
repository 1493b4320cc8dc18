package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Contact row of ContactSelectionActivityM:
 * holds title and subtitle views only. The constructor leaves both null.
 */
public final class ContactSelectionActivityMViewHolder extends RecyclerView.ViewHolder
{
    public TextView titleView;
    public TextView subtitleView;

    public ContactSelectionActivityMViewHolder( View view )
    {
        super( view );
    }
}
