package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Contact row of ContactSelectionActivityCallR:
 * holds title and subtitle views only. The constructor leaves both null.
 */
public final class ContactSelectionActivityCallRViewHolder extends RecyclerView.ViewHolder
{
    public TextView titleView;
    public TextView subtitleView;

    public ContactSelectionActivityCallRViewHolder( View view )
    {
        super( view );
    }
}
