/*
 * Reads the CompositionContext stored as a tag on a view, and holds one shared mutable scatter map
 * that is created empty when the class loads.
 */
package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.R;
import androidx.collection.MutableScatterMap;
import androidx.collection.ScatterMapKt;
import androidx.compose.runtime.CompositionContext;

public abstract class ComposeViewUtil {
   public static final MutableScatterMap contextStore;

   static {
      long[] longs = ScatterMapKt.EmptyGroup;
      contextStore = new MutableScatterMap();
   }

   /**
    * Returns null when the tag is absent or holds any other type, so callers must handle views
    * that carry no composition context.
    */
   public static final CompositionContext getCompositionContext(View view) {
      Object tag = view.getTag(R.id.androidx_compose_ui_view_composition_context);
      if (tag instanceof CompositionContext) {
         return (CompositionContext)tag;
      }
      return null;
   }
}
