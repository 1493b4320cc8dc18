/*
 * Outline for a rounded rectangle. It builds a path only when RoundedRects.isSimple reports false
 * and stores null otherwise. Equality and hash depend only on the rectangle, so keys for equal
 * rectangles match even though each one holds its own cached path.
 */
package unnamed;

public final class PositionKey extends ShapeOutline {
   public final RoundedRect key;
   public final PathWrapper cache;

   public PositionKey(RoundedRect key) {
      this.key = key;
      PathWrapper path;
      // Simple rectangles need no path, so cache stays null for them and users must handle that
      // case.
      if (!RoundedRects.isSimple(this.key)) {
         path = PathFactory.create();
         PathWrapper.addRoundRect(path, this.key);
      } else {
         path = null;
      }

      this.cache = path;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof PositionKey) {
            RoundedRect ownKey = this.key;
            RoundedRect otherKey = ((PositionKey)other).key;
            if (ownKey.equals(otherKey)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      return this.key.hashCode();
   }

   @Override
   public final RectBounds toRect() {
      // The bounds keep only the four edges, so corner radii are dropped.
      RoundedRect rect = this.key;
      return new RectBounds(rect.left, rect.top, rect.right, rect.bottom);
   }
}
