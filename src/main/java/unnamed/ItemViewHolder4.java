/*
 * RecyclerView view holder whose icon, loading indicator, animation and label fields are left null
 * by the constructor and must be assigned by the code that creates it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.loadingindicator.LoadingIndicator;

public final class ItemViewHolder4 extends RecyclerView.ViewHolder {
    public ImageView icon;
    public LoadingIndicator loadingIndicator;
    public LottieAnimationView lottieView;
    public TextView label;

    public ItemViewHolder4(View itemView) {
        super(itemView);
    }
}
