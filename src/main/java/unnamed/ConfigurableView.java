package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Public fields only. The constructor just forwards to View and sets none of them.
 */
public final class ConfigurableView extends View {
    public int columns;
    public int spacing;
    public int radius;
    public boolean enabled;
    public int rows;

    public ConfigurableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
