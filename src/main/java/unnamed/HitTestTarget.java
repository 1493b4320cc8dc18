/*
 * A contract for hit-testing one kind of node: a priority, node matching and eligibility,
 * recording a hit at a packed position, and checks for children and pointer containment.
 */
package unnamed;

import androidx.compose.ui.node.HitTestResult;

public interface HitTestTarget {
   int getPriority();

   boolean matchesNode(ModifierNodeBase node);

   /**
    * Every node counts as eligible unless an implementation overrides this.
    */
   default boolean isEligible(ModifierNodeBase node) {
      return true;
   }

   void addHit(LayoutNodeHolder holder, long position, HitTestResult result, int pointerType, boolean isTouchEvent);

   boolean shouldHitTestChild(HitTestResult result, LayoutNodeHolder holder);

   boolean containsPointer(LayoutNodeHolder holder);
}
