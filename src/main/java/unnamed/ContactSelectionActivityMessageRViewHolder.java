package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Contact row of ContactSelectionActivityMessageR:
 * holds title and subtitle views only. The constructor leaves both null.
 */
public final class ContactSelectionActivityMessageRViewHolder extends RecyclerView.ViewHolder
{
    public TextView titleView;
    public TextView subtitleView;

    public ContactSelectionActivityMessageRViewHolder( View view )
    {
        super( view );
    }
}
