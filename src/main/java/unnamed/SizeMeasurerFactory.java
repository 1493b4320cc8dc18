/*
 * Creates OnSizeChangedNode instances that hold one MeasuredSizeListener. Factories compare and
 * hash by that listener. updateNode pushes a changed listener into an existing node and then calls
 * F0() on it.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

final class SizeMeasurerFactory extends ModifierFactory {

  public final MeasuredSizeListener sizeMeasurer;

  public SizeMeasurerFactory(MeasuredSizeListener sizeMeasurer) {
    this.sizeMeasurer = sizeMeasurer;
  }

  /**
   * Each new node gets IntSizeValues.e in both y and z and holds this factory's measurer.
   */
  @Override
  public ModifierNodeBase createNode() {

    final OnSizeChangedNode node =
        new OnSizeChangedNode();

    node.z = node.y = IntSizeValues.e;

    node.A = sizeMeasurer;

    return node;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof SizeMeasurerFactory)) {
      return false;
    } else {

      return Intrinsics.areEqual(((SizeMeasurerFactory) other).sizeMeasurer, sizeMeasurer);
    }
  }

  @Override
  public int hashCode() {
    // Throws NullPointerException when the listener is null, even though equals accepts a null
    // listener through Intrinsics.areEqual.
    int result = sizeMeasurer.hashCode();

    return result;
  }

  @Override
  public void updateNode(ModifierNodeBase node) {

    // The cast assumes the node came from createNode; any other node type throws
    // ClassCastException.
    final OnSizeChangedNode sizeMeasurerModifierNode =
        (OnSizeChangedNode)
            node;

    final MeasuredSizeListener sizeMeasurerA =
        sizeMeasurerModifierNode.A;

    // F0() runs only when the listener actually changed; an equal listener leaves the node as it
    // is.
    if (!Intrinsics.areEqual(sizeMeasurer, sizeMeasurerA)) {

      sizeMeasurerModifierNode.A = sizeMeasurer;

      sizeMeasurerModifierNode.F0();
    }
  }
}
