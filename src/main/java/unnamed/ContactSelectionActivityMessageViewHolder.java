package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Contact row of ContactSelectionActivityMessage:
 * holds title and subtitle views only. The constructor leaves both null.
 */
public final class ContactSelectionActivityMessageViewHolder extends RecyclerView.ViewHolder
{
    public TextView titleView;
    public TextView subtitleView;

    public ContactSelectionActivityMessageViewHolder( View view )
    {
        super( view );
    }
}
