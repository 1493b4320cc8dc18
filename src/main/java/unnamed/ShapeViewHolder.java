/*
 * Caches one shape list row's card, image and name views, looking each one up once so binding does
 * not repeat findViewById.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.card.MaterialCardView;
import androidx.recyclerview.widget.RecyclerView;

public final class ShapeViewHolder extends RecyclerView.ViewHolder {
    public final MaterialCardView cardView;
    public final ImageView imageView;
    public final TextView nameView;

    public ShapeViewHolder(View view) {
        super(view);
        // A missing id leaves the field null, and a view of a different type throws
        // ClassCastException here.
        cardView = (MaterialCardView) view.findViewById(R.id.shapeCard);
        imageView = (ImageView) view.findViewById(R.id.shapeImage);
        nameView = (TextView) view.findViewById(R.id.shapeName);
    }
}
