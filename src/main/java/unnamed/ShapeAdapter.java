package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.helper.Shape;

import java.util.List;

/**
 * PhotoActivityCircle's row of photo shapes. The selected shape is ringed; a tap (ItemClickListener
 * kind 4) selects the shape on the screen (selectedShapeIndex, saved with the widget) and rounds
 * the preview to match.
 */
public final class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.Holder> {
    public final List<Shape> shapes;
    public final PhotoActivityCircle activity;
    /** Position of the selected shape; the screen sets it from the saved shape index. */
    public int selectedPosition = 0;

    public ShapeAdapter(List<Shape> shapes, PhotoActivityCircle activity) {
        this.shapes = shapes;
        this.activity = activity;
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View selectionRing;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.shapeImage);
            selectionRing = itemView.findViewById(R.id.shapeSelectionRing);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Shape shape = shapes.get(position);
        holder.image.setImageDrawable(shape.drawable);
        holder.image.setContentDescription(shape.name);
        holder.selectionRing.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new ItemClickListener(this, position, shape, 4));
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }
}
