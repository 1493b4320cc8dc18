/*
 * Abstract horizontal scroll view that also listens for adapter item selection, leaving the
 * selection callbacks to subclasses.
 */
package unnamed;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;

public abstract class AbstractItemScrollView extends HorizontalScrollView implements AdapterView.OnItemSelectedListener
{
    protected AbstractItemScrollView( Context context )
    {
        super( context );
    }
}
