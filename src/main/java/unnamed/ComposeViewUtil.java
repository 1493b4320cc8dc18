package unnamed;

import android.view.View;

import com.renroza.liquidglass.widgets.R;

public abstract class ComposeViewUtil {
   public static final Scope contextStore;

   static {
      long[] longs = SharedArrays.LONG_ARRAY;
      contextStore = new Scope();
   }

   public static final CompositionParent getCompositionContext(View view) {
      // Returns null when the tag is absent or holds another type.
      Object tag = view.getTag(R.id.androidx_compose_ui_view_composition_context);
      if (tag instanceof CompositionParent) {
         return (CompositionParent)tag;
      }
      return null;
   }
}
