package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * Contact row of TelegramChatOvalActivityR:
 * holds title, subtitle and icon views. The constructor leaves all three null.
 */
public final class TelegramChatOvalViewHolder extends RecyclerView.ViewHolder
{
    public TextView titleView;
    public TextView subtitleView;
    public ShapeableImageView iconView;

    public TelegramChatOvalViewHolder( View view )
    {
        super( view );
    }
}
