package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Contact row of ContactSelectionActivityCall:
 * holds title and subtitle views only. The constructor leaves both null.
 */
public final class ContactSelectionActivityCallViewHolder extends RecyclerView.ViewHolder
{
    public TextView titleView;
    public TextView subtitleView;

    public ContactSelectionActivityCallViewHolder( View view )
    {
        super( view );
    }
}
