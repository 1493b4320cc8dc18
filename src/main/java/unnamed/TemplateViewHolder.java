/*
 * RecyclerView holder that looks up the template_image ImageView once when the row is created, so
 * binding can reuse it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;

public final class TemplateViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;

    public TemplateViewHolder(View view) {
        super(view);
        this.imageView = (ImageView) view.findViewById(R.id.template_image);
    }
}
