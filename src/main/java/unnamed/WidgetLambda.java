/*
 * Function object whose mode picks one of three actions around a supplied block. Mode 0 sets a
 * graphics layer's x and y scale from the block, and mode 1 builds a transparent frame holding a
 * fragment container. Any other mode returns whatever the block returns.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentContainerView;

import com.renroza.liquidglass.widgets.R;

import java.util.WeakHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WidgetLambda implements Function1 {
    public final ValueSupplier2 block;
    public final int mode;

    public WidgetLambda(int mode, ValueSupplier2 block) {
        this.mode = mode;
        this.block = block;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.mode) {
            case 0 -> {
                GraphicsLayerScope layerScope = (GraphicsLayerScope) input;
                
                // The block must return a Number. One value drives both axes, so the scale stays
                // uniform; for example, 0.5 halves the width and height.
                float value = ((Number)this.block.invoke()).floatValue();
                layerScope.setScaleX(value);
                layerScope.setScaleY(value);
                return Unit.INSTANCE;
            }
            case 1 -> {
                Context context = (Context)input;
                
                // The frame is transparent, so only the
                // fragment content shows.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                FrameLayout layout = new FrameLayout(context);
                layout.setBackgroundColor(Color.TRANSPARENT);
                FragmentContainerView container = new FragmentContainerView(context);
                // The fixed id lets fragment transactions find and target this container.
                container.setId(R.id.fragment_container);
                container.setLayoutParams(params);
                layout.addView((View)container);
                ViewCallback callback = new ViewCallback(29, (View)container);
                WeakHashMap propertyMap = ViewCompatStatics.a;
                // Insets delivered to the frame are handed to a ViewCallback created with code 29
                // and the container.
                ViewCompat.setOnApplyWindowInsetsListener(layout, callback);
                // The TaskRunner gets the frame and the block, and it runs later on the UI thread,
                // after this call has returned the frame.
                layout.post(new TaskRunner(12, (View)layout, this.block));
                // Returns the frame view instead of Unit, so the caller receives the new view.
                return layout;
            }
            default -> {
                return this.block.invoke();
            }
        }
    }
}
