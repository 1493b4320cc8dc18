/*
 * Holds references to one carousel item's title, subtitle, masked frame, image and content views.
 * The constructor sets none of them, so binding code must assign them first.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.MaskableFrameLayout;

public final class CarouselViewHolder
extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView subtitle;
    public MaskableFrameLayout maskedFrame;
    public ImageView image;
    public View contentView;

    public CarouselViewHolder(View view) {
        super(view);
    }
}
