package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Contact row of ContactSelectionActivity2:
 * holds title and subtitle views only. The constructor leaves both null.
 */
public final class ContactSelectionActivity2ViewHolder extends RecyclerView.ViewHolder
{
    public TextView titleView;
    public TextView subtitleView;

    public ContactSelectionActivity2ViewHolder( View view )
    {
        super( view );
    }
}
