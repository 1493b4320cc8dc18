/*
 * Window insets that add system gesture, mandatory gesture and tappable element insets on top of
 * DisplayCutoutInsets. Each value is converted from the platform WindowInsets only on first
 * request and then cached in its field.
 */
package unnamed;

import android.view.WindowInsets;

public class GestureInsetsWindow extends DisplayCutoutInsets {
   /**
    * Null means the value has not been read yet; the copy constructor also starts these at null,
    * so a copy converts its own values on demand.
    */
   public InsetsBounds systemGestureInsets = null;
   public InsetsBounds mandatoryGestureInsets = null;
   public InsetsBounds tappableElementInsets = null;

   public GestureInsetsWindow(InsetsHolder host, WindowInsets insets) {
      super(host, insets);
   }

   public GestureInsetsWindow(InsetsHolder host, GestureInsetsWindow holder) {
      super(host, holder);
   }

   @Override
   public InsetsBounds getMandatorySystemGestureInsets() {
      if (this.mandatoryGestureInsets == null) {
         this.mandatoryGestureInsets = InsetsBounds.of(this.platformInsets.getMandatorySystemGestureInsets());
      }

      return this.mandatoryGestureInsets;
   }

   @Override
   public InsetsBounds getSystemGestureInsets() {
      if (this.systemGestureInsets == null) {
         this.systemGestureInsets = InsetsBounds.of(this.platformInsets.getSystemGestureInsets());
      }

      return this.systemGestureInsets;
   }

   @Override
   public InsetsBounds getTappableElementInsets() {
      if (this.tappableElementInsets == null) {
         this.tappableElementInsets = InsetsBounds.of(this.platformInsets.getTappableElementInsets());
      }

      return this.tappableElementInsets;
   }

   @Override
   public InsetsHolder inset(int left, int top, int right, int bottom) {
      // Returns a new holder wrapping the platform's inset result rather than a copy of this
      // object, so cached values are not carried over.
      return InsetsHolder.wrap(null, this.platformInsets.inset(left, top, right, bottom));
   }
}
