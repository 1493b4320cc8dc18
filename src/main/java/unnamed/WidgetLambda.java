package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentContainerView;

import com.renroza.liquidglass.widgets.R;

import java.util.WeakHashMap;

/**
 * mode picks what invoke does; block is the supplied function it calls.
 */
public final class WidgetLambda implements pe1 {
    public final ne1 block;
    public final int mode;

    public WidgetLambda(int mode, ne1 block) {
        this.mode = mode;
        this.block = block;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.mode) {
            case 0 -> {
                qm1 layerScope = (qm1) input;
                
                // block is called once, so D and U receive the same value.
                float value = ((Number)this.block.invoke()).floatValue();
                layerScope.D(value);
                layerScope.U(value);
                return j75.a;
            }
            case 1 -> {
                Context context = (Context)input;
                
                // -1 is MATCH_PARENT for both sides. The frame is transparent, so only the
                // fragment content shows.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                FrameLayout layout = new FrameLayout(context);
                layout.setBackgroundColor(0);
                FragmentContainerView container = new FragmentContainerView(context);
                // Fragments are attached by looking up this id, so it must match the id used in
                // fragment transactions.
                container.setId(R.id.fragment_container);
                container.setLayoutParams(params);
                layout.addView((View)container);
                ViewCallback callback = new ViewCallback(29, (View)container);
                WeakHashMap propertyMap = yb5.a;
                rb5.b(layout, callback);
                // block runs on a later pass of the view's queue, after this layout has been
                // returned.
                layout.post(new TaskRunner(12, (View)layout, this.block));
                return layout;
            }
            default -> {
                return this.block.invoke();
            }
        }
    }
}
