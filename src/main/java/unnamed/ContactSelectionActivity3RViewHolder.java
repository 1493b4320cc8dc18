package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Contact row of ContactSelectionActivity3R:
 * holds title, subtitle and icon views. The constructor leaves all three null.
 */
public final class ContactSelectionActivity3RViewHolder extends RecyclerView.ViewHolder
{
    public TextView titleView;
    public TextView subtitleView;
    public ShapeableImageView iconView;

    public ContactSelectionActivity3RViewHolder( View view )
    {
        super( view );
    }
}
